/*
 * Edits one day's growth record for a child: a weight, a height and a head circumference, each
 * stored as its own event through ReminderScheduler with its own row id and unit type.
 * loadEntryState fills the three amounts and ids from saved state, from the launch extras or from
 * the day summary. setupDateViews then shows the amounts on three buttons whose clicks open picker
 * dialogs. captureOriginalValues snapshots the height and head amounts so hasUnsavedChanges can
 * spot edits beyond the parent's fields. insertEntry saves a new record; updateEntry adds or
 * updates each measurement depending on whether its id is still -1, and onDataReady deletes all
 * three.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Date;

import unnamed.AmountPickerDialog;
import unnamed.AppUtil;
import unnamed.BeforeDobNoListener;
import unnamed.BeforeDobYesListener;
import unnamed.DaySummary;
import unnamed.HeadPickerListener;
import unnamed.HeightPickerListener;
import unnamed.ReminderScheduler;
import unnamed.TimeEntry;
import unnamed.WeightPicker;
import unnamed.WeightPickerListener;

public class GrowthEntryActivity extends EntryActivity implements View.OnClickListener {
	/**
	 * Amounts pair with a unit type; type 2 selects inches or pounds in the formatters, and any
	 * other value selects centimetres or kilograms.
	 */
	public Float headAmount;
	public int	headAmountType;
	public Float heightAmount;
	public int	heightAmountType;
	public Button weightButton;
	public Button headButton;
	public Button heightButton;

	/**
	 * Row ids of the stored height and head events; -1 means no event exists yet, which makes
	 * updateEntry add one instead of updating.
	 */
	private long			heightId = -1;
	private long 			headId = -1;
	/**
	 * Snapshots taken by captureOriginalValues and compared in hasUnsavedChanges.
	 */
	private Float			originalHeightAmount;
	private Float			originalHeadAmount;
	

	/**
	 * Lets the before-birth dialog listeners continue with the inherited date handling.
	 */
	public static void continueWithDate(GrowthEntryActivity activity) {
		// Goes through the private helper so the parent's updateTimesFromPicker runs directly,
		// skipping this class's earlier-date check and so not reopening dialog 8.
		activity.superUpdateTimesFromPicker();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		titleText.setText(R.string.top_growth);
		iconImage.setImageResource(R.drawable.growth);
	}

	@Override
	final int getLayoutResId() {
		return R.layout.growth_entry;
	}

    @Override
    final String getEntryLabel() {
        return getString(R.string.top_growth);
    }

    @Override
    final Float getAmountOrZero() {
        // A null weight counts as 0; getAmountValue below applies the same rule.
        return (amount == null) ? 0f : amount;
    }
    
    @Override
    final Float getAmountValue() {
        return (amount == null) ? 0f : amount;
    }
	
	@Override
	public final void syncEndTime() {
		super.syncEndTime();
	}

	@Override
	protected final boolean showAmPmToggle() {
		return false;
	}

    @Override
    public final long getParentUuidMost() {
        // Both halves of the parent id return the same constant, which differs from the three
        // constants passed to ReminderScheduler when saving.
        return Integer.MAX_VALUE - 36;
    }

    @Override
    public final long getParentUuidLeast() {
        return Integer.MAX_VALUE - 36;
    }
    
	@Override
	protected final void captureOriginalValues() {
		// Snapshots the height and head amounts, null included, so a later change to either makes
		// hasUnsavedChanges true.
		super.captureOriginalValues();
		if (heightAmount == null) {
			originalHeightAmount = null;
		}
		else {
			originalHeightAmount = heightAmount;
		}
		if (headAmount == null) {
			originalHeadAmount = null;
		}
		else {
			originalHeadAmount = headAmount;
		}
	}

	@Override
	protected final TimeEntry loadEntryState(Bundle icicle,	Bundle extras) {
		// get the entry's data
		TimeEntry entry = super.loadEntryState(icicle, extras);
		
		DaySummary summary = null;

		// Saved state wins. Ids are always restored, but amounts and types are restored only for a
		// new record that has no weight id yet. onSaveInstanceState omits null amounts, so a
		// missing key reads back as 0.
		if (icicle != null) {
		    heightId = icicle.getLong("heightId", -1);
		    headId = icicle.getLong("headId", -1);
            if (isNew && entryId == -1) {
                entryType = icicle.getInt("amountType");
                heightAmount = icicle.getFloat("heightAmount", 0);
                heightAmountType = icicle.getInt("heightAmountType", 2);
                headAmount = icicle.getFloat("headAmount", 0);
                headAmountType = icicle.getInt("headAmountType", 2);
            }
		}
		else if (extras != null &&	isNew) {
			if (entry != null) {
			    entryType = entry.status;
				summary = database.getDaySummary(entry.startTime);
			}
			else {
				amount = 0f;
				heightAmount = 0f;
				headAmount = 0f;
				heightAmountType = headAmountType = entryType;
			}
		}
		
		// Any known id means an existing record, so the day summary at startTime is reloaded and
		// overrides the values set above.
		if ((entryId != -1) || (heightId != -1) || (headId != -1)) {
			summary = database.getDaySummary(startTime);
		}

		// Each measurement present in the summary supplies its amount and type, and only existing
		// records adopt its row id; a missing one reads as 0 with entryType as its unit type.
		if (summary != null) {
			if (summary.weightEntry != null) {
				if (!isNew) {
					entryId = summary.weightEntry.rowId;
				}
				amount = summary.weightEntry.weight;
				entryType = summary.weightEntry.status;
			}
			else {
			    // With no weight event on that day, entryId becomes -1, so updateEntry adds the
			    // weight instead of updating it.
			    entryId = -1;
				amount = 0f;
			}
			
			if (summary.heightEntry != null) {
				if (!isNew) {
					heightId = summary.heightEntry.rowId;
				}
				heightAmount = summary.heightEntry.weight;
				heightAmountType  = summary.heightEntry.status;
			}
			else {
				heightAmount = 0f;
				heightAmountType = entryType;
			}
			
			if (summary.headEntry != null) {
				if (!isNew) {
					headId = summary.headEntry.rowId;
				}
				headAmount = summary.headEntry.weight;
				headAmountType = summary.headEntry.status;
			}
			else {
				headAmount = 0f;
				headAmountType = entryType;
			}
		}
		
		return entry;
	}
	
	@Override
	protected final void setupDateViews() {
		super.setupDateViews();

		weightButton = (Button) findViewById(R.id.weightButton);
		weightButton.setOnClickListener(this);
		// Each button shows the current amount through the matching static formatter, and its
		// clicks go to onClick.
		weightButton.setText(formatWeight(this, amount, entryType, R.string.growth_text, R.string.growth_weight_text));
		
		heightButton = (Button) findViewById(R.id.heightButton);
		heightButton.setOnClickListener(this);
		heightButton.setText(formatHeight(this, heightAmount, heightAmountType, R.string.growth_text));
		
		headButton = (Button) findViewById(R.id.headButton);
		headButton.setOnClickListener(this);
		headButton.setText(formatHead(this, headAmount, headAmountType, R.string.growth_text));
	}
	
	/**
	 * Renders a weight. Type 2 means pounds and ounces, any other type means kilograms with two
	 * decimals, and null renders as "-".
	 */
	public static String formatWeight(Context context, Float amount, 
	                                     int entryType, int unformatted, int formatted) {
        
        String result;
        
        if (amount == null) {
            result = "-";
        }
        else if (entryType == 2) {
            // Works in whole ounces. 7.5 gives 120 ounces, split into 7 pounds and 8 ounces and
            // shown with the formatted resource. 8.0 gives 128, which is 8 pounds and 0 ounces, so
            // the unformatted resource shows 8.0 with one decimal.
            int ounces = (int) Math.round((double) (amount*16f));
            int pounds;
            String unit;
            
            // split off the pounds & ounces (vs decimal pounds)
            pounds = ounces/16;
            ounces = ounces%16;
            
            // The plural unit is used only above one pound; 0 and 1 use the singular.
            unit = pounds > 1 ? context.getString(R.string.pounds) : context.getString(R.string.pound);
            
            if (ounces == 0) {
                // weight is a whole number of pounds
                result = context.getString(unformatted, MyActivity.oneDecimalFormat.format(amount), unit);
            }
            else {
                result = context.getString(formatted, 
                        MyActivity.wholeNumberFormat.format(pounds), unit,
                        MyActivity.wholeNumberFormat.format(ounces), context.getString(R.string.oz));
                }
        }
        else {
            String unit = context.getString(R.string.kg);

            result = context.getString(unformatted,	MyActivity.twoDecimalFormat.format(amount), unit);
        }
        return (result);
    }
    
    /**
     * Format the head circumference amount for display.
     * @param unformatted the simple string resource
     */
    public static String formatHead(Context context, Float amount, 
                                        int entryType, int unformatted) {
        String result;
        
        if (amount == null) {
            result = "-";
        }
        else {
            // For type 2 the unit is the plural inches above 1 and the singular at or below 1; any
            // other type uses centimetres.
            String unit = entryType == 2 ? 
                            (amount > 1 ? context.getString(R.string.inches) : context.getString(R.string.inch)) :
                            context.getString(R.string.cm);

            result = context.getString(unformatted,	MyActivity.twoDecimalFormat.format(amount), unit);
        }
        return (result);
    }
    
    /**
     * Format the height amount for display.
     * @param unformatted the simple string resource
     */
    public static String formatHeight(Context context, Float amount, 
									    int entryType, int unformatted) {
		String result;
		
		if (amount == null) {
			result = "-";
		}
		else {
			// Same unit rule as formatHead: in type 2, 0.5 reads as inch and 20 as inches.
			String unit = entryType == 2 ? 
							(amount > 1 ? context.getString(R.string.inches) : context.getString(R.string.inch)) :
							context.getString(R.string.cm);

			result = context.getString(unformatted,	MyActivity.twoDecimalFormat.format(amount), unit);
		}
		return (result);
	}

	@Override
	public void onClick(View v) {
		// Each button opens its own managed dialog: 5 for weight, 6 for height, 7 for head.
		if (v == weightButton) {
			showDialog(5);
		}
		else if (v == heightButton) {
			showDialog(6);
		}
		else if (v == headButton) {
			showDialog(7);
		}
	}

	/**
	 * Builds each dialog the first time its id is shown. Android reuses managed dialogs
	 * afterwards, so onPrepareDialog refreshes their values on every showing.
	 */
	protected Dialog onCreateDialog(int dialogId) {
		Dialog result = null;
		String durationText;
		AlertDialog.Builder builder;

		switch (dialogId) {
		case 5:
		    // Each picker gets a listener holding this activity and starts from the current amount
		    // and unit type.
		    result = new WeightPicker(this, new WeightPickerListener(this),
                amount, entryType, AppUtil.weightUnits);
			break;

		case 6:
			result = new AmountPickerDialog(this, new HeightPickerListener(this),
					heightAmount, heightAmountType, AppUtil.heightUnits);
			break;					
			
		case 7:
			result = new AmountPickerDialog(this, new HeadPickerListener(this),
					headAmount, headAmountType, AppUtil.headUnits);
			break;					

		// Asks the user to confirm an earlier date. The positive button carries the "no" label and
		// BeforeDobNoListener, and the negative one carries "yes" and BeforeDobYesListener.
		// futureDate must be set before showDialog(8), as updateTimesFromPicker does.
		case 8:
			durationText = getMediumDateFormat().format(futureDate);
			durationText = getResources().getString(R.string.before_dob_text, durationText);
			builder = new AlertDialog.Builder(this)
					.setTitle(R.string.before_dob_title)
					.setMessage(durationText)
					.setPositiveButton(R.string.import_confirm_no, new BeforeDobNoListener(this))
					.setNegativeButton(R.string.import_confirm_yes, new BeforeDobYesListener(this));
			result = builder.create();
			break;
			
		default:
			result = super.onCreateDialog(dialogId);
		}
		return result;
	}

    @Override
    public final void updateTimesFromPicker() {
        // A picked start earlier than the value from getSelectedChildId is held in futureDateStart
        // and futureDate while dialog 8 asks; otherwise the parent handles the date at once.
        if ((startCalendar.getTimeInMillis() < getSelectedChildId())) {
            // remember the chosen date and ask the user before using it
            futureDateStart = startCalendar.getTimeInMillis();
            futureDate = new Date(futureDateStart);		
            showDialog(8);
        }
        else {
            super.updateTimesFromPicker();
        }
    }
    
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		String dateText;

		switch (dialogId) {
		case 5:
			((AmountPickerDialog) dialog).updateAmount2(amount, entryType);
			break;

		case 6:
			((AmountPickerDialog) dialog).updateAmount2(heightAmount, heightAmountType);
			break;

		case 7:
			((AmountPickerDialog) dialog).updateAmount2(headAmount, headAmountType);
			break;

		// The message is rebuilt because futureDate can change between showings of the reused
		// dialog.
		case 8:
			dateText = getMediumDateFormat().format(futureDate);
			dateText = getResources().getString(R.string.before_dob_text, dateText);
			((AlertDialog)dialog).setMessage(dateText);
			break;
		}

	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(outState);
        
        // for new entries that lack an id, remember the height & head ids 
        // & amounts which could have been entered already
        if (isNew) {
            // Only new records save these; existing ones reload from the day summary in
            // loadEntryState. Null amounts are skipped, and loadEntryState reads them back as 0.
            outState.putInt("amountType", entryType);
            outState.putLong("heightId", heightId);
            if (heightAmount != null) {
                outState.putFloat("heightAmount", heightAmount);			
            }
            outState.putInt("heightAmountType", heightAmountType);
            outState.putLong("headId", headId);
            if (headAmount != null) {
                outState.putFloat("headAmount", headAmount);
            }
            outState.putInt("headAmountType", headAmountType);
        }
    }      	


	@Override
	protected final boolean hasUnsavedChanges() {
		// Changes the parent detects come first; otherwise a changed height or head amount still
		// counts.
		boolean result = super.hasUnsavedChanges();
		if (!result) {
			result = ((!floatsEqual(originalHeadAmount, headAmount)) ||
					(!floatsEqual(originalHeightAmount, heightAmount)));
		}
		return result;
	}

	
	public final void insertEntry() {
		// notes2 is read from the notes field here and reused by all three addEvent calls.
		notes2 = notes.getText().toString();
		
		// default these if not set (i.e. picker wasn't used)
		if (amount == null) {
			amount = 0f;
		}
		if (heightAmount == null) {
			heightAmount = 0f;
		}
		if (headAmount == null) {
			headAmount = 0f;
		}

		// insert the 3 new entries
		entryId = ReminderScheduler.addEvent(startTime, endTime, childUuidLeast, 
								childUuidMost, extras, Integer.MAX_VALUE - 37, Integer.MAX_VALUE - 37,
								notes2, Integer.valueOf(entryType), amount, this, database);

		// The height and head events are added with their own parent constants and unit types.
		// Their row ids are not kept; only the weight's id goes into entryId.
		ReminderScheduler.addEvent(startTime, endTime, childUuidLeast, 
				childUuidMost, extras, Integer.MAX_VALUE - 38, Integer.MAX_VALUE - 38,
				notes2, Integer.valueOf(heightAmountType), heightAmount, this, database);

		ReminderScheduler.addEvent(startTime, endTime, childUuidLeast, 
				childUuidMost, extras, Integer.MAX_VALUE - 39, Integer.MAX_VALUE - 39,
				notes2, Integer.valueOf(headAmountType), headAmount, this, database);
	}

	public final void updateEntry() {
		// Nothing is written unless the parent fields, the height or the head changed. For each
		// measurement, an id of -1 adds a new event; otherwise the existing row is updated with
		// the shared times, notes and extras.
		if (hasUnsavedChanges()) {
			if (entryId == -1) {
				// it's a new weight entry, but the user came in on the height or head values
				entryId = ReminderScheduler.addEvent(startTime, endTime,childUuidLeast, 
									childUuidMost, extras, Integer.MAX_VALUE - 37, Integer.MAX_VALUE - 37,
									notes2, Integer.valueOf(entryType), amount, this, database);
			}
			else {
				ReminderScheduler.updateEvent(entryId, childUuidLeast, childUuidMost,
						Long.valueOf(startTime), endTime, extras, 
						Integer.MAX_VALUE - 37, Integer.MAX_VALUE - 37, 
						notes2, Integer.valueOf(entryType), null, null, amount, this, database);
			}
			
			if (heightId == -1) {
				// it's a new height entry, but the user only came in on the weight or head values
				ReminderScheduler.addEvent(startTime, endTime, childUuidLeast, 
						childUuidMost, extras, Integer.MAX_VALUE - 38, Integer.MAX_VALUE - 38,
						notes2, Integer.valueOf(heightAmountType), heightAmount, this, database);									
			}
			else {
				ReminderScheduler.updateEvent(heightId, childUuidLeast, childUuidMost,
						Long.valueOf(startTime), endTime, extras, 
						Integer.MAX_VALUE - 38, Integer.MAX_VALUE - 38, 
						notes2, Integer.valueOf(heightAmountType), null, null, heightAmount, this, database);
			}
			
			if (headId == -1) {
			    // it's a new head circumference entry, but the user only came in on the other two values
				ReminderScheduler.addEvent(startTime, endTime, childUuidLeast, 
						childUuidMost, extras, Integer.MAX_VALUE - 39, Integer.MAX_VALUE - 39,
						notes2, Integer.valueOf(headAmountType), headAmount, this, database);	
			}
			else {
				ReminderScheduler.updateEvent(headId, childUuidLeast, childUuidMost,
						Long.valueOf(startTime), endTime, extras, 
						Integer.MAX_VALUE - 39, Integer.MAX_VALUE - 39, 
						notes2, Integer.valueOf(headAmountType), null, null, headAmount, this, database);
			}
		}
	}

	public final void onDataReady() {			
		// Hides the activity, deletes all three events by id, returns result code 19 and closes.
		visible = false;
		ReminderScheduler.deleteEvents(this, database, entryId, heightId, headId);			
		setResult(19, new Intent());    			
		finish();													
	}

	@Override
	public final boolean isTimedEntry() {
		return false;
	}

	/**
	 * Private hook that lets continueWithDate reach the parent's updateTimesFromPicker past this
	 * class's override.
	 */
	private void superUpdateTimesFromPicker() {
		super.updateTimesFromPicker();
	}
}
