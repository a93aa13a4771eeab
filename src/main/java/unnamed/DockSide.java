package unnamed;

public enum DockSide 
{
	Left(true), 
	Right(true), 
	Top(false), 
	Bottom(false);

	/**
	 * True for Left and Right; Legend's Auto layout reads it.
	 */
	protected final boolean horizontal;

	private DockSide(boolean hor) 
	{
		horizontal = hor;
	}
}
