package unnamed;

/**
 * Bottle and pump amounts are stored in ounces. In amount type UNIT_METRIC those stored ounces are
 * shown and entered in ml; this converts between the two.
 */
public final class UnitConverter {

    // amountType 1 (the ml button of AmountPickerDialog): stored ounces are shown in ml
    public static final int UNIT_METRIC = 1;

    private static final float ML_PER_OUNCE = 29.5735f;

    /**
     * Ounces in whole ml: 4 oz give 118 ml. Snapped, the result is rounded on to the 10 ml step
     * of the ml picker (120 ml).
     */
    public static int ouncesToMlSnapped(float ounces, boolean snapped) {
        int ml = Math.round(ounces * ML_PER_OUNCE);
        if (snapped) {
            ml = Math.round(ml / 10f) * 10;
        }
        return ml;
    }

    public static float mlToOunces(int ml) {
        return ml / ML_PER_OUNCE;
    }

    /**
     * Ounces in ml, not rounded.
     */
    public static float ouncesToMl(float ounces) {
        return ounces * ML_PER_OUNCE;
    }
}
