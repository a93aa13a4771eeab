package unnamed;

/**
 * Small numeric helpers.
 */
public final class MathUtils {

    /**
     * value limited to [min, max]. When max is below min, min wins.
     */
    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(value, max));
    }
}
