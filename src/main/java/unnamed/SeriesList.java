package unnamed;

import java.security.InvalidParameterException;

public final class SeriesList extends ObservableArrayList 
{
	private final String namePrefix;

	@Override
	protected final void onAdd(Object object)
	{
		StringProperty series = (StringProperty)object;
		
		if (contains(series)) 
		{
			throw new InvalidParameterException("This series already presents");
		}
		String name = series.getText();
		
		if (name == null || name.length() == 0) 
		{
			int i = size();
			do 
			{
				name = this.namePrefix + i;
				i++;
			} while (this.hasName(name));
			series.setText(name);
		}
		else 
		{
			this.checkUniqueName(name);
		}
	}

	protected SeriesList(ChangeListener listener, String namePrefix) 
	{
		super(listener);
		this.namePrefix = namePrefix;
	}

	/**
	 * Comparison ignores case; a null name finds nothing.
	 */
	public final StringProperty findByName(String name) 
	{
		if (name != null) 
		{
			int count = this.size();
			
			for (int i = 0; i < count; i++) 
			{
				StringProperty series = (StringProperty) get(i);
				if (name.equalsIgnoreCase(series.getText())) 
				{
					return series;
				}
			}
		}
		return null;
	}

	private boolean hasName(String name) 
	{
		return (this.findByName(name) != null);
	}

	protected final void checkUniqueName(String name)
	{
		if (this.findByName(name) != null) 
		{
			throw new InvalidParameterException("This name already presents");
		}
	}
}
