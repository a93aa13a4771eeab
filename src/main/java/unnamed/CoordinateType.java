package unnamed;

/**
 * Coordinate system of the renderer.
 *
 */
public enum CoordinateType {

    /**
     * Cartesian coordinate system.
     */
    Cartesian,
    /**
     * Using in polar coordinate system.
     */
    Polar,
    /**
     * Using without any coordinates.
     */
    None
}
