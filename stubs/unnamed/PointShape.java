// Stand-in for AChartEngine's PointStyle (renamed PointShape by the renamer): the marker drawn at
// each point of a series. The library is not served; the builders use these two shapes.
package unnamed;

public enum PointShape {
    // a small dot
    POINT,
    // a filled circle, used when a series has a single point
    CIRCLE
}
