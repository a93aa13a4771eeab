// Stand-in for aiCharts' ValueFormatter2 (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.MessageFormat;

/**
 * Legend texts from a MessageFormat pattern: {0} is a series' name, or a point's value and {1} its
 * first y value.
 */
public class ValueFormatter2 {
    private final String pattern;

    public ValueFormatter2(String pattern) {
        this.pattern = pattern;
    }

    /**
     * The value to 10 significant digits, without the noise of binary fractions.
     */
    public static double format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(value).round(new MathContext(10)).doubleValue();
    }

    public String format(Series series) {
        return pattern == null ? series.name : MessageFormat.format(pattern, series.name);
    }

    public String format(DataPoint point) {
        if (pattern == null) {
            return point.formatValue();
        }
        return MessageFormat.format(pattern, format(point.getValue()), format(point.getValueAt(0)));
    }
}
