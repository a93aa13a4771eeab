/*
 * Runs a two-sided pumping timer whose state is the pumpSession pair: first is the left TimeEntry
 * and second the right, each with its own start, end, pausedAt and pausedLength values. The first
 * press of a pause button creates the session through the database. Later presses pause, resume or
 * reopen that side, stop buttons close one side, and the end button closes both and opens
 * PumpActivity on the saved entry. Every change goes to the database through saveRecord;
 * refreshTimer redraws both sides from the entries, and onTick, driven by the shared ticker,
 * advances elapsed text or blinks a paused side. The tabs set currentSide, which picks the entry
 * the notes field reads and writes, so notes are flushed before currentSide changes.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;

import unnamed.AppUtil;
import unnamed.DateUtils2;
import unnamed.MedPair;
import unnamed.NoOpPumpDialogListener;
import unnamed.PumpTimerAddListener;
import unnamed.PumpTimerDialogListener;
import unnamed.TimeEntry;
import unnamed.UnitConverter;

/**
 * This activity has both left and right timers. The user may switch back
 * and forth, pausing/resuming either timer as needed.
 */
public class PumpTimerActivity extends TimerActivity
		implements OnClickListener, OnFocusChangeListener, OnTouchListener {

	/**
	 * Side currently shown: 0 none, 1 left, 2 right
	 */
	private int currentSide = 0;
	
	/**
	 * Current active pump session for both sides, or null if none is
	 * running. Saved on change.
	 */
	public MedPair pumpSession;
	
	private TextView leftTimerText;
	private TextView rightTimerText;
	
	private ImageButton leftPause;
	private ImageButton leftStop;
	private ImageButton rightPause;
	private ImageButton rightStop;
	
	private TextView leftTab;
	private TextView rightTab;
	
	private Button endButton;
	
	/**
	 * Pixel size of padding for the tabs
	 */
	private int tabPadding;
	
	// Per-instance variables
	private long lastLeftStart = 0;
	private long lastRightStart = 0;
	private boolean leftBlinkOn = true;
	private boolean rightBlinkOn = true;
	private boolean timerRunning = false;
	
	@Override
	public final long getParentUuidLeast() {
		return 2147483612L;
	}
	
	@Override
	public final long getParentUuidMost() {
		return 2147483612L;
	}

	@Override
	final int getEntryType() {
		return 8;
	}

	@Override
	final String getTimerName() {
		return this.getString(R.string.top_pump).toLowerCase();
	}

	@Override
	final String getLastSummary() {
		// The summary covers both sides: it takes the earliest start and latest end across
		// finishedRecord and its partnerEntry, where -1 means the partner has no time. Example:
		// record 10:00–10:15 with partner 10:05–10:20 gives 10:00–10:20 and a 20-minute duration.
		long startTime = finishedRecord.startTime;
		if ((finishedRecord.partnerEntry != null)
				&& (finishedRecord.partnerEntry.startTime != -1)
				&& (finishedRecord.partnerEntry.startTime < startTime)) {
			startTime = finishedRecord.partnerEntry.startTime;
		}
		
		long endTime = finishedRecord.endTime;
		if ((finishedRecord.partnerEntry != null)
				&& (finishedRecord.partnerEntry.endTime != -1)
				&& (finishedRecord.partnerEntry.endTime > endTime)) {
			endTime = finishedRecord.partnerEntry.endTime;
		}
		
		/*
		 * use record start time if preference is set to start, otherwise use
		 * end time
		 */
		String pref = defaultPrefs.getString("pumpingTime", "0");
		// The "pumpingTime" preference defaults to "0" when unset, which measures the "ago" text
		// from the start; any other value measures it from the end.
		long showTime =
			"0".equals(pref)
			? startTime
			: endTime;
		
		String amounts = "";
		
		// A side adds an amount only when its entry exists and has time recorded; an unused side
		// keeps startTime equal to endTime.
		if ((finishedRecord.linkedTimer.first != null)
				&& (finishedRecord.linkedTimer.first.startTime != finishedRecord.linkedTimer.first.endTime)) {
			float value = finishedRecord.linkedTimer.first.weight;
			// With UNIT_METRIC the amount goes through ouncesToMlSnapped and is labelled ml; any
			// other amount type is labelled oz.
			if (this.getAmountType() == UnitConverter.UNIT_METRIC) {
				value = UnitConverter.ouncesToMlSnapped(value, false);
			}
			amounts = AppUtil.capitalize(this.getString(R.string.left)) + ": " +
				oneDecimalFormat.format(value);
			if (this.getAmountType() == UnitConverter.UNIT_METRIC) {
				amounts += " ml";
			} else {
				amounts += " oz";
			}
		}
		
		if ((finishedRecord.linkedTimer.second != null)
				&& (finishedRecord.linkedTimer.second.startTime != finishedRecord.linkedTimer.second.endTime)) {
			// The separator goes in only when the left amount was already written, so a right-only
			// record reads "Right: 2.0 oz" with no leading comma.
			if (!amounts.equals("")) {
				amounts += ", ";
			}
			
			float value = finishedRecord.linkedTimer.second.weight;
			if (this.getAmountType() == UnitConverter.UNIT_METRIC) {
				value = UnitConverter.ouncesToMlSnapped(value, false);
			}
			amounts += AppUtil.capitalize(this.getString(R.string.right)) + ": " +
				oneDecimalFormat.format(value);
			if (this.getAmountType() == UnitConverter.UNIT_METRIC) {
				amounts += " ml";
			} else {
				amounts += " oz";
			}
		}
		// The text has three lines: how long ago, the amounts (empty when neither side qualifies),
		// then the date, start and end times and the hours-and-minutes span.
		return getString(R.string.lastPumpText,
				DateUtils2.formatDurationText(
						getResources(), System.currentTimeMillis() - showTime))
				+ "\n" +
				amounts + "\n" +
				getMediumDateFormat().format(new Date(startTime)) + " " +
				getTimeFormat().format(startTime).toLowerCase() + " - " +
				getTimeFormat().format(endTime).toLowerCase() + " (" +
				DateUtils2.formatHoursMinutes(endTime - startTime) + ")";
	}

	@Override
	public final void refreshTimerViews() {
		/* should never be called */
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// Id 3 builds a dismiss-only alert from the future-date title and text; every other id is
		// left to the superclass.
		switch (id) {
		case 3:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.future_date_title)
				.setMessage(R.string.future_date_text)
				.setNeutralButton(R.string.dismiss,
						new NoOpPumpDialogListener())
				.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		nightMode = false;
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
        // A restored bundle takes precedence over intent extras. An "id" extra loads the child
        // uuid and side from that event row instead.
        if (savedInstanceState != null)
        {
        	currentSide = savedInstanceState.getInt("currentSide");
        } else if (extras != null)
        {
        	long recordId = extras.getLong("id", -1);
        	if (recordId != -1) {
        		Cursor cursor = database.getEventCursor(recordId);
        		// An unknown event id closes the cursor, shows a toast and returns before any
        		// views are wired.
        		if (cursor.getCount() == 0) {
        			cursor.close();
        			Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG)
        				.show();
        			this.finish();
        			return;
        		}
        		
        		// Columns 3 and 4 give the child uuid and column 5 the side (1 left, 2 right).
        		childUuidLeast = cursor.getLong(3);
        		childUuidMost = cursor.getLong(4);
        		currentSide = cursor.getInt(5);
        		cursor.close();
        	}
        }

        // Scans the cursor's uuid pairs in columns 1 and 2 for the one whose halves both equal
        // 9223372036854775806L; if no row matches, AddMom is started and this activity finishes.
        Cursor c = this.getCursor();
        int count = this.getCursorCount();
        
        boolean found = false;
        c.moveToFirst();
        for (int i=0; i < count; i++)
        {
        	// Each row overwrites the child uuid, so after the loop it holds either the matching
        	// row or the last row read.
        	childUuidLeast = c.getLong(1);
        	childUuidMost = c.getLong(2);
        	if ((childUuidLeast == 9223372036854775806L) 
        			&& (childUuidMost == 9223372036854775806L))
        	{
        		found = true;
        		break;
        	}
        	c.moveToNext();
        }
        
        if (!found)
        {
    		Intent i = new Intent(this, AddMom.class);
        	startActivity(i);
        	this.finish();
        }
        
        selectCurrentChild();
        // Both listeners receive this activity so they can act on its session.
        addButton.setOnClickListener(new PumpTimerAddListener(this));
        cancelNapButton.setOnClickListener(new PumpTimerDialogListener(this));
		
		// With no titleBig from the superclass the view with id screen is used; otherwise the
		// title bar gets the blue gradient and the pump icon.
		if (titleBig == null) {
			titleBig = (TextView) findViewById(R.id.screen);
		} else {
			findViewById(R.id.titleBar).setBackgroundResource(R.drawable.blue_gradient);
			((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.pump);
		}
		
		titleBig.setText(R.string.top_pump);
		titleBig.setTextColor(0xffffffff);
		
		findViewById(R.id.title_app_name).setVisibility(View.GONE);
		
        leftPause = (ImageButton) findViewById(R.id.leftPause);
        leftPause.setOnClickListener(this);
        leftStop = (ImageButton) findViewById(R.id.leftStop);
        leftStop.setOnClickListener(this);
        rightPause = (ImageButton) findViewById(R.id.rightPause);
        rightPause.setOnClickListener(this);
        rightStop = (ImageButton) findViewById(R.id.rightStop);
        rightStop.setOnClickListener(this);
                
        // The left side reuses the superclass's timerText view; only the right side has its own
        // view.
        leftTimerText = this.timerText;
        rightTimerText = (TextView) findViewById(R.id.rightTimerText);
        
        leftTab = (TextView) findViewById(R.id.leftTab);
        leftTab.setText(AppUtil.capitalize(this.getString(R.string.left)));
        leftTab.setOnClickListener(this);
        leftTab.setOnFocusChangeListener(this);
        leftTab.setOnTouchListener(this);
        rightTab = (TextView) findViewById(R.id.rightTab);
        rightTab.setText(AppUtil.capitalize(this.getString(R.string.right)));
        rightTab.setOnClickListener(this);
        rightTab.setOnFocusChangeListener(this);
        rightTab.setOnTouchListener(this);
        
        endButton = (Button) findViewById(R.id.endButton);
        endButton.setOnClickListener(this);
        
    	// scale padding for tabs to the current display density
        tabPadding = dpToPx(getResources(), 8);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only the shown side is saved here; pumpSession is reloaded from the database in
		// onChildChanged whenever it is null.
		outState.putInt("currentSide", currentSide);
	}
	
	@Override
	public void onClick(View v) {
		// The end button and the tabs fall through to the code after the if chain, but they are
		// neither pause nor stop buttons, so neither branch there runs. Any other unknown view
		// returns early.
		boolean isStop = false;
		int side = 0;
		
		if (v == endButton) {
			// With no session the end button does nothing.
			if (pumpSession != null) {
				pumpSession.flag = false;

				// The note is written to the shown side's entry before both sides are closed, so
				// it is stored by the saveRecord call below.
				TimeEntry pr = pumpSession.getEntry(currentSide);
				pr.note = notesEdit.getText().toString();
				
				// end sessions for both sides
				if (pumpSession.first.endTime == 0) {
					pumpSession.first.endTime = System.currentTimeMillis();
					// An open side is closed now, and an ongoing pause is folded into pausedLength
					// so the duration excludes it. Example: paused at 100000 and ended at 160000
					// adds 60000.
					if (pumpSession.first.pausedAt != -1) {
						pumpSession.first.pausedLength +=
							(System.currentTimeMillis() -
									pumpSession.first.pausedAt);
						pumpSession.first.pausedAt = -1;
					}
				}
				
				if (pumpSession.second.endTime == 0) {
					pumpSession.second.endTime = System.currentTimeMillis();
					if (pumpSession.second.pausedAt != -1) {
						pumpSession.second.pausedLength +=
							(System.currentTimeMillis() -
									pumpSession.second.pausedAt);
						pumpSession.second.pausedAt = -1;
					}
				}
				
				this.saveRecord();

				// PumpActivity is opened on the shown side's entry by its uuid; the session fields
				// are cleared afterwards so the next pause press starts a fresh session.
				Intent i = new Intent(this, PumpActivity.class);
				i.setAction(Intent.ACTION_VIEW);
				i.putExtra("uuidLeast", pr.uuidLeast);
				i.putExtra("uuidMost", pr.uuidMost);
				startActivityForResult(i, 0);

				timerRunning = false;
				currentRecord = null;
				pumpSession = null;
			}
		} else if (v == leftTab) {
			// A tab acts only when the other side is shown, so clicking the current tab, or any
			// tab while currentSide is 0, changes nothing. Notes are flushed first because
			// notesChanged writes into the entry of the side that is about to be left.
			if (currentSide == 2) {
				if (notesChanged()) {
					this.saveRecord();
				}

				currentSide = 1;
				leftTab.setBackgroundResource(R.drawable.tab_pink);
				leftTab.setPadding(tabPadding, 0, 0, 0);

				rightTab.setBackgroundResource(R.drawable.tab_gray);
				rightTab.setPadding(0, 0, tabPadding, 0);
				
				refreshLayouts();
			}
		} else if (v == rightTab) {
			if (currentSide == 1) {
				if (notesChanged()) {
					this.saveRecord();
				}

				currentSide = 2;
				leftTab.setBackgroundResource(R.drawable.tab_gray);
				leftTab.setPadding(tabPadding, 0, 0, 0);

				rightTab.setBackgroundResource(R.drawable.tab_pink);
				rightTab.setPadding(0, 0, tabPadding, 0);

				refreshLayouts();
			}
		} else if ((v != leftPause) && (v != leftStop)
				&& (v != rightPause) && (v != rightStop))
			{
			return;
		}
		
		// Left buttons map to side 1 and everything else that reaches here, which is only the
		// right buttons, to side 2.
		side = (v == leftStop || v == leftPause) ?
			1
			: 2;
		
		isStop = (v == leftStop || v == rightStop);
		// A stop press only acts while a session runs. It closes that side alone, folding any
		// ongoing pause into pausedLength, and leaves the other side running.
		if (timerRunning && isStop) {
			TimeEntry pr = pumpSession.getEntry(side);
			pr.endTime = System.currentTimeMillis();
			if (pr.pausedAt != -1) {
				pr.pausedLength += System.currentTimeMillis() - pr.pausedAt;
				pr.pausedAt = -1;
			}
			this.saveRecord();
			this.showAnimation = false;
			refreshTimer();
		} else if ((v == leftPause) || (v == rightPause))
		{
			ImageButton b = (ImageButton) v;
			// showAnimation is true only when this press creates the session.
			this.showAnimation = !timerRunning;
			// The first pause press creates the session in the database for this side and child.
			if (!timerRunning) {
				timerRunning = true;
				pumpSession =
					database.startNurseWithTypes(
							side,
							childUuidLeast, childUuidMost,
							0, this,
							2147483612L,
							2147483612L);
			}

			TimeEntry pr = pumpSession.getEntry(side);
			
			// A side that already has time has three cases. Running means pause: play icon, and
			// the 500 ms tick drives onTick's blink. Paused means resume: pause icon, 1000 ms
			// tick. Stopped means reopen, counting the gap since the stop as paused time. Example:
			// stopped at 200000 and reopened at 260000 adds 60000 to pausedLength.
			if (pr.startTime != 0 && pr.startTime != pr.endTime) {
				if (pr.endTime == 0 && pr.pausedAt == -1) {
					pr.pausedAt = System.currentTimeMillis();
					b.setImageResource(R.drawable.play);
					ticker.interval = 500L;
				} else if (pr.endTime == 0 && pr.pausedAt != -1) {
					pr.pausedLength += (System.currentTimeMillis() - pr.pausedAt);
					pr.pausedAt = -1;
					b.setImageResource(R.drawable.pause);
					ticker.interval = 1000L;
				} else if (pr.endTime != 0 && pr.startTime != pr.endTime) {
					pr.pausedLength += (System.currentTimeMillis() - pr.endTime);
					pr.endTime = 0;
					if (!ticker.running) {
						ticker.addListener(this);
						ticker.start();
					}
				}
			} else {
				// start this new record
				if (notesChanged()) {
					this.saveRecord();
				}
				
				currentSide = side;
				pr.startTime = System.currentTimeMillis();
				pr.endTime = 0;
				// The entry receives the child uuid halves, as onChildChanged does for both
				// entries of a loaded session.
				pr.createdMillis = childUuidLeast;
				pr.modifiedMillis = childUuidMost;
				if (!ticker.running) {
					ticker.addListener(this);
					ticker.start();
				}
			}
			
			// Every pause-button branch ends by saving and redrawing both sides.
			saveRecord();
			refreshTimer();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Gaining focus counts as a click, so moving focus onto a tab switches sides like a tap.
		if (hasFocus)
			onClick(v);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Touch handling only gives visual feedback: pressing the inactive tab turns it blue and
		// any other non-move action turns it gray. Returning false lets the click still be
		// delivered. Padding is reapplied because setBackgroundResource replaces it with the
		// drawable's padding.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_MOVE)
			return false;

		if ((v == leftTab) && (currentSide == 2))
		{
			if (action == MotionEvent.ACTION_DOWN)
				leftTab.setBackgroundResource(R.drawable.tab_blue);
			else
				leftTab.setBackgroundResource(R.drawable.tab_gray);
			leftTab.setPadding(tabPadding, 0, 0, 0);
		} else if ((v == rightTab) && (currentSide == 1))
		{
			if (action == MotionEvent.ACTION_DOWN)
				rightTab.setBackgroundResource(R.drawable.tab_blue);
			else
				rightTab.setBackgroundResource(R.drawable.tab_gray);
			rightTab.setPadding(0, 0, tabPadding, 0);
		}
		return false;
	}

	@Override
	final boolean notesChanged() {
		boolean retval = false;
		// With no session or no shown side there is nothing to compare. A changed note is copied
		// into the entry here, so the caller's saveRecord persists it.
		if (pumpSession == null) {
			return retval;
		} else {
			if (currentSide == 0) {
				return retval;
			}
		}
		
		String notes = notesEdit.getText().toString();
		
		TimeEntry pr = pumpSession.getEntry(currentSide);
		String originalNotes = (pr.note == null ? "" : pr.note);
		
		retval = !originalNotes.equals(notes);
		// this will be saved later
		if (retval) {
			pumpSession.getEntry(currentSide).note = notes;
		}
		return retval;
	}
	
	@Override
	final void saveRecord() {
		// Does nothing until a session exists; the whole pair is written in one update.
		if (pumpSession != null) {
			database.updateNurseSession(pumpSession, this);
		}
	}

	@Override
	public final void cancelRecord() {
		// Deletes both sides, reloads the last finished record for the summary and resets the
		// timer display to idle.
		database.deleteNurse(pumpSession, this);
		pumpSession = null;
		finishedRecord =
			database.getLastFinishedRecord(
					childUuidLeast,
					childUuidMost,
					2147483612L,
					2147483612L);
		timerRunning = false;
		notesEdit.setText("");
		
		refreshTimer();
	}

	@Override
	final String getNotes() {
		// Side 1 reads the left note; any other value, including 0, reads the right one.
		if (pumpSession == null) {
			return "";
		} else {
			return
				(this.currentSide == 1
					? pumpSession.first.note
					: pumpSession.second.note);
		}
	}

	@Override
	protected final void onChildChanged() {
		// The database is consulted only when no session is in memory. With no side chosen yet,
		// the left side is shown while it is open; otherwise the right side is shown if it is open
		// or the left was never used, and the left side in all other cases. Example: left closed
		// after 10 minutes and right open gives side 2.
		if (pumpSession == null) {
			pumpSession =
				database.getRunningNurseSession(childUuidLeast, childUuidMost,
						2147483612L,
						2147483612L);
			if (pumpSession == null) {
				timerRunning = false;
			} else {
				timerRunning = true;
				
				pumpSession.first.createdMillis = childUuidLeast;
				pumpSession.first.modifiedMillis = childUuidMost;
				pumpSession.second.createdMillis = childUuidLeast;
				pumpSession.second.modifiedMillis = childUuidMost;
				
				if (this.currentSide == 0) {
					if (pumpSession.first.endTime == 0) {
						currentSide = 1;
					} else if ((pumpSession.second.endTime == 0)
							|| (pumpSession.first.startTime == pumpSession.first.endTime))
					{
						currentSide = 2;
					} else {
						currentSide = 1;
					}
				}
			}
			
			finishedRecord = database.getLastFinishedRecord(
					childUuidLeast, childUuidMost,
					2147483612L,
					2147483612L);
		}
		
		refreshTimer();
		
		// The ticker runs while either side is open and stops otherwise.
		if ((pumpSession != null)
				&& ((pumpSession.first.endTime == 0)
						|| (pumpSession.second.endTime == 0)))
		{
			ticker.addListener(this);
			ticker.start();
		} else {
			ticker.stop();
		}
	}

	@Override
	public final void refreshTimer() {
		if (this.timerRunning) {
			if (pumpSession.second.startTime != pumpSession.second.endTime) {
				// Elapsed = (end, or now while open) - start - pausedLength - any ongoing pause.
				// Example: start 0, now 600000, pausedLength 120000, pause since 540000 gives 420000
				// ms.
				String text =
					DateUtils2.formatDuration((pumpSession.second.endTime == 0
								? System.currentTimeMillis()
								: pumpSession.second.endTime)
						- pumpSession.second.startTime
						- pumpSession.second.pausedLength
						- (pumpSession.second.pausedAt == -1
							? 0
							: (System.currentTimeMillis()
									- pumpSession.second.pausedAt)));
				rightTimerText.setText(text);
				// The pause icon shows only while the side runs unpaused and open; otherwise play.
				// Stop is enabled only while the side is open.
				if ((pumpSession.second.pausedAt == -1) && (pumpSession.second.endTime == 0)) {
					rightPause.setImageResource(R.drawable.pause);
				} else {
					rightPause.setImageResource(R.drawable.play);
				}
				rightStop.setEnabled(pumpSession.second.endTime == 0);
			} else {
				rightTimerText.setText("0:00");
				rightStop.setEnabled(false);
			}
			rightTimerText.setVisibility(View.VISIBLE);
			
			if (pumpSession.first.startTime != pumpSession.first.endTime) {
				String text =
					DateUtils2.formatDuration(
							(pumpSession.first.endTime == 0
								? System.currentTimeMillis()
								: pumpSession.first.endTime)
							- pumpSession.first.startTime
							- pumpSession.first.pausedLength
							- (pumpSession.first.pausedAt == -1
								? 0
								: (System.currentTimeMillis()
											- pumpSession.first.pausedAt)));
				leftTimerText.setText(text);
				if ((pumpSession.first.pausedAt == -1) && (pumpSession.first.endTime == 0)) {
					leftPause.setImageResource(R.drawable.pause);
				} else {
					leftPause.setImageResource(R.drawable.play);
				}
				leftStop.setEnabled(pumpSession.first.endTime == 0);
			} else {
				leftTimerText.setText("0:00");
				leftStop.setEnabled(false);
			}
			leftTimerText.setVisibility(View.VISIBLE);

			// While running, the notes area and end button are visible and the screen is kept on.
			this.updateActiveLayout(true);

			this.keepScreenOn();
		} else {
			leftPause.setImageResource(R.drawable.play);
			leftPause.setEnabled(true);
			leftStop.setEnabled(false);
			rightPause.setImageResource(R.drawable.play);
			rightPause.setEnabled(true);
			rightStop.setEnabled(false);
			leftTimerText.setText("0:00");
			rightTimerText.setText("0:00");
			leftTimerText.setVisibility(View.VISIBLE);
			rightTimerText.setVisibility(View.VISIBLE);

			this.updateActiveLayout(false);
			
			this.releaseScreenOn();
		}
	}
	
	@Override
	final void updateActiveLayout(boolean showNotes) {
		super.updateActiveLayout(showNotes);
		
		// INVISIBLE rather than GONE keeps the button's space in the layout when it is hidden.
		endButton.setVisibility(showNotes ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	final void refreshLayouts() {
		super.refreshLayouts();
		
		if (timerRunning) {
			frame.setBackgroundDrawable(null);
			
			// hide either tab if nothing has been recorded on that side yet
			boolean leftRunning = pumpSession.first.startTime != pumpSession.first.endTime;
			boolean rightRunning = pumpSession.second.startTime != pumpSession.second.endTime;
			
			leftTab.setVisibility(leftRunning ? View.VISIBLE : View.INVISIBLE);
			rightTab.setVisibility(rightRunning ? View.VISIBLE : View.INVISIBLE);
			
			// The shown side's tab is pink and the other gray; side 0 counts as right here.
			if (currentSide == 1) {
				leftTab.setBackgroundResource(R.drawable.tab_pink);
				rightTab.setBackgroundResource(R.drawable.tab_gray);
			} else {
				leftTab.setBackgroundResource(R.drawable.tab_gray);
				rightTab.setBackgroundResource(R.drawable.tab_pink);
			}
			
			leftTab.setPadding(tabPadding, 0, 0, 0);
			rightTab.setPadding(0, 0, tabPadding, 0);
		} else {
			// With no session the frame gets a gray mask, the landscape one when the display is
			// wider than it is tall.
			final Display display = getWindowManager().getDefaultDisplay();
			if (display.getWidth() > display.getHeight()) {
				frame.setBackgroundResource(R.drawable.gray_mask_land);
			} else {
				frame.setBackgroundResource(R.drawable.gray_mask4);
			}
		}
	}
	
	@Override
	public final void onTick(long currentTime) {
		// A side updates while open, and once more after it closes if its start differs from the
		// last one drawn, for example after a new session. A running side shows elapsed time from
		// the ticker's currentTime; a paused side keeps its text and toggles visibility each tick
		// so it blinks.
		if (this.timerRunning) {
			if ((pumpSession.first.startTime != pumpSession.first.endTime)
					&& ((pumpSession.first.endTime == 0)
							|| (this.lastLeftStart != pumpSession.first.startTime)))
			{
				lastLeftStart = pumpSession.first.startTime;
				if (pumpSession.first.pausedAt == -1) {
					String text = DateUtils2.formatDuration(
							(pumpSession.first.endTime == 0
								? currentTime
								: pumpSession.first.endTime)
							- pumpSession.first.startTime
							- pumpSession.first.pausedLength);
					
					leftTimerText.setVisibility(View.VISIBLE);
					leftTimerText.setText(text);
				} else {
					leftBlinkOn = !leftBlinkOn;
					leftTimerText.setVisibility(
							leftBlinkOn
								? View.INVISIBLE
								: View.VISIBLE);
				}
			}

			if ((pumpSession.second.startTime != pumpSession.second.endTime)
					&& ((pumpSession.second.endTime == 0)
							|| (this.lastRightStart != pumpSession.second.startTime)))
			{
				lastRightStart = pumpSession.second.startTime;
				if (pumpSession.second.pausedAt == -1) {
					String text = DateUtils2.formatDuration(
							(pumpSession.second.endTime == 0
								? currentTime
								: pumpSession.second.endTime)
							- pumpSession.second.startTime
							- pumpSession.second.pausedLength);

					rightTimerText.setVisibility(View.VISIBLE);
					rightTimerText.setText(text);
				} else {
					rightBlinkOn = !rightBlinkOn;
					rightTimerText.setVisibility(
							rightBlinkOn
								? View.INVISIBLE
								: View.VISIBLE);
				}
			}
		}
	}

	@Override
	final int getLayoutResId() {
		return R.layout.pump_timer;
	}

	@Override
	public final long getStartTime() {
		// -1 means no session; side 1 gives the left start and any other value the right.
		return (pumpSession == null)
				? -1
				: (this.currentSide == 1
						? pumpSession.first.startTime
						: pumpSession.second.startTime);
	}
	
	@Override
	final boolean isRunning() {
		return this.timerRunning;
	}

	@Override
	public final void setStartTime(long time) {
		// Needs a running session; it edits the shown side's entry.
		TimeEntry pr = pumpSession.getEntry(currentSide);
		pr.startTime = time;
		long duration =
			System.currentTimeMillis() - pr.startTime - pr.pausedLength -
			(pr.pausedAt != -1
				? System.currentTimeMillis() - pr.pausedAt
				: 0);
		// Moving the start later can make elapsed time negative. Example: start moved to now with
		// pausedLength 60000 gives -60000. Then pausedLength is cleared and any open pause restarts
		// now.
		if (duration < 0) {
			// clear out paused time, and reset the current resume time so it
			// doesn't go below zero
			pr.pausedLength = 0;
			if (pr.pausedAt != -1) {
				pr.pausedAt = System.currentTimeMillis();
			}
			
			// The display is redrawn here only when the pause values were reset; the notes are
			// always copied in and the session saved.
			refreshTimer();
		}
		pumpSession.getEntry(currentSide).note =
			notesEdit.getText().toString();
		this.saveRecord();
	}
}
