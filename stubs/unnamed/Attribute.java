// Stand-in for aiCharts' Attribute (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

/**
 * A named option of a chart element, with the type and default value it holds.
 */
public final class Attribute {
    public final String key;
    public final Class owner;
    public final Class type;
    public final Object defaultValue;

    private Attribute(String key, Class owner, Class type, Object defaultValue) {
        this.key = key;
        this.owner = owner;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public static Attribute create(String key, Class owner, Class type, Object defaultValue) {
        return new Attribute(key, owner, type, defaultValue);
    }
}
