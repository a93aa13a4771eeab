/*
 * Click handler for the dialog's oz button. When the dialog is not already in type 2, it converts
 * the current amount with rules.toDisplayUnit and sets up the pickers for type 2.
 */
package unnamed;

import android.view.View;

final class OzButtonListener implements android.view.View.OnClickListener {
  private AmountPickerDialog dialog;
  private AmountRules rules;

  OzButtonListener(AmountPickerDialog dialog, AmountRules rules) { this.dialog = dialog; this.rules = rules; }

  @Override
  public final void onClick(View view) {
    int newType = 2;
    if (newType != this.dialog.amountType) {
      float value = rules.toDisplayUnit(this.dialog.getAmount());
      this.dialog.updateAmount2(value, newType);
    }
  }
}
