// Stand-in for aiCharts' XmlNodeReader (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import android.content.res.Resources;
import android.util.AttributeSet;

/**
 * A chart part read from a layout: takes its XML attributes one at a time.
 */
public abstract class XmlNodeReader {

    protected void onAttribute(Resources res, String key, int index, AttributeSet set) {
    }

    protected abstract Chart getChart();
}
