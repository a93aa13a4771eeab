// Stand-in for aiCharts' Symbol (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

/**
 * A legend item that is not a series or a point.
 */
public abstract class Symbol {
}
