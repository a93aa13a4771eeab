// Stand-in for aiCharts' LabelSymbol (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

/**
 * A legend item shown as text.
 */
public class LabelSymbol extends Symbol {
}
