package unnamed;

public final class ColorPalette
{
	public static final ColorPalette DEFAULT = new ColorPalette(new int[]
	{ 
		-65536, 
		-23296, 
		-256, 
		-16744448, 
		-16776961, 
		-11861886, 
		-1146130
	});
	private final int[] colors;

	static
	{
		// Alternative palettes; created but not kept
		new ColorPalette(-16759418, -48626, -11488, -11035364, -8519647, -8519647);
		new ColorPalette(-6710785, -6737050, -52);
		new ColorPalette(-6052957, -8750470, -14145496, -12040120);
	}
	
	/**
	 * The array is kept as given, so later writes to it change the palette.
	 */
	public ColorPalette(int... mas) 
	{
		this.colors = mas;
	}

	public final int colorAt(int index)
	{
		// The index wraps: with 7 colours, index 9 gives colour 2. A negative index throws.
		return this.colors[index % this.colors.length];
	}
}
