/*
 * Lookup tables that give each constant of four enums a fixed case number from 1 upward, indexed
 * by ordinal, so switch code keys on these numbers rather than on declaration order.
 */
package unnamed;

final class SwitchMaps
{
	/**
	 * Each array has one slot per constant and an unset slot stays 0; a constant missing at run
	 * time raises NoSuchFieldError, which is caught so the remaining slots still fill.
	 */
	static final int $SwitchMap$unnamed$LabelPosition[] = new int[LabelPosition.values().length];
	static final int $SwitchMap$unnamed$TickPosition[];
	static final int $SwitchMap$unnamed$Alignment[];
	static final int $SwitchMap$unnamed$LabelAlign[];

	static
	{
		try
		{
			$SwitchMap$unnamed$LabelPosition[LabelPosition.Outside.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore) { }
		try
		{
			$SwitchMap$unnamed$LabelPosition[LabelPosition.Center.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore) { }
		try
		{
			$SwitchMap$unnamed$LabelPosition[LabelPosition.Inside.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignore) { }

		// TickPosition.None has ordinal 0 yet gets case 4, the last number assigned.
		$SwitchMap$unnamed$TickPosition = new int[TickPosition.values().length];
		try
		{
			$SwitchMap$unnamed$TickPosition[TickPosition.Inner.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore) { }
		try
		{
			$SwitchMap$unnamed$TickPosition[TickPosition.Outer.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore) { }
		try
		{
			$SwitchMap$unnamed$TickPosition[TickPosition.Cross.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignore) { }
		try
		{
			$SwitchMap$unnamed$TickPosition[TickPosition.None.ordinal()] = 4;
		}
		catch (NoSuchFieldError ignore) { }

		// Numbers follow case order, not declaration order: Top, ordinal 1, maps to 3, and
		// VerticalCenter, ordinal 3, maps to 1.
		$SwitchMap$unnamed$Alignment = new int[Alignment.values().length];
		try
		{
			$SwitchMap$unnamed$Alignment[Alignment.VerticalCenter.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore) { }
		try
		{
			$SwitchMap$unnamed$Alignment[Alignment.Left.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore) { }
		try
		{
			$SwitchMap$unnamed$Alignment[Alignment.Top.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignore) { }
		try
		{
			$SwitchMap$unnamed$Alignment[Alignment.Right.ordinal()] = 4;
		}
		catch (NoSuchFieldError ignore) { }
		try
		{
			$SwitchMap$unnamed$Alignment[Alignment.HorizontalCenter.ordinal()] = 5;
		}
		catch (NoSuchFieldError ignore) { }
		try
		{
			$SwitchMap$unnamed$Alignment[Alignment.Bottom.ordinal()] = 6;
		}
		catch (NoSuchFieldError ignore) { }

		// LabelAlign gets Near 1, Center 2 and Far 3, whatever their ordinals.
		$SwitchMap$unnamed$LabelAlign = new int[LabelAlign.values().length];
		try
		{
			$SwitchMap$unnamed$LabelAlign[LabelAlign.Near.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore) { }
		try
		{
			$SwitchMap$unnamed$LabelAlign[LabelAlign.Center.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore) { }
		try
		{
			$SwitchMap$unnamed$LabelAlign[LabelAlign.Far.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignore) { }
	}
}
