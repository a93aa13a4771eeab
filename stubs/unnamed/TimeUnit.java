// Stand-in for aiCharts' TimeUnit (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

/**
 * Units of a date axis, code growing as the unit gets shorter: ValueFormatter shows times for the
 * units after Days and dates for the others.
 */
public enum TimeUnit {
    Milliseconds(7),
    Seconds(6),
    Minutes(5),
    Hours(4),
    Days(3),
    Weeks(2),
    Months(1),
    Years(0);

    public final int code;

    TimeUnit(int code) {
        this.code = code;
    }
}
