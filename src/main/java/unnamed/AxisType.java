/*
 * Names the two kinds of axis values: plain doubles and dates.
 */
package unnamed;

public enum AxisType
{
    Double, Date;
}
