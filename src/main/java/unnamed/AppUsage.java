/*
 * Per-key entry totals filled by the stats thread: visits, in-range time, weights, name, share.
 */
package unnamed;

public final class AppUsage {

    public int visits;
    public long totalTime;
    public String icon;
    public float share;
    float partialWeight;
    public boolean tracked;
    public long averageTime;
    
    AppUsage() {}
    
}
