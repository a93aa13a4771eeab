// Stand-in for aiCharts' ChartElement (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import java.util.HashMap;

/**
 * Base of the chart's parts: holds their attribute values.
 */
public class ChartElement {
    private final HashMap<Attribute, Object> properties = new HashMap<Attribute, Object>();

    /**
     * The value set for the attribute, else its default.
     */
    public Object getProperty(Attribute attribute) {
        return properties.containsKey(attribute) ? properties.get(attribute) : attribute.defaultValue;
    }
}
