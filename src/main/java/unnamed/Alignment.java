/*
 * Six alignment constants, each fixing two flags at construction, endAnchored and vertical, which
 * other code reads directly as protected fields.
 */
package unnamed;

public enum Alignment
{
    Left(false, true), 
    Top(false, false), 
    HorizontalCenter(true, false),
    VerticalCenter(false, true), 
    Right(true, true), 
    Bottom(true, false);

    private Alignment(boolean endAnchored, boolean vertical)
    {
        this.endAnchored = endAnchored;
        this.vertical = vertical;
    }

    protected final boolean endAnchored;

    protected final boolean vertical;
}
