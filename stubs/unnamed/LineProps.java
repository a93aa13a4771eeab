// Stand-in for aiCharts' LineProps (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

/**
 * The options of a line series.
 */
public final class LineProps {
    public static final Attribute mode = Attribute.create("line-break_mode", LineProps.class, LineMode.class, LineMode.None);
    public static final Attribute threshold = Attribute.create("line-break_threshold", LineProps.class, Double.class, Double.POSITIVE_INFINITY);
    // on a point: the line breaks after it
    public static final Attribute flag = Attribute.create("line-break", LineProps.class, Boolean.class, Boolean.FALSE);
}
