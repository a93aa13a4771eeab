/*
 * Bottle volume rules: values are stored in milliliters and shown in ounces through UnitConverter.
 * amountType 1 steps by 10 up to 591 in whole numbers, while other types step by 1 up to 20, with
 * decimals allowed only for type 2.
 */
package unnamed;

import com.bridania.baby.R;

final class VolumeUnits implements AmountRules {

    @Override
    public final float toDisplayUnit(float amount) {
        // The amount is truncated to an int first, so 59.9 ml converts as 59.
        return UnitConverter.mlToOunces((int) amount);
    }

    @Override
    public final float toMetricUnit(float amount) { return UnitConverter.ouncesToMlSnapped(amount, false); }

    @Override
    public final int getStepSize(int amountType) {
        return amountType == 1 ? 10 : 1;
    }

    @Override
    public final int getMaxValue(int amountType) {
        return amountType == 1 ? 591 : 20;
    }

    @Override
    public final int getMinDigits(int amountType) { return 9; }

    @Override
    public final int getDecimalPlaces(int amountType) { return 1; }

    @Override
    public final boolean isDecimalAllowed(int amountType) {
        return amountType == 2;
    }

    @Override
    public final int getAmountLabelRes(int amountType) {
        return amountType == 1 ? R.string.bottle_amount_ml : R.string.bottle_amount_oz;
    }

    @Override
    public final int getUnitLabelRes() {
        return R.string.ml;
    }

    @Override
    public final int getAltUnitLabelRes() {
        return R.string.oz;
    }

    @Override
    public final double getConversionFactor() { return 1.0; }
}
