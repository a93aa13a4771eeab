// Stand-in for aiCharts' TimeUnit (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

/**
 * Units of a date axis, code growing with the length.
 */
public enum TimeUnit {
    Milliseconds(0),
    Seconds(1),
    Minutes(2),
    Hours(3),
    Days(4),
    Weeks(5),
    Months(6),
    Years(7);

    public final int code;

    TimeUnit(int code) {
        this.code = code;
    }
}
