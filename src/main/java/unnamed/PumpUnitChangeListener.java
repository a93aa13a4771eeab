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
        // Store the unit only when it changed, so repeated calls with the same unit skip the
        // commit.
        if (unit != activity.amountType) {
            final SharedPreferences.Editor prefEditor = activity.preferences.edit();
            prefEditor.putInt("amountType", unit);
            prefEditor.commit();
        }
        activity.amountType = unit;
        // Without loaded entries only the unit is updated. The entry, the amount view and the
        // label are left unchanged.
        if (activity.entries != null) {
            activity.entry = activity.entries.find(activity.entryId);
            if (activity.toDisplayAmount(activity.entry.weight) != amount) {
                activity.entry.weight = activity.fromDisplayAmount(amount);
            }
            activity.amountView.setAmount(amount, unit);
            activity.amountView.invalidate();
            activity.amountText.setText(MyActivity.oneDecimalFormat.format(amount) +
                    ((unit==UnitConverter.UNIT_OUNCES) ? " ml" : " oz"));
        }
    }

    private PumpActivity activity;
}
