/*
 * Edits a nursing session made of two timed entries, left and right, held together in session.
 * currentSide chooses which of the two the shared date, time and notes widgets show and edit.
 * loadEntryState builds the pair from saved state, from the launch extras for a new session, or
 * from the database when an entry id is known, and points currentSnapshot at the chosen side.
 * Tapping or focusing the inactive side's tab switches sides and redraws both the tab bar and the
 * widgets. The copies taken in captureOriginalValues let updateEntry skip the database write when
 * neither side changed.
 */
package com.bridania.baby;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import unnamed.AppUtil;
import unnamed.DateUtils2;
import unnamed.MedPair;
import unnamed.TimeEntry;

public class NurseActivity extends EntryActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {
	/**
	 * 1 selects the left entry (session.first) and 2 the right (session.second), matching the id
	 * comparison that loads an existing session.
	 */
	public int currentSide;
	private String leftLabel;
	private String rightLabel;
	/**
	 * -1 in both means no stored entry; onSaveInstanceState saves these only when neither is -1.
	 */
	long uuidLeast = -1;
	long uuidMost = -1;
	public MedPair session;
	/**
	 * Baseline copies; updateEntry compares against them and renews them after each write.
	 */
	TimeEntry leftSnapshot, rightSnapshot;
	/**
	 * The entry of currentSide; the time setters, the notes watcher and updateDisplay all go
	 * through it, so it must be reassigned whenever currentSide changes.
	 */
	public TimeEntry currentSnapshot;
	private TextView leftTimerText;
	private TextView rightTimerText;
	private TextView pausedNote;
	/**
	 * 8 dp in pixels, reapplied to each tab after its background changes.
	 */
	private int tabPadding;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notes.addTextChangedListener(this);
		titleText.setText(R.string.top_nurse);
		titleText.setTextColor(0xffffffff);
		iconImage.setImageResource(R.drawable.nursing);
		findViewById(R.id.titleBar).setBackgroundResource(R.drawable.blue_gradient);
		findViewById(R.id.title_app_name).setVisibility(View.GONE);
		leftLabel = AppUtil.capitalize(getString(R.string.left));
		rightLabel = AppUtil.capitalize(getString(R.string.right));
		tabPadding = dpToPx(getResources(), 8);
		initExtra();
		updateTimerText();
		updateDisplay();
	}

	/**
	 * Empty hook, run after the labels and padding are set and before the first timer text and
	 * display update.
	 */
	void initExtra() {}

	@Override
	protected void captureOriginalValues() {
		leftSnapshot = session.first.copy();
		rightSnapshot = session.second.copy();
	}

	@Override
	protected final void setupDateViews() {
		super.setupDateViews();
		leftTimerText = (TextView) findViewById(R.id.timerText);
		rightTimerText = (TextView) findViewById(R.id.rightTimerText);
		// A side whose start time is -1 is hidden and gets no listeners, so it cannot be selected
		// by tapping.
		if (session.first.startTime != -1) {
			leftTimerText.setOnClickListener(this);
			leftTimerText.setOnFocusChangeListener(this);
			leftTimerText.setOnTouchListener(this);
		} else {
			leftTimerText.setVisibility(View.INVISIBLE);
		}
		if (session.second.startTime != -1) {
			rightTimerText.setOnClickListener(this);
			rightTimerText.setOnFocusChangeListener(this);
			rightTimerText.setOnTouchListener(this);
		} else {
			rightTimerText.setVisibility(View.INVISIBLE);
		}
		pausedNote = (TextView) findViewById(R.id.pausedNote);
	}

	@Override
	protected TimeEntry loadEntryState(Bundle savedInstanceState, Bundle extras) {
		if (savedInstanceState != null) {
			uuidLeast = savedInstanceState.getLong("uuidLeast", -1);
			uuidMost = savedInstanceState.getLong("uuidMost", -1);
			// The pair is rebuilt from the bundle only for a new, unsaved session, with the new
			// key present and both ids -1; otherwise the lookup below reloads it.
			isNew = savedInstanceState.containsKey("new");
			currentSide = savedInstanceState.getInt("currentSide");

			if (isNew && uuidLeast == -1 && uuidMost == -1) {
				session = new MedPair();
				session.first = new TimeEntry();
				session.first.amount = 1;
				session.second = new TimeEntry();
				session.second.amount = 1;

				session.first.startTime = savedInstanceState.getLong("left.start");
				session.first.endTime = savedInstanceState.getLong("left.end");
				session.first.note = savedInstanceState.getString("left.notes");
				session.second.startTime = savedInstanceState.getLong("right.start");
				session.second.endTime = savedInstanceState.getLong("right.end");
				session.second.note = savedInstanceState.getString("right.notes");

				childUuidLeast = savedInstanceState.getLong("childUuidLeast");
				childUuidMost = savedInstanceState.getLong("childUuidMost");
				// The child's ids are carried in createdMillis and modifiedMillis of both entries,
				// and are read back from session.first when an existing session loads.
				session.first.createdMillis = childUuidLeast;
				session.first.modifiedMillis = childUuidMost;
				session.second.createdMillis = childUuidLeast;
				session.second.modifiedMillis = childUuidMost;
			}

			futureDateStart = savedInstanceState.getLong("futureDateStart", 0);
			futureDateEnd = savedInstanceState.getLong("futureDateEnd", 0);
			long l = savedInstanceState.getLong("futureDate", -1);
			if (l != -1) futureDate = new Date(l);
		} else if (extras != null) {
			uuidLeast = extras.getLong("uuidLeast", -1);
			uuidMost = extras.getLong("uuidMost", -1);
			// A fresh launch starts on the left side.
			currentSide = 1;
			isNew = extras.containsKey("new");
			if (isNew) {
				childUuidLeast = extras.getLong("childUuidLeast");
				childUuidMost = extras.getLong("childUuidMost");
				session = new MedPair();
				session.first = new TimeEntry();
				session.second = new TimeEntry();
				// All four times start at the same current moment, so both sides show a zero span
				// until edited.
				session.second.endTime = System.currentTimeMillis();
				session.second.startTime = session.second.endTime;
				session.first.amount = 2;
				session.first.endTime = session.second.startTime;
				session.first.startTime = session.first.endTime;
				session.first.amount = 1;

				session.first.createdMillis = childUuidLeast;
				session.first.modifiedMillis = childUuidMost;
				session.second.createdMillis = childUuidLeast;
				session.second.modifiedMillis = childUuidMost;
			}
		}

		// An existing entry: load the pair and pick the side the id belongs to
		if (uuidLeast != -1 || uuidMost != -1) {
			session = database.findNurseSessionFor(uuidLeast, uuidMost);
			childUuidLeast = session.first.createdMillis;
			childUuidMost = session.first.modifiedMillis;
			// The side whose ids equal the requested ones becomes current; any other match falls
			// to the right side.
			if (uuidLeast == session.first.uuidLeast && uuidMost == session.first.uuidMost) currentSide = 1;
			else currentSide = 2;
		}
		// Returns null; the loaded state lives in session and currentSnapshot instead.
		currentSnapshot = session.getEntry(currentSide);
		return null;
	}

	@Override
	public long getParentUuidLeast() {
		return 2147483644L;
	}

	@Override
	public long getParentUuidMost() {
		return 2147483640L;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Notes always go to the current side; setText in updateDisplay also fires this, writing
		// the same text back.
		currentSnapshot.note = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	void updateDisplay() {
		// Call after changing currentSide so the shared widgets and calendars match the selected
		// side.
		startCalendar.setTimeInMillis(currentSnapshot.startTime);
		endCalendar.setTimeInMillis(currentSnapshot.endTime);
		Date date = new Date(currentSnapshot.startTime);
		startDateButton.setText(getMediumDateFormat().format(date));
		startButton.setText(getTimeFormat().format(date));
		endButton.setText(getTimeFormat().format(new Date(currentSnapshot.endTime)));
		endDateText.setText(getMediumDateFormat().format(new Date(currentSnapshot.endTime)));
		notes.setText(currentSnapshot.note);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Moves are ignored so a drag neither repaints a tab nor consumes the event.
		if (action == MotionEvent.ACTION_MOVE) return false;
		// Only the inactive tab reacts: blue while pressed, gray on any other action such as
		// release or cancel. Returning false lets the click listener still run.
		if (v == leftTimerText && currentSide == 2) {
			if (action == MotionEvent.ACTION_DOWN) {
				leftTimerText.setBackgroundResource(R.drawable.tab_blue);
			} else {
				leftTimerText.setBackgroundResource(R.drawable.tab_gray);
			}
			// Padding is set again because a new background can replace the view's padding.
			leftTimerText.setPadding(tabPadding, 0, 0, 0);
		} else if (v == rightTimerText && currentSide == 1) {
			if (action == MotionEvent.ACTION_DOWN) {
				rightTimerText.setBackgroundResource(R.drawable.tab_blue);
			} else {
				rightTimerText.setBackgroundResource(R.drawable.tab_gray);
			}
			rightTimerText.setPadding(0, 0, tabPadding, 0);
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus acts like a click, so moving focus onto the inactive tab also switches
		// sides.
		if (hasFocus) onClick(v);
	}

	@Override
	public void onClick(View v) {
		// Tapping the side that is already current does nothing.
		if (v == leftTimerText && currentSide == 2) {
			currentSide = 1;
			currentSnapshot = session.getEntry(currentSide);
			// Tab bar first, then the widgets, both reading the new currentSnapshot.
			updateTimerText();
			updateDisplay();
		} else if (v == rightTimerText && currentSide == 1) {
			currentSide = 2;
			currentSnapshot = session.getEntry(currentSide);
			updateTimerText();
			updateDisplay();
		}
	}

	@Override
	int getLayoutResId() {
		return R.layout.nurse;
	}

	@Override
	public final boolean isTimedEntry() {
		return true;
	}

	@Override
	String getEntryLabel() {
		return getResources().getString(R.string.nursing);
	}

	@Override
	public final void onDataReady() {
		// Deletes both entries of the pair, not only the current side, then returns result code
		// 19.
		visible = false;
		database.deleteNurse(session, this);
		Intent intent = new Intent();
		setResult(19, intent);
		finish();
	}

	@Override
	public final long getStartTime() {
		return currentSnapshot.startTime;
	}

	@Override
	public final void setStartTime(long startTime) {
		// Writes into the current side's entry before the base class handles the value.
		currentSnapshot.startTime = startTime;
		super.setStartTime(startTime);
	}

	@Override
	public final long getEndTime() {
		return currentSnapshot.endTime;
	}

	@Override
	public final void setEndTime(long endTime) {
		currentSnapshot.endTime = endTime;
		super.setEndTime(endTime);
	}

	@Override
	protected final void updateTimerText() {
		// Elapsed time minus the paused time; reset the paused time if it exceeds the span
		long elapsed = session.first.endTime - session.first.startTime - session.first.pausedLength;
		// For example, a 10-minute span with pausedLength at 12 minutes gives -2 minutes. The pause is
		// then cleared and 10 minutes is shown. An end before the start shows 0.
		if (elapsed < 0) {
			session.first.pausedLength = 0;
			elapsed = session.first.endTime - session.first.startTime;
			if (elapsed < 0) elapsed = 0;
		}
		leftTimerText.setText(leftLabel + " " + DateUtils2.formatDuration(elapsed));
		elapsed = session.second.endTime - session.second.startTime - session.second.pausedLength;
		if (elapsed < 0) {
			session.second.pausedLength = 0;
			elapsed = session.second.endTime - session.second.startTime;
			if (elapsed < 0) elapsed = 0;
		}
		rightTimerText.setText(rightLabel + " " + DateUtils2.formatDuration(elapsed));
		// The current tab is pink and the other gray; with currentSide 2 the start label reads
		// started_right_at.
		if (currentSide == 1) {
			startTimeText.setText(R.string.started_left_at);
			leftTimerText.setBackgroundResource(R.drawable.tab_pink);
			rightTimerText.setBackgroundResource(R.drawable.tab_gray);
		} else {
			startTimeText.setText(R.string.started_right_at);
			rightTimerText.setBackgroundResource(R.drawable.tab_pink);
			leftTimerText.setBackgroundResource(R.drawable.tab_gray);
		}
		leftTimerText.setPadding(tabPadding, 0, 0, 0);
		rightTimerText.setPadding(0, 0, tabPadding, 0);
		// Checks the current side only, after any oversized pause above has been reset to 0.
		if (session.getEntry(currentSide).pausedLength > 0) pausedNote.setVisibility(View.VISIBLE);
		else pausedNote.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentSide", currentSide);
		// A new session without stored ids keeps its times and notes here; one with ids saves just
		// the ids and is reloaded from the database.
		if (uuidLeast == -1 || uuidMost == -1) {
			if (isNew) {
				outState.putLong("left.start", session.first.startTime);
				outState.putLong("left.end", session.first.endTime);
				outState.putString("left.notes", session.first.note);
				outState.putLong("right.start", session.second.startTime);
				outState.putLong("right.end", session.second.endTime);
				outState.putString("right.notes", session.second.note);
			}
		} else {
			outState.putLong("uuidLeast", uuidLeast);
			outState.putLong("uuidMost", uuidMost);
		}
	}

	@Override
	public final void insertEntry() {
		// Both sides are inserted together under this screen's fixed parent ids.
		database.insertNurseSession(session, this, getParentUuidLeast(), getParentUuidMost());
	}

	@Override
	public final void updateEntry() {
		// The child ids are written back into both entries before comparing, so they go out with
		// any update.
		session.first.createdMillis = childUuidLeast;
		session.first.modifiedMillis = childUuidMost;
		session.second.createdMillis = childUuidLeast;
		session.second.modifiedMillis = childUuidMost;
		// Writes only when either side differs from its snapshot; renewing the snapshots
		// afterwards makes a repeat call with no edits do nothing.
		if (session.first.isChangedFrom(leftSnapshot)||session.second.isChangedFrom(rightSnapshot)) {
			database.updateNurseSession(session, this);
			leftSnapshot = session.first.copy();
			rightSnapshot = session.second.copy();
		}
	}
}
