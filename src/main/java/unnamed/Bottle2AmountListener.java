/*
 * Receives each new slider amount, stores it on the bottle and refreshes the amount button's label
 * with one decimal place and an ml or oz suffix.
 */
package unnamed;

import com.bridania.baby.Bottle2;
import com.bridania.baby.MyActivity;

public final class Bottle2AmountListener
    implements SliderValueListener
{
    private Bottle2 bottle;
    
    public Bottle2AmountListener(final Bottle2 bottle) {
        this.bottle = bottle;
    }
    
    @Override
    public final void onAmountChanged(final float n) {
        this.bottle.amount = n;
        // The suffix comes from the bottle's stored entryType: UNIT_METRIC gives " ml", and any
        // other value gives " oz".
        this.bottle.ozButton.setText(MyActivity.oneDecimalFormat.format(this.bottle.amount) + ((this.bottle.entryType == UnitConverter.UNIT_METRIC) ? " ml" : " oz"));
    }
}
