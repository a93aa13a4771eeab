/*
 * Head-circumference rules that inherit the cm/inch conversion of height and change only the label
 * and the maximum.
 */
package unnamed;

import com.bridania.baby.R;

final class HeadUnits extends HeightUnits {
    @Override
    public final int getAmountLabelRes(int amountType) {
        return amountType == 1 ? R.string.head_amount_metric : R.string.head_amount_us;
    }

    @Override
    public final int getMaxValue(int amountType) { return amountType == 1 ? 60 : 25; }
}
