/*
 * Applies an amount chosen together with its unit to a bottle. It stores the amount, moves the
 * ounce slider to that amount in that unit and has it redrawn, then relabels the amount button.
 * When the unit differs from the bottle's current entryType, it also saves the unit under the
 * "amountType" preference.
 */
package unnamed;

import android.content.SharedPreferences;

import com.bridania.baby.Bottle2;
import com.bridania.baby.MyActivity;

public final class BottleAmountChangeListener
    implements AmountListener
{
    private Bottle2 bottle;
    
    public BottleAmountChangeListener(final Bottle2 bottle) {
        this.bottle = bottle;
    }
    
    @Override
    public final void onAmountChanged(final float n, final int n2) {
        this.bottle.amount = n;
        this.bottle.ozSlider.setAmount(this.bottle.amount, n2);
        this.bottle.ozSlider.invalidate();
        // The suffix uses the n2 just passed in, not bottle.entryType, because entryType still
        // holds the previous unit until the block below runs.
        this.bottle.ozButton.setText(MyActivity.oneDecimalFormat.format(this.bottle.amount) + ((n2 == UnitConverter.UNIT_METRIC) ? " ml" : " oz"));
        // Writes preferences only when the unit actually changes. The assignment inside putInt
        // also updates bottle.entryType.
        if (n2 != this.bottle.entryType) {
            final SharedPreferences.Editor edit = this.bottle.preferences.edit();
            edit.putInt("amountType", this.bottle.entryType = n2);
            edit.commit();
        }
    }
}
