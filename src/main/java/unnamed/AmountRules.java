package unnamed;

/**
 * Units of an amount picker. amountType 1 is metric (the ml button), 2 is US (the oz button).
 */
public interface AmountRules {

    // metric to US
    float toDisplayUnit(float amount);

    // US to metric
    float toMetricUnit(float amount);

    // step of the whole-number picker
    int getStepSize(int amountType);

    // top of the whole-number picker
    int getMaxValue(int amountType);

    // top of the fraction picker (9, 99, or 15 oz to the pound)
    int getMinDigits(int amountType);

    int getDecimalPlaces(int amountType);

    // whether the fraction picker is shown
    boolean isDecimalAllowed(int amountType);

    // string id of the dialog title
    int getAmountLabelRes(int amountType);

    // string id of the metric unit (ml button)
    int getUnitLabelRes();

    // string id of the US unit (oz button)
    int getAltUnitLabelRes();

    // US units per metric unit
    double getConversionFactor();
}
