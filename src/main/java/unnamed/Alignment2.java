package unnamed;

/**
 * Where an element sits inside its dock rectangle; Stretch fills it.
 */
public enum Alignment2
{
	Near,
	Center,
	Far,
	Stretch;
}
