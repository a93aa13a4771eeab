/*
 * Click handler for the dialog's ml button. When the dialog is not already in type 1, it converts
 * the current amount with rules.toMetricUnit and sets up the pickers for type 1.
 */
package unnamed;

import android.view.View;

final class MlButtonListener implements android.view.View.OnClickListener {
  private AmountPickerDialog dialog;
  private AmountRules rules;

  MlButtonListener(AmountPickerDialog dialog, AmountRules rules) { this.dialog = dialog; this.rules = rules; }

  @Override
  public final void onClick(View view) {
    int newType = 1;
    if (newType != this.dialog.amountType) {
      float value = rules.toMetricUnit(this.dialog.getAmount());
      this.dialog.updateAmount2(value, newType);
    }
  }
}
