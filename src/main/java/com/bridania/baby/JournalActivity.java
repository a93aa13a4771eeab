/*
 * Shows one child's journal as a three-page span of days, each page a JournalEntry bound to a day
 * offset from today. onCreate can start from an event id. In that case it reads the child and
 * timestamp from that event, selects the child and opens the span on that event's day. onItemClick
 * binds a page to its day, loading the stored journal event or a blank one, and onItemLongClick
 * marks the current page for the date picker and the picture dialog. Pictures chosen through
 * PicturePicker wait in tmpIconUri until a page is marked, and onPause saves all three pages.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Calendar;

import unnamed.ActivityHost;
import unnamed.BabyTrackerDatabase;
import unnamed.DateUtils2;
import unnamed.DatePickerListener;
import unnamed.ExportHelper;
import unnamed.ListListener;
import unnamed.OnDoneListener;
import unnamed.PicturePicker;
import unnamed.ReminderScheduler;
import unnamed.RowActionListener;
import unnamed.ShareChoiceListener;
import unnamed.TimeEntry;
import unnamed.TimerListener;

public class JournalActivity extends MultipleChildListActivity implements 
								View.OnClickListener, RowActionListener, 
								OnDoneListener, TimerListener, ListListener, ActivityHost {
	public ThreeViewSpan span;

	private long			entryId;
	private int 			currentSpanIndex;
	private Button			dateButton;
	private ImageButton		searchButton;
	public Calendar			calendar;
	private MenuItem		deleteMenuItem;
	private MenuItem		emailMenuItem;
	private JournalEntry	selectedEntry;
	private PicturePicker	picHelper;
	private String			tmpIconUri;
	
	
	public JournalActivity() {
		super();
		System.currentTimeMillis();
		// Integer.MAX_VALUE means no day has been chosen yet; onCreate replaces it.
		currentSpanIndex = Integer.MAX_VALUE;
		calendar		 = Calendar.getInstance();
		picHelper		 = null;
		tmpIconUri	     = null;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.initChildList(icicle, R.layout.journal_activity);

		long primaryTimestamp = -1;

		entryId = -1;
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// On recreation, the id, span, pending picture path and picker state come back under the
		// keys onSaveInstanceState writes; the picker is rebuilt only when "picUtil" was saved.
		if (icicle != null) {
			entryId = icicle.getLong("id", -1);
            // current span is Integer.MAX_VALUE if it hasn't been set yet 
			currentSpanIndex = icicle.getInt("currentSpan", Integer.MAX_VALUE);
			
            if (icicle.getBoolean("picUtil")) {
                picHelper = new PicturePicker();
                picHelper.restoreState(icicle);
            }
            tmpIconUri = icicle.getString("tmpIconUri");
		}
		else if (icicle == null &&
				extras != null &&
				extras.containsKey("id")) {
			// Launch extras with "id" name the event to open.
			entryId = extras.getLong("id");
		}

		if (entryId != -1) {
		    // Retrieve the id of the child.
			Cursor results = database.getEventCursor(entryId);
			// An id with no matching event shows a toast and closes the activity before any view
			// is set up.
			if (results.getCount() == 0) {
            	Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG).show();
	    		results.close();
            	finish();
            	return;
			}
			// Cursor columns 3 and 4 hold the child id halves, and column 1 holds the event
			// timestamp used to place the span.
			childUuidLeast = (results.getLong(3));
			childUuidMost = (results.getLong(4));
			
			// have to ensure this child is current            			
			selectCurrentChild();
            
			primaryTimestamp = (results.getLong(1));
	        results.close();
		}
		
		// Only when no span was restored: day 0 by default, or the day count
		// DateUtils2.daysElapsed gives between now and the event's timestamp.
		if (currentSpanIndex == Integer.MAX_VALUE) {
	        // Force the view to the start date of the element passed in
			this.currentSpanIndex = 0;
	        if (primaryTimestamp != -1) {
	            long todayMillis = System.currentTimeMillis();
	            currentSpanIndex = DateUtils2.daysElapsed(todayMillis, primaryTimestamp);
	        }
		}

	    searchButton = (ImageButton) findViewById(R.id.search);
	    searchButton.setOnClickListener(this);

		span = (ThreeViewSpan) findViewById(R.id.three_view_span);
		span.setListener(this);
		
		dateButton = (Button) findViewById(R.id.dateText);
		dateButton.setOnClickListener(this);

		// force a reload
		needsReload = true;
	}

	public void onClick(View v) {
		if (v == searchButton) {
		    onSearchRequested();
		}
		else if (v == dateButton) {
			// pop up a date picker
			showDialog(3);			
		}			
	}

	@Override
	public final void onEdit() {
		// onEdit and onDelete move childSlider to pages 0 and 2.
		childSlider.scrollToPage(0);
	}
	
	@Override
	public final void onDelete() {
		childSlider.scrollToPage(2);		
	}
	
	@Override
	protected final void onChildChanged() {
		// Re-centres the span on the stored day when the child changes.
		span.setSpan(currentSpanIndex);
	}

    @Override
    public final long getParentUuidLeast() {
        return Integer.MAX_VALUE - 34;
    }
    
    @Override
    public final long getParentUuidMost() {
        return Integer.MAX_VALUE - 34;
    }

    @Override
    final String getEntryLabel() {
        return getString(R.string.top_journal);
    }
    
	@Override
	public final void onItemClick(View view, int position) {
		JournalEntry entry = (JournalEntry) view;
		
		entry.setActivity(this);
		// Saves whatever the reused page still holds before it is rebound to a new day.
		entry.saveEntry(database);

		BabyTrackerDatabase db = database;
		long childLeast = childUuidLeast;
		long childMost = childUuidMost;
		long selectedId = entryId;
		// The day start is today's midnight plus position days, so position 2 is midnight of the
		// day after tomorrow; the page's calendar keeps this date for its label.
		long todayStart = DateUtils2.startOfDayMillis(System.currentTimeMillis());
		entry.calendar.setTimeInMillis(todayStart);
		entry.calendar.add(Calendar.DAY_OF_MONTH, position);
		long dayMillis = entry.calendar.getTimeInMillis();
		entry.dateButton.setText(MyActivity.mediumDateFormatFor(entry.getContext()).format(Long.valueOf(dayMillis)));
		// Only today's page gets timestampOnSave.
		entry.timestampOnSave = position == 0;
		entry.entryData = db.getJournalEventForDay(childLeast, childMost, dayMillis);
		// An event id from launch or saved state replaces the day's lookup when its start falls on
		// the same day; 0 and -1 mean no such event.
		if (selectedId != 0 && selectedId != -1) {
			// use the entry passed in if it falls on this day
			TimeEntry selected = db.getEvent(selectedId);
			if (DateUtils2.startOfDayMillis(selected.startTime) == dayMillis) {
				entry.entryData = selected;
			}
		}
		// A blank entry has rowId -1. Today's page uses the current time; other days use their
		// last millisecond, the next midnight minus 1, so the time still falls within that day.
		if (entry.entryData == null) {
			// no entry for this day yet, so start an empty one
			entry.entryData = new TimeEntry();
			entry.entryData.rowId = -1;
			if (position == 0) {
				entry.entryData.startTime = entry.entryData.endTime = System.currentTimeMillis();
			}
			else {
				// last millisecond of the day
				entry.calendar.add(Calendar.DAY_OF_MONTH, 1);
				entry.entryData.startTime = entry.entryData.endTime = entry.calendar.getTimeInMillis() - 1;
			}
			TimeEntry data = entry.entryData;
			// The blank entry gets the journal's parent constant in pumpRight and pumpLeft, and
			// the child id halves in createdMillis and modifiedMillis.
			entry.entryData.pumpRight = Integer.MAX_VALUE - 34;
			data.pumpLeft = Integer.MAX_VALUE - 34;
			entry.entryData.createdMillis = childLeast;
			entry.entryData.modifiedMillis = childMost;
		}
		// Snapshots the stored picture path and note; a null note becomes "" to match an empty
		// text field.
		entry.originalPicPath = entry.entryData.label;
		entry.originalNotes = entry.entryData.note;
		if (entry.originalNotes == null) {
			entry.originalNotes = "";
		}
		entry.notesField.setText(entry.entryData.note);
		entry.hasPicture = false;
		// hasPicture is reset first, and the picture is loaded only when storage is available.
		if (ExportHelper.isStorageAvailable(entry.getContext(), false)) {
			entry.setPic(entry.entryData.label);
		}
		// Drops the cached picture-source dialog so its next creation reads the new page's picture
		// state.
		removeDialog(20);
	}

	@Override
	public final void onItemLongClick(View view, int position) {
		// Marks this page as current: the span index, the date-picker calendar and the selected
		// entry. A picture picked while no page was marked is applied now and then cleared.
		currentSpanIndex = position;
		calendar.setTimeInMillis(DateUtils2.startOfDayMillis(System.currentTimeMillis()));
		calendar.add(Calendar.DAY_OF_MONTH, position);
		selectedEntry = (JournalEntry) view;
		if ((tmpIconUri != null) && (tmpIconUri != null) && (selectedEntry != null)) {
			selectedEntry.setPic(tmpIconUri);
		}
		tmpIconUri = null;
	}
	
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	emailMenuItem = menu.add(0, 1, 0, R.string.top_email);
    	emailMenuItem.setIcon(android.R.drawable.ic_menu_share);

    	deleteMenuItem = menu.add(0, 2, 0, R.string.delete);
    	deleteMenuItem.setIcon(android.R.drawable.ic_menu_delete);
        
        return super.onCreateOptionsMenu(menu);
    }    

    @Override 
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// the current view is the middle one, in position 1
    	JournalEntry currentEntry = (JournalEntry) span.getChildAt(1);
    	boolean enableButtons = false;
    	String notes = currentEntry.notesField.getText().toString();
    	
    	// Share and delete are enabled when the notes field has text or the stored entry has a
    	// picture label.
    	if ((notes != null && !notes.equals("")) || 
    	        (currentEntry.entryData != null && currentEntry.entryData.label != null)) {
    		// can't do anything if there is no entry to email or no entry to delete
    		enableButtons = true;
    	}
    	
    	emailMenuItem.setEnabled(enableButtons);
    	
    	deleteMenuItem.setEnabled(enableButtons);

        return super.onPrepareOptionsMenu(menu);
    }    

    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId())  {
			// With both a picture label and non-empty notes, the user chooses through dialog 4; a
			// label alone shares the picture, and anything else shares the note text. Every item
			// returns true, whether handled or not.
			case 1:
		    	JournalEntry entry = (JournalEntry) span.getChildAt(1);
		    	TimeEntry data = entry.getEntry();
				if (data.label != null && data.note != null && !data.note.equals("")) {
					showDialog(4);
				}
				else if (data.label != null) {
					shareEntryPicture();
				}
				else {
					shareEntryText();
				}
				return true;

			case 2: 
				// Dialog 10 comes from the parent's onCreateDialog.
				showDialog(10);
				return true;
    	}
    	return true;
    }

    
    @Override
    public final void onDataReady() {
	   	// Deletes the middle page's stored event and clears that page.
	   	JournalEntry entry = (JournalEntry) span.getChildAt(1);
		TimeEntry data = entry.getEntry();
		
		if (data != null) {
			ReminderScheduler.deleteEvents(this, database, data.rowId);
			entry.setData(null);
		}
    }

    public final void shareEntryPicture() {
    	JournalEntry entry = (JournalEntry) span.getChildAt(1);	
    	TimeEntry data = entry.getEntry();

		// compose the share intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		// extract the content URI for the file
		Uri uri = Uri.parse(data.label);				    	
		// The picture label is parsed as a URI and sent as EXTRA_STREAM, and the subject uses the
		// page's date label.
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_journal_title, entry.dateButton.getText().toString()));
		startActivity(Intent.createChooser(intent, getString(R.string.share_choice_title)));
    }
    
    public final void shareEntryText() {
    	JournalEntry entry = (JournalEntry) span.getChildAt(1);	
    	TimeEntry data = entry.getEntry();

		// compose the share intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, data.note);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_journal_title, entry.dateButton.getText().toString()));
		startActivity(Intent.createChooser(intent, getString(R.string.share_choice_title)));
    }

    protected Dialog onCreateDialog(int dialogId) {
    	Dialog result = null;
    	AlertDialog.Builder builder;
        
    	switch (dialogId) {
		case 3:
			// The date picker starts at calendar, which onItemLongClick sets; DatePickerListener
			// receives the choice.
			result = new DatePickerDialog(this, new DatePickerListener(this), 
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
			break;

		case 4:
			ContextThemeWrapper wrapper = new ContextThemeWrapper(this, android.R.style.Theme_Light);
			String[] choices = new String[] { getString(R.string.share_choice_notes), 
											  getString(R.string.share_choice_picture) };		

			ArrayAdapter<String> adapter = new ArrayAdapter<String>
												(
															wrapper,			        		        
												android.R.layout.simple_list_item_1,
												choices );
			builder = new AlertDialog.Builder(wrapper);
			builder.setTitle(R.string.share_choice_title);
			// No item is preselected (-1); ShareChoiceListener handles the pick.
			builder.setSingleChoiceItems(adapter, -1,
								new ShareChoiceListener(this));
			result = builder.create();
			break;
		
		case 20: {
			// The image counts as present only when the selected page has a stored label and
			// hasPicture is set; createSourceDialog receives this flag.
			boolean hasImage = false;
			if (selectedEntry != null) {
				hasImage = (selectedEntry.entryData != null && 
						selectedEntry.entryData.label != null && selectedEntry.hasPicture);
			}
			result = getPicHelper().createSourceDialog(this, hasImage);
			}
			break;
		
		default:
    		result = super.onCreateDialog(dialogId);
    		break;
    	}
    	return result;
    }

	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);

		switch (dialogId) {
		// Re-seeds the reused date picker from calendar, which can move after the dialog was first
		// built.
		case 3:
			((DatePickerDialog) dialog).updateDate(calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH), 
			                    calendar.get(Calendar.DAY_OF_MONTH));
			break;
		}
	}
	
    private PicturePicker getPicHelper() {
    	// Created on first use, unless onCreate already rebuilt it from saved state.
    	if (picHelper == null) {
    		picHelper = new PicturePicker(this);
    	}
        return picHelper;
    }

    
	@Override
	public final void onDone() {
		// Drops the pending picture and the selected page's picture, then removes dialog 20 so it
		// is rebuilt next time.
		tmpIconUri = null;		
		if (selectedEntry != null) {
			selectedEntry.setPic(null);
		}
		removeDialog(20);
	}
	
    /**
     * Lets the picture helper handle its results first and remembers the
     * resulting image path.
     */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The picker gets the first look at every result. When it handles one, its image path
        // waits in tmpIconUri until onItemLongClick applies it; picHelper is non-null here because
        // getPicHelper has just created it.
        if (getPicHelper().handleActivityResult(this, requestCode, resultCode, data)) {
        	tmpIconUri = picHelper.getImagePath();
        }
        else {
    		super.onActivityResult(requestCode, resultCode, data);
        }
	}

	/**
	 * Saves the entry id, the current span and the picture state.
	 * 
	 * @param outState Bundle in which to place your saved state.
	 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

    	// These keys match the ones onCreate reads back.
    	outState.putLong("id", entryId);
    	outState.putInt("currentSpan", currentSpanIndex);
		if (tmpIconUri != null) {
			outState.putString("tmpIconUri", tmpIconUri);
		}
        if (picHelper != null) {
            outState.putBoolean("picUtil", true);
            picHelper.saveState(outState);
        }
    }      	

	@Override
	public final ThreeViewSpan getSpan() {
		return span;
	}

	@Override
	public final void onReset() {
	}

	/**
	 * Called when the activity is paused. Saves the three entries of the span.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Saves each of the three pages; the span must hold three JournalEntry children.
		for (int i = 0; i < 3; i++) {
			JournalEntry entry = (JournalEntry) span.getChildAt(i);
			entry.saveEntry(database);	
		}
	}
}
