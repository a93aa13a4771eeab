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
        // displayed value differs, so an unchanged value skips the fromDisplayUnit round trip.
        activity.currentSnapshot = activity.session.getEntry(activity.currentSide);
        if (activity.toDisplayUnit(activity.currentSnapshot.weight) != amount) {
            activity.currentSnapshot.weight = activity.fromDisplayUnit(amount);
        }
        activity.ozButton.setText(MyActivity.oneDecimalFormat.format(amount) +
                ((activity.entryType==UnitConverter.UNIT_METRIC) ? " ml" : " oz"));
    }

    private PumpActivity activity;
}
