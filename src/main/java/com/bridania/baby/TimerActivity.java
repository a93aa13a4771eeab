/*
 * Base for screens that time an entry for the selected child; subclasses supply the layout, entry
 * type, timer name and last summary. When the selected child changes, onChildChanged loads the
 * latest running record into currentRecord and the latest finished one into finishedRecord.
 * refreshTimer then switches the UI between running and stopped, starting a TickTimer whose onTick
 * redraws the elapsed time and keeping the screen on according to a preference. A record counts as
 * running while its endTime is 0. Note edits are copied into the record and saved on pause, on a
 * child change and on a start-time change.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridania.baby.util.BubbleBackgroundView;

import java.util.Calendar;

import unnamed.CancelTimerNoListener;
import unnamed.CancelTimerYesListener;
import unnamed.DateSetListener;
import unnamed.DateUtils2;
import unnamed.FutureDateDismissListener;
import unnamed.ReminderScheduler;
import unnamed.SaveClickListener;
import unnamed.ShowDialogClickListener;
import unnamed.StartDateClickListener;
import unnamed.StartTimeClickListener;
import unnamed.TickListener;
import unnamed.TickTimer;
import unnamed.TimeEntry;
import unnamed.TimeSetListener;

public abstract class TimerActivity extends MultipleChildListActivity implements
		Animation.AnimationListener, TickListener
{
	private Calendar startCalendar;
	TickTimer ticker;
	View frame;
	Button cancelNapButton;
	Button addButton;
	TextView timerText;
	public Button startDateButton;
	public Button startButton;
	TextView startTimeLabel;
	TextView titleBig;
	TextView helpText;
	public TimeEntry currentRecord;
	TimeEntry finishedRecord;
	public EditText notesEdit;
	public boolean showAnimation = false;
	BubbleBackgroundView background = null;
	private View statsLayout;
	private TextView lastText;
	private Button timerButton;
	private View activeLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.initChildList(savedInstanceState, getLayoutResId());		
		if (savedInstanceState != null)
		{
			// showAnimation is restored, so a recreated screen keeps animating layout switches.
			showAnimation = savedInstanceState.getBoolean("showAnimation");
		}
		addButton = (Button) findViewById(R.id.button);
		addButton.setText("+");
		addButton.setVisibility(View.VISIBLE);
		cancelNapButton = (Button) findViewById(R.id.cancelNapButton);
		// These views are optional: listeners are attached only when the layout provides them.
		if (cancelNapButton != null)
		{
			cancelNapButton.setOnClickListener(new ShowDialogClickListener(
					this));
		}
		timerButton = (Button) findViewById(R.id.timerButton);
		if (timerButton != null)
		{
			timerButton.setOnClickListener(new SaveClickListener(this));
		}
		timerText = (TextView) findViewById(R.id.timerText);
		startCalendar = Calendar.getInstance();
		startCalendar.clear(Calendar.HOUR_OF_DAY);
		startCalendar.clear(Calendar.MINUTE);
		startCalendar.clear(Calendar.SECOND);
		startCalendar.clear(Calendar.MILLISECOND);
		startDateButton = (Button) findViewById(R.id.startDateButton);
		startButton = (Button) findViewById(R.id.startButton);
		activeLayout = findViewById(R.id.activeLayout);
		frame = findViewById(R.id.frame);
		helpText = (TextView) findViewById(R.id.help);
		statsLayout = findViewById(R.id.statsLayout);
		lastText = (TextView) findViewById(R.id.lastText);
		if (startDateButton != null)
		{
			startDateButton.setOnClickListener(new StartDateClickListener(this));
		}
		if (startButton != null)
		{
			startButton.setOnClickListener(new StartTimeClickListener(this));
		}
		startTimeLabel = (TextView) findViewById(R.id.startTimeLabel);
		titleBig = (TextView) findViewById(R.id.title_big);
		notesEdit = (EditText) findViewById(R.id.notes);
		View back = findViewById(R.id.background);
		if (back != null)
		{
			background = (BubbleBackgroundView) back;
		}
		ticker = new TickTimer();
	}

	public void buildDeviceInfo()
	{
		// Starts a new timer by inserting an event that begins now with an end of 0, so isRunning
		// reports true; the returned row id is kept for later updates and deletes.
		currentRecord = new TimeEntry();
		long now = System.currentTimeMillis();
		currentRecord.rowId = ReminderScheduler
				.addEvent(now, 0L, childUuidLeast, childUuidMost, null,
						getParentUuidLeast(), getParentUuidMost(), null, null,
						0.0f, this, database);
		currentRecord.startTime = now;
		currentRecord.entryType = getEntryType();
		// createdMillis and modifiedMillis carry the child's UUID halves here; onChildChanged
		// compares them to tell whether currentRecord belongs to the selected child.
		currentRecord.createdMillis = childUuidLeast;
		currentRecord.modifiedMillis = childUuidMost;
	}

	public void cancelRecord()
	{
		if (currentRecord != null)
		{
			// Only a still-running record is deleted; a finished one is left alone.
			if (currentRecord.endTime == 0)
			{
				ReminderScheduler.deleteEvents(this, database, new long[]
				{ currentRecord.rowId });
				currentRecord = null;
				// The screen falls back to the latest finished entry, so refreshTimer shows its
				// summary, or the help text if there is none.
				finishedRecord = database.getLatestEvent(childUuidLeast,
						childUuidMost, getParentUuidLeast(),
						getParentUuidMost(), false, "and end!=0");
				notesEdit.setText("");
				refreshTimer();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Picker dialogs open on the record's start time.
		dialogCalendar.setTimeInMillis(getStartTime());
		Dialog dialog;
		// Dialog ids: 1 is the date picker, 2 the time picker, 3 the future-date notice and 4 the
		// cancel-timer confirmation naming getTimerName; other ids go to the superclass.
		switch (id)
		{
			case 1:
				dialog = new DatePickerDialog(this, new DateSetListener(this),
						dialogCalendar.get(Calendar.YEAR),
						dialogCalendar.get(Calendar.MONTH),
						dialogCalendar.get(Calendar.DAY_OF_MONTH));
				break;
			case 2:
				dialog = new TimePickerDialog(this, new TimeSetListener(this),
						dialogCalendar.get(Calendar.HOUR_OF_DAY),
						dialogCalendar.get(Calendar.MINUTE), is24HourFormat());
				break;
			case 3:
				dialog = new AlertDialog.Builder(this).setTitle(
								R.string.future_date_title).setMessage(
								R.string.future_date_text)
						.setNeutralButton(R.string.dismiss,
								new FutureDateDismissListener()).create();
				break;
			case 4:
				dialog = new AlertDialog.Builder(this).
						setTitle(R.string.cancel_timer).
						setMessage(getString(R.string.cancel_timer_confirm, 
								getTimerName())).
							setPositiveButton(
								R.string.import_confirm_yes,
								new CancelTimerYesListener(this))
						.setNegativeButton(R.string.import_confirm_no,
								new CancelTimerNoListener())
						.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// Created dialogs are reused, so the pickers are reset to the current start time each time
		// they are shown.
		dialogCalendar.setTimeInMillis(getStartTime());
		switch (id)
		{
			case 1:
				((DatePickerDialog) dialog).updateDate(dialogCalendar
						.get(Calendar.YEAR), dialogCalendar
						.get(Calendar.MONTH), dialogCalendar
						.get(Calendar.DAY_OF_MONTH));
				break;
			case 2:
				((TimePickerDialog) dialog)
						.updateTime(dialogCalendar.get(Calendar.HOUR_OF_DAY),
								dialogCalendar.get(Calendar.MINUTE));
				break;
		}
	}

	public void refreshTimer()
	{
		long startTime = getStartTime();
		// While running, the button reads stop and the ticker keeps the elapsed text current; when
		// stopped, the text resets to 0:00 and the screen-on request is released.
		if (isRunning())
		{			
			timerButton.setText(R.string.stop);
			timerText.setText(DateUtils2.formatDuration(System
					.currentTimeMillis()
					- startTime));
			updateActiveLayout(true);
			ticker.addListener(this);
			ticker.start();
			keepScreenOn();
		}
		else
		{
			ticker.stop();
			timerButton.setText(R.string.start);
			timerText.setText("0:00");
			updateActiveLayout(false);
			releaseScreenOn();

		}
	}

	protected final void releaseScreenOn()
	{
		// Clears both places that keepScreenOn may have set, whatever the preference.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		FrameLayout contentView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
		if (contentView != null) 
		{
			contentView.setKeepScreenOn(false);
		} 
	}
	
	protected final void keepScreenOn()
	{
		// The screen stays on only when the screenOn preference is "0", which is also its default;
		// the request is set both on the window and on the content view.
		if (defaultPrefs.getString("screenOn", "0").equals("0"))
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			FrameLayout contentView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
			if (contentView != null) 
			{
				contentView.setKeepScreenOn(true);
			} 
		}
	}
	
	void updateActiveLayout(boolean active)
	{
		cancelNapButton.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
		// The first change after a load or reload is applied without animation. Later changes
		// slide the frame out, and onAnimationEnd swaps the layouts and slides it back in.
		if (!this.showAnimation)
		{
			this.showAnimation = true;
			refreshLayouts();
		}
		else
		{
			if (showAnimationIn == null)
			{
				Display display = getWindowManager().getDefaultDisplay();
				int animIn = R.anim.slide_up2;
				int animOut = R.anim.slide_down2;
				// Landscape, where width exceeds height, slides sideways and portrait slides
				// vertically; the animations are built once per activity instance.
				if (display.getWidth() > display.getHeight())
				{
					animIn = R.anim.slide_left;
					animOut = R.anim.slide_right;
				}
				showAnimationIn = AnimationUtils.loadAnimation(this, animIn);
				showAnimationIn.setDuration(400);
				showAnimationIn.setAnimationListener(this);
				showAnimationOut = AnimationUtils
						.loadAnimation(this, animOut);
				showAnimationOut.setDuration(400);
				showAnimationOut.setAnimationListener(this);
			}
			frame.startAnimation(showAnimationOut);
		}
	}

	private Animation showAnimationIn;
	private Animation showAnimationOut;

	@Override
	public void onAnimationRepeat(Animation arg0)
	{
	}

	@Override
	public void onAnimationEnd(Animation arg0)
	{
		// Only the end of the outgoing slide matters: the layouts are swapped while the frame is
		// hidden, then the incoming slide starts.
		if (arg0 == showAnimationOut)
		{
			frame.startAnimation(showAnimationIn);
			refreshLayouts();
		}
	}

	@Override
	public void onAnimationStart(Animation arg0)
	{
	}

	void refreshLayouts()
	{
		// Three states: running shows the active editor, stopped with a finished entry shows its
		// summary, and no entry at all shows the help text.
		if (isRunning())
		{
			activeLayout.setVisibility(View.VISIBLE);
			helpText.setVisibility(View.GONE);
			statsLayout.setVisibility(View.GONE);
			long startTime = getStartTime();
			// startButton is updated together with startDateButton, so the two are expected to
			// exist together.
			if (startDateButton != null)
			{
				startDateButton.setText(getMediumDateFormat().format(startTime));
				startButton.setText(getTimeFormat().format(startTime));
			}
			notesEdit.setText(getNotes());
		}
		else
		{
			if (finishedRecord != null)
			{
				statsLayout.setVisibility(View.VISIBLE);
				helpText.setVisibility(View.GONE);
				activeLayout.setVisibility(View.GONE);
				lastText.setText(getLastSummary());
			}
			else
			{
				helpText.setVisibility(View.VISIBLE);
				statsLayout.setVisibility(View.GONE);
				activeLayout.setVisibility(View.GONE);
			}
		}
	}

	abstract String getLastSummary();

	@Override
	public void onTick(long time)
	{
		// Ticks while stopped are ignored; time minus the start time gives the elapsed duration
		// shown.
		if (this.isRunning())
		{
			timerText.setText(DateUtils2.formatDuration(time - this.getStartTime()));
		}
	}

	@Override
	protected final void updateChildSlider()
	{
		// Reloads only when needsReload is set. showAnimation is reset so that the first refresh
		// afterwards switches layouts without sliding, and the ticker listener is attached again.
		if (needsReload)
		{
			showAnimation = false;
			super.updateChildSlider();
			ticker.addListener(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("showAnimation", showAnimation);
	}

	abstract int getLayoutResId();

	abstract int getEntryType();

	public abstract void refreshTimerViews();

	public long getStartTime()
	{
		// -1 stands for no record.
		return currentRecord == null ? -1 : currentRecord.startTime;
	}

	boolean isRunning()
	{
		// An endTime of 0 marks a record that is still open.
		return currentRecord != null && currentRecord.endTime == 0;
	}

	public void setStartTime(long startTime)
	{
		// With no record nothing changes; otherwise the new start time is written to the database
		// at once.
		if (currentRecord != null)
		{
			currentRecord.startTime = startTime;
			// the notes typed so far are saved with it, or refreshLayouts would clear them
			notesChanged();
			saveRecord();
		}
	}

	abstract String getTimerName();

	@Override
	protected void onChildChanged()
	{
		// Pending notes are saved first, while currentRecord still refers to the record that was
		// shown before the change.
		if (notesChanged())
		{
			saveRecord();
		}
		// Records are reloaded only when none is loaded or the loaded one belongs to another
		// child.
		if (currentRecord == null
				|| currentRecord.createdMillis != childUuidLeast
				|| currentRecord.modifiedMillis != childUuidMost)
		{
			// dismissDialog throws IllegalArgumentException for ids never shown, so each one is
			// dismissed on its own.
			dismissShownDialog(3);
			dismissShownDialog(4);
			dismissShownDialog(1);
			dismissShownDialog(2);
			currentRecord = database.getLatestEvent(childUuidLeast,
					childUuidMost, getParentUuidLeast(), getParentUuidMost(),
					true, "");
			finishedRecord = database.getLatestEvent(childUuidLeast,
					childUuidMost, getParentUuidLeast(), getParentUuidMost(),
					false, "and end!=0");
		}
		refreshTimer();
	}

	void dismissShownDialog(int id)
	{
		try
		{
			this.dismissDialog(id);
		}
		catch (IllegalArgumentException e)
		{
		}
	}

	String getNotes()
	{
		// A missing note reads as an empty string.
		return (currentRecord == null || currentRecord.note == null) ? ""
				: currentRecord.note;
	}

	boolean notesChanged()
	{
		// Copies the editor text into currentRecord.note when it differs, treating a null note as
		// empty, and reports whether it did; the change reaches the database only when the caller
		// then calls saveRecord.
		boolean changed = false;
		if (currentRecord == null)
		{
			return false;
		}
		else
		{
			String newNote = notesEdit.getText().toString();
			String existing = currentRecord.note == null ? ""
					: currentRecord.note;
			changed = !existing.equals(newNote);
		}
		if (changed)
		{
			currentRecord.note = notesEdit.getText().toString();
		}
		return changed;
	}

	void saveRecord()
	{
		if (currentRecord != null)
		{
			// Rewrites the row at rowId from currentRecord, including its times, note and weight.
			ReminderScheduler.updateEvent(currentRecord.rowId,
					currentRecord.createdMillis, currentRecord.modifiedMillis,
					currentRecord.startTime, currentRecord.endTime, null,
					this.getParentUuidLeast(), getParentUuidMost(),
					currentRecord.note, null, null, null, currentRecord.weight,
					this, database);
		}
	}

	/**
	 * Scratch calendar set to the start time before a picker dialog is created or refreshed.
	 */
	public Calendar dialogCalendar = Calendar.getInstance();

	@Override
	protected void onPause()
	{
		super.onPause();
		// The ticker stops while the activity is paused, and unsaved note edits are written.
		ticker.stop();
		if (notesChanged())
		{
			saveRecord();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (background != null)
		{
			// Frees the background bitmap's pixel memory when the activity is destroyed.
			if (background.bitmap != null)
			{
				background.bitmap.recycle();
			}
		}
	}
}
