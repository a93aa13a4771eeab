package unnamed;

import com.bridania.baby.GrowthEntryActivity;
import com.bridania.baby.R;

/**
 * Height picker of the growth entry: keeps the height and its unit (1 cm, 2 in) and shows them.
 */
public final class HeightPickerListener implements AmountListener {

    private GrowthEntryActivity activity;

    public HeightPickerListener(GrowthEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAmountChanged(float amount, int amountType) {
        activity.heightAmount = amount;
        activity.heightAmountType = amountType;
        activity.heightButton.setText(GrowthEntryActivity.formatHeight(activity, activity.heightAmount, amountType,
                R.string.growth_text));
    }
}
