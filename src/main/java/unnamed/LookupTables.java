package unnamed;

/**
 * Constants of the growth tables.
 */
public final class LookupTables {

    // days per month (365.25 / 12): an age in days divided by it is the age in months
    public static final double scaleFactor = 30.4375;
}
