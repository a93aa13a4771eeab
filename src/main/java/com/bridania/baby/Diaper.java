package com.bridania.baby;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Stores the diaper state in extras as a decimal bit mask. The NO_POOP bit (2) backs the pee
 * checkbox and the POOP bit (1) backs the poop checkbox, so both checked is 3.
 */
public class Diaper extends EntryActivity implements CompoundButton.OnCheckedChangeListener
{
	final static int NO_POOP = 2;
	final static int POOP = 1;

	private CheckBox peeCheckBox;
	private CheckBox poopCheckBox;

	@Override
	public final boolean isTimedEntry()
	{
		return false;
	}

	@Override
	final int getLayoutResId()
	{
		return R.layout.diaper2;
	}

	@Override
    public final long getParentUuidMost()
    {
		return 2147483639L;
	}

	@Override
    public final long getParentUuidLeast()
    {
		return 2147483643L;
	}

	@Override
	final String getEntryLabel()
	{
		return getResources().getString(R.string.diaper);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int diaperVal;
		
		if (isNew)
		{
			// A new entry starts with only the pee box checked.
			extras = Integer.toString(NO_POOP);
			diaperVal = NO_POOP;
		}
		else
		{
			diaperVal = Integer.parseInt(extras);
		}
		
		peeCheckBox = (CheckBox) findViewById(R.id.peeCheck);
		poopCheckBox = (CheckBox) findViewById(R.id.poopCheck);

		peeCheckBox.setChecked((diaperVal & NO_POOP) == NO_POOP);
		poopCheckBox.setChecked((diaperVal & POOP) == POOP);
		
		peeCheckBox.setOnCheckedChangeListener(this);
		poopCheckBox.setOnCheckedChangeListener(this);
		titleText.setText(R.string.top_diaper);
		titleText.setTextColor(-1);
		findViewById(R.id.titleBar).setBackgroundResource(R.drawable.brown_gradient);
		iconImage.setImageResource(R.drawable.diaper);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		int currVal = Integer.parseInt(extras);

		if (button == peeCheckBox)
		{
			// XOR assumes extras already matches the boxes as set in onCreate. For example, 2
			// becomes 0 when pee is unchecked, and becomes 3 when poop is then checked.
			currVal ^= NO_POOP;
		}
		else if (button == poopCheckBox)
		{
			currVal ^= POOP;
		}
		extras = Integer.toString(currVal);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		peeCheckBox.requestFocus();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		peeCheckBox.requestFocus();
	}
}
