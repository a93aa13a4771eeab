package unnamed;

/**
 * Chooses whether Legend.measure fills rows across or columns downward.
 */
public enum LegendLayout 
{
	Vertical, // column
	Horizontal, // rows
	Auto; // vertical if docked to left or right, horizontal otherwise
}
