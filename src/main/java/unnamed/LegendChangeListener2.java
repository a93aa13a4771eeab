package unnamed;

final class LegendChangeListener2 implements IntCallback
{
	private Legend legend;

	LegendChangeListener2(Legend legend)
	{
		this.legend = legend;
	}

	@Override
	public final void accept(int paramTag)
	{
		// Drops the cached items and redraws only for tags the provider accepts.
		if (legend.provider.isVisibleAt(paramTag))
		{
			legend.items = null;
			legend.container.invalidate(1);
		}
	}
}
