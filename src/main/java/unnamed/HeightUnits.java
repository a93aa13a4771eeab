/*
 * Height rules: values are stored in centimeters and shown in inches, with one decimal place and a
 * step of 1. amountType 1 uses the metric label and a maximum of 100, and other types a maximum of
 * 40.
 */
package unnamed;

import com.bridania.baby.R;

class HeightUnits implements AmountRules {
    @Override
    public final float toDisplayUnit(float amount) {
        // Divides by 2.54, so 50 cm shows as about 19.69 in.
        return amount / 2.54f;
    }

    @Override
    public final float toMetricUnit(float amount) {
        return amount * 2.54f;
    }

    @Override
    public final int getStepSize(int amountType) {
        return 1;
    }

    @Override
    public int getMaxValue(int amountType) {
        return amountType == 1 ? 100 : 40;
    }

    @Override
    public final int getMinDigits(int amountType) {
        return 9;
    }

    @Override
    public final int getDecimalPlaces(int amountType) {
        return 1;
    }

    @Override
    public final boolean isDecimalAllowed(int amountType) {
        return true;
    }

    @Override
    public int getAmountLabelRes(int amountType) {
        return amountType == 1 ? R.string.height_amount_metric : R.string.height_amount_us;
    }

    @Override
    public final int getUnitLabelRes() {
        return R.string.cm;
    }

    @Override
    public final int getAltUnitLabelRes() {
        return R.string.inch;
    }

    @Override
    public final double getConversionFactor() {
        // This is 2.54f widened to double, so it matches the float factor used above.
        return 2.5399999618530273D;
    }
}
