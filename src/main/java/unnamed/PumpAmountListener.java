package unnamed;

import com.bridania.baby.MyActivity;
import com.bridania.baby.PumpActivity;

public final class PumpAmountListener implements SliderValueListener {
    public PumpAmountListener(final PumpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAmountChanged(final float amount) {
        // Re-fetch the entry by id before writing. The weight is overwritten only when the
        // displayed value differs, so an unchanged value skips the fromDisplayAmount round trip.
        activity.entry = activity.entries.find(activity.entryId);
        if (activity.toDisplayAmount(activity.entry.weight) != amount) {
            activity.entry.weight = activity.fromDisplayAmount(amount);
        }
        activity.amountText.setText(MyActivity.oneDecimalFormat.format(amount) +
                ((activity.amountType==UnitConverter.UNIT_OUNCES) ? " ml" : " oz"));
    }

    private PumpActivity activity;
}
