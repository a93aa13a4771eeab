// Stand-in for aiCharts' LineMode (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

/**
 * When a line series breaks: never, where x jumps by more than a threshold, or after a flagged
 * point.
 */
public enum LineMode {
    None,
    Auto,
    Manual
}
