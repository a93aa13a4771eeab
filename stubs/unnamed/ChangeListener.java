// Stand-in for aiCharts' ChangeListener (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

/**
 * Told of a change of a watched value or list.
 */
public interface ChangeListener {
    void onChanged(Object previous, Object current);
}
