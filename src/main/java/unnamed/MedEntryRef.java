package unnamed;

import com.bridania.baby.MedEntryActivity;

/**
 * Dose picker of the medicine entry: keeps the dose and its unit (an index of medUnitsLabels,
 * stored in status) and shows them on the dose button.
 */
public final class MedEntryRef implements AmountListener {

    private MedEntryActivity activity;

    public MedEntryRef(MedEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAmountChanged(float amount, int unit) {
        activity.amount = amount;
        activity.status = unit;
        activity.doseButton.setText(MedListRow.formatAmount(amount, unit, activity.unitLabels));
    }
}
