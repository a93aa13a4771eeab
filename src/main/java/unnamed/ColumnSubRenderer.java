/*
 * A column renderer that reports isPointsOnly as true; all drawing is inherited unchanged.
 */
package unnamed;

/**
 * Sub-classed column.
 *
 */
public final class ColumnSubRenderer extends ColumnRenderer {

    @Override
    public final boolean isPointsOnly() {
        return true;
    }
}
