package unnamed;

import com.bridania.baby.GrowthEntryActivity;
import com.bridania.baby.R;

/**
 * Head picker of the growth entry: keeps the head size and its unit (1 cm, 2 in) and shows them.
 */
public final class HeadPickerListener implements AmountListener {

    private GrowthEntryActivity activity;

    public HeadPickerListener(GrowthEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAmountChanged(float amount, int amountType) {
        activity.headAmount = amount;
        activity.headAmountType = amountType;
        activity.headButton.setText(GrowthEntryActivity.formatHead(activity, activity.headAmount, amountType,
                R.string.growth_text));
    }
}
