package unnamed;

/**
 * Label alignment position.
 *
 */
public enum LabelAlign {

    /**
     * Close to origin.
     */
    Near,
    /**
     * Center to axis.
     */
    Center,
    /**
     * Far from origin.
     */
    Far
}
