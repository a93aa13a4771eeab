/*
 * Records a pumping session as left and right entries built on NurseActivity, with amounts chosen
 * by a bottle slider or by amount dialog 5. Amounts are kept in session in one unit. toDisplayUnit
 * and fromDisplayUnit convert only when entryType is UNIT_METRIC. Both entries share one constant
 * parent pair. For a new entry, the two amounts are saved to instance state and read back in
 * loadEntryState.
 */
package com.bridania.baby;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import com.bridania.baby.util.BottleScrollView;

import unnamed.AmountPickerDialog;
import unnamed.AppUtil;
import unnamed.PumpAddDialogListener;
import unnamed.PumpAmountListener;
import unnamed.PumpUnitChangeListener;
import unnamed.TimeEntry;
import unnamed.UnitConverter;

public class PumpActivity extends NurseActivity {
	/**
	 * Shows the current side's amount in display units, which updateDisplay sets.
	 */
	public BottleOunceSlider bottleSlider;
	/**
	 * Opens the amount dialog; its text shows the amount with an ml or oz suffix.
	 */
	public Button ozButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titleText.setText(R.string.top_pump);
		iconImage.setImageResource(R.drawable.pump);
	}
	
	@Override
	final void initExtra() {
		ozButton = (Button) findViewById(R.id.ozButton);
		bottleSlider = (BottleOunceSlider) findViewById(R.id.bottleOzSlider);
		bottleSlider.setLiquidColor(Color.rgb(239, 239, 239));
		bottleSlider.setLiquidColorTop(Color.rgb(226, 226, 226));
		bottleSlider.setListener(new PumpAmountListener(this));
		
		BottleScrollView parentScroll = (BottleScrollView) findViewById(R.id.scroll);
		parentScroll.setNoScrollView(bottleSlider);
		ozButton.setOnClickListener(new PumpAddDialogListener(this));
	}
	
	@Override
	public final void syncEndTime() {
		if (session != null) {
			// An entry with an amount but equal start and end gets 1 added to its end. For
			// example, start and end of 5000 with weight 2 give an end of 5001. Zero-amount
			// entries keep zero length.
			if (session.first.startTime == session.first.endTime) {
				// Give an entry with an amount a non-zero duration
				if (session.first.weight > 0) {
					session.first.endTime = session.first.startTime + 1;
				}
			}
			if (session.second.startTime == session.second.endTime) {
				// Give an entry with an amount a non-zero duration
				if (session.second.weight > 0) {
					session.second.endTime = session.second.startTime + 1;
				}
			}
		}
	}

	@Override
	final float getDefaultAmount() {
		return 100;
	}

	@Override
	final float getAlternateDefaultAmount() {
		return 4;
	}
	
	/**
	 * Converts only when the unit is UNIT_METRIC; any other unit passes the value through
	 * unchanged.
	 */
	public final float toDisplayUnit(float defaultUnitValue) {
		return entryType == UnitConverter.UNIT_METRIC ?
				UnitConverter.ouncesToMlSnapped(defaultUnitValue, false) :
					defaultUnitValue;
	}
	
	public final float fromDisplayUnit(float displayUnit) {
		// The display value is cast to int before conversion, so 120.7 ml is converted as 120.
		return entryType == UnitConverter.UNIT_METRIC ? 
				UnitConverter.mlToOunces((int) displayUnit) :
					displayUnit;
	}
	
    @Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 5:
            // single amount
            dialog = new AmountPickerDialog(this,
            		new PumpUnitChangeListener(this),
            		toDisplayUnit(currentSnapshot.weight),
            		entryType,
            		AppUtil.volumeUnits);
            break;
        default:
        	dialog = super.onCreateDialog(id);
        	break;
        }
        return dialog;
    }
    
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 5:
        	AmountPickerDialog amountDialog = (AmountPickerDialog) dialog;
        	// Points currentSnapshot at the session entry for the side being edited before the
        	// dialog reads its weight.
        	currentSnapshot = session.getEntry(currentSide);
        	amountDialog.updateAmount2(
        			toDisplayUnit(currentSnapshot.weight),
        			entryType);
            break;
        }
    }
    
	@Override
	protected final void captureOriginalValues() {
		// Copies both sides so later edits leave these originals unchanged.
		leftSnapshot = session.first.copy();
		rightSnapshot = session.second.copy();
	}
	
	@Override
	public final long getParentUuidLeast() {
		// Both parent values return the same constant, so every pumping entry shares one parent
		// pair.
		return 2147483612L;
	}

	@Override
	public final long getParentUuidMost() {
		return 2147483612L;
	}
	
	@Override
	final void updateDisplay() {
		super.updateDisplay();
		float displayAmount = toDisplayUnit(currentSnapshot.weight);
		bottleSlider.setAmount(displayAmount, entryType);
		ozButton.setText(oneDecimalFormat.format(displayAmount) 
				+ (entryType == UnitConverter.UNIT_METRIC ? " ml" : " oz"));
	}

	@Override
	final int getLayoutResId() {
		return R.layout.pump;
	}

	@Override
	final String getEntryLabel() {
		return getResources().getString(R.string.pumping);
	}
	
	@Override
	protected final TimeEntry loadEntryState(Bundle savedInstanceState, Bundle bundle) {
		TimeEntry currentSnapshot = super.loadEntryState(savedInstanceState, bundle);
		// Amounts are restored only for a new, unsaved entry (both uuids -1) that is being
		// recreated from saved state.
		if (savedInstanceState != null && isNew && 
				uuidLeast == -1 && uuidMost == -1) {
			// Restore left and right amounts
			session.first.weight = savedInstanceState.getFloat("left.amount");
			session.second.weight = savedInstanceState.getFloat("right.amount");
		}
		return currentSnapshot;
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Amounts are saved only for new entries, matching the condition loadEntryState checks
    	// before reading them back.
    	if (isNew) {
	    	outState.putFloat("left.amount", session.first.weight);
	    	outState.putFloat("right.amount", session.second.weight);
    	}
    }
}
