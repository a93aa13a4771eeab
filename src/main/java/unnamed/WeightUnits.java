/*
 * Weight rules: values are stored in kilograms and shown in pounds. amountType 1 allows up to 25
 * with two decimal places, and other types up to 50 with one.
 */
package unnamed;

import com.bridania.baby.R;

final class WeightUnits implements AmountRules {

    @Override
    public final float toDisplayUnit(float amount) {
        // 3.5 kg shows as about 7.72 lb; toMetricUnit divides by the same factor to go back.
        return 2.2046225F * amount;
    }

    @Override
    public final float toMetricUnit(float amount) { return amount / 2.2046225F; }

    @Override
    public final int getStepSize(int amountType) {
        return 1;
    }

    @Override
    public final int getMaxValue(int amountType) { return amountType == 1 ? 25 : 50; }

    @Override
    public final int getMinDigits(int amountType) {
        return amountType == 1 ? 99 : 15;
    }

    @Override
    public final int getDecimalPlaces(int amountType) {
        return amountType == 1 ? 2 : 1;
    }

    @Override
    public final boolean isDecimalAllowed(int amountType) {
        return true;
    }

    @Override
    public final int getAmountLabelRes(int amountType) {
        return amountType == 1 ? R.string.weight_amount_metric : R.string.weight_amount_us;
    }

    @Override
    public final int getUnitLabelRes() {
        return R.string.kg;
    }

    @Override
    public final int getAltUnitLabelRes() {
        return R.string.pound;
    }

    @Override
    public final double getConversionFactor() {
        // This is the float factor 2.2046225F widened to double, so it matches the two conversions
        // above.
        return 2.204622507095337D;
    }
}
