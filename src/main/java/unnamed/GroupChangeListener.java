package unnamed;

final class GroupChangeListener implements ChangeListener
{
	private LegendGroup group;
	
	GroupChangeListener(LegendGroup group)
	{
		this.group = group;
	}
	@Override
	public final void onChanged(Object previousChild, Object currentChild)
	{
		this.group.invalidateLegend();
	}
}
