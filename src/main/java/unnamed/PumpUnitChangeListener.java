/*
 * Applies a unit and amount chosen in a picker to the pump entry screen. It saves the unit
 * preference, sets the screen's unit and, when a session exists, updates the current side's
 * weight, the bottle graphic and the amount label.
 */
package unnamed;

import android.content.SharedPreferences;

import com.bridania.baby.MyActivity;
import com.bridania.baby.PumpActivity;

public final class PumpUnitChangeListener implements AmountListener {
    public PumpUnitChangeListener(final PumpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAmountChanged(final float amount, final int unit) {
        // The preference is written only when the unit changes, and commit writes it synchronously
        // before returning.
        if (unit != activity.entryType) {
            final SharedPreferences.Editor prefEditor = activity.preferences.edit();
            prefEditor.putInt("amountType", unit);
            prefEditor.commit();
        }
        activity.entryType = unit;
        // Without a session only the unit is updated. The side's entry, the bottle and the
        // label are left unchanged.
        if (activity.session != null) {
            activity.currentSnapshot = activity.session.getEntry(activity.currentSide);
            // The stored weight is replaced only when its displayed value differs from the chosen
            // amount, so an unchanged value keeps its exact stored weight.
            if (activity.toDisplayUnit(activity.currentSnapshot.weight) != amount) {
                activity.currentSnapshot.weight = activity.fromDisplayUnit(amount);
            }
            activity.bottleSlider.setAmount(amount, unit);
            activity.bottleSlider.invalidate();
            activity.ozButton.setText(MyActivity.oneDecimalFormat.format(amount) +
                    ((unit==UnitConverter.UNIT_METRIC) ? " ml" : " oz"));
        }
    }

    private PumpActivity activity;
}
