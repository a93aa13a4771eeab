package unnamed;

/**
 * Funnel styles.
 *
 */
public enum FunnelStyle {

    /**
     * Y Axis is height.
     */
    YIsHeight,
    /**
     * Y axis is width.
     */
    YIsWidth
}
