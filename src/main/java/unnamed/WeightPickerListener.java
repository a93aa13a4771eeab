package unnamed;

import com.bridania.baby.GrowthEntryActivity;
import com.bridania.baby.R;

/**
 * Weight picker of the growth entry: keeps the weight and its unit (1 kg, 2 lb) and shows them.
 */
public final class WeightPickerListener implements AmountListener {

    private GrowthEntryActivity activity;

    public WeightPickerListener(GrowthEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAmountChanged(float amount, int amountType) {
        activity.amount = amount;
        activity.entryType = amountType;
        activity.weightButton.setText(GrowthEntryActivity.formatWeight(activity, activity.amount, amountType,
                R.string.growth_text, R.string.growth_weight_text));
    }
}
