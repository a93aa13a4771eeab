/*
 * Records a timed bottle feeding whose amount is set with a slider or an amount dialog, in ml when
 * entryType is metric and in oz otherwise. The slider, the button label and the dialog all work on
 * the amount and entryType fields inherited from EntryActivity, and the two amount getters convert
 * that shared value. Fixed parent uuid halves, default amounts and a default duration reach the
 * base class through the overrides.
 */
package com.bridania.baby;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bridania.baby.util.BottleScrollView;

import unnamed.AmountPickerDialog;
import unnamed.AppUtil;
import unnamed.Bottle2AmountListener;
import unnamed.BottleAmountChangeListener;
import unnamed.BottleDialogClickListener;
import unnamed.UnitConverter;

public class Bottle2 extends EntryActivity {
	public Button ozButton;
	public BottleOunceSlider ozSlider;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ozButton = (Button) findViewById(R.id.ozButton);
		ozSlider = (BottleOunceSlider) findViewById(R.id.bottleOzSlider);
		ozSlider.setListener(new Bottle2AmountListener(this));
		// The slider starts from the inherited amount and unit, and the button label below is
		// formatted from the same value, for example "4 oz" outside metric mode.
		ozSlider.setAmount(amount, entryType);
		((BottleScrollView) findViewById(R.id.scroll)).setNoScrollView(ozSlider);
		ozButton.setText(oneDecimalFormat.format(amount) + (entryType == UnitConverter.UNIT_METRIC ? " ml" : " oz"));
		ozButton.setOnClickListener(new BottleDialogClickListener(this));
		
		if(titleText != null) {
			titleText.setText(R.string.top_bottle);
			// The white title text and orange bar are applied only outside night mode; the icon is
			// hidden in both modes.
			if(!isNightMode()) {
				titleText.setTextColor(0xFFFFFFFF);
				findViewById(R.id.titleBar).setBackgroundResource(R.drawable.orange_gradient);
			}
			iconImage.setImageDrawable(null);
			iconImage.setVisibility(View.GONE);
		}
	}
	
	@Override
	final int getLayoutResId() {
		return R.layout.bottle3;
	}
	
	@Override
	final Float getAmountOrZero() {
		// In ml mode the amount is converted with ouncesToMlSnapped; other units pass through
		// unchanged.
		return entryType == UnitConverter.UNIT_METRIC
				? Float.valueOf(UnitConverter.ouncesToMlSnapped(amount.floatValue(), false)) : amount;
	}
	
	@Override
	final Float getAmountValue() {
		// In ml mode the amount is truncated to a whole number before mlToOunces, so 120.7 is
		// converted as 120.
		return entryType == UnitConverter.UNIT_METRIC
				? Float.valueOf(UnitConverter.mlToOunces(amount.intValue())) : amount;
	}
	
	@Override
	public final boolean isTimedEntry() {
		return true;
	}

	@Override
	final float getAlternateDefaultAmount() {
		return 4f;
	}
	
	@Override
	final float getDefaultAmount() {
		return 100f;
	}
	
	@Override
	public final long getParentUuidLeast() {
		return Integer.MAX_VALUE - 2;
	}
	
	@Override
	public final long getParentUuidMost() {
		return Integer.MAX_VALUE - 6;
	}
	
	@Override
	final long getDefaultDuration() {
		return 480000;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch(id) {
		case 5:
			// Dialog 5 edits the amount using AppUtil's volume units.
			d = new AmountPickerDialog(this, new BottleAmountChangeListener(this), 
					amount, entryType, AppUtil.volumeUnits);
			break;
		default:
			d = super.onCreateDialog(id);
		}
		return d;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case 5:
			((AmountPickerDialog) dialog).updateAmount2(amount, entryType);
			break;
		}
	}
	
	@Override
	final String getEntryLabel() {
		return getResources().getString(R.string.bottle);
	}
}
