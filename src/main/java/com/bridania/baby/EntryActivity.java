/*
 * Shared editing screen for one logged entry. onCreate loads the entry from saved instance state,
 * the launching intent or the database, fills the date, time, child and notes views, and then
 * snapshots the starting values. The date and time pickers write into startCalendar and
 * endCalendar, and updateTimesFromPicker copies those back into startTime, endTime and the button
 * labels. Existing entries are written back in onPause, but only when hasUnsavedChanges finds a
 * difference from the snapshot; new entries are written by insertEntry. Subclasses supply the
 * layout and parent ids, and say whether the entry is timed, which turns the end-time views and
 * the start/end defaults on or off.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.baby.util.BubbleBackgroundView;

import java.util.Calendar;
import java.util.Date;

import unnamed.ReminderScheduler;
import unnamed.EventRow;
import unnamed.ChildRowAdapter;
import unnamed.TimeEntry;
import unnamed.ChildSpinnerListener;
import unnamed.TimeSetListener;
import unnamed.NeutralClickListener;
import unnamed.RevertTimesListener;
import unnamed.ShiftTwelveHoursListener;
import unnamed.SaveAndFinishListener;
import unnamed.CancelListener;
import unnamed.DeleteClickListener2;
import unnamed.StartDateClickListener;
import unnamed.StartTimeClickListener;
import unnamed.EndTimeClickListener;
import unnamed.StartDateSetListener;
import unnamed.EndTimeSetListener;
import unnamed.DateUtils2;
import unnamed.UnitConverter;

/**
 * Base screen for editing one entry. Subclasses supply the layout, the parent ids and whether the
 * entry has an end time (isTimedEntry). An entry is either new (isNew, entryId -1) or an
 * existing row loaded by entryId.
 */
public abstract class EntryActivity extends MyActivity {

    /**
     * Set when the saved state or intent has a "new" key. It swaps Delete for Cancel and stops
     * onPause from writing the entry.
     */
    public boolean isNew = false;
    protected BubbleBackgroundView bubbleBackground = null;
    public long startTime;
    protected EditText notes;
    protected ImageView iconImage;
    private Button saveButton;
    public long childUuidLeast;
    public long childUuidMost;
    /**
     * Cleared by onDataReady just before finishing, so the onPause that follows does not write the
     * entry back. onStart and onResume set it again.
     */
    public boolean visible = true;
    protected TextView titleText;
    protected TextView startTimeText;
    /**
     * -1 means there is no database row. Any other value makes loadEntryState read the row through
     * getEventCursor.
     */
    protected long entryId = -1L;
    /**
     * Boxed, so it can be null; getEndTime turns null into 0. An untimed entry keeps 0 until
     * syncEndTime copies startTime into it.
     */
    protected Long endTime;
    private TextView timerText;
    protected String notes2;
    /**
     * These futureDate fields are only carried through onSaveInstanceState and the restore in
     * loadEntryState. futureDate supplies the date and time shown by dialog 4.
     */
    public long futureDateStart;
    public long futureDateEnd;
    public boolean futureDateSync;
    public Date futureDate;
    /**
     * Snapshot taken by captureOriginalValues after onCreate has loaded the entry.
     * hasUnsavedChanges compares the live fields against these.
     */
    private long originalStartTime;
    private long originalEndTime;
    private long originalChildUuidLeast;
    private long originalChildUuidMost;
    private String originalNotes;
    private Float originalAmount;
    private String originalExtras;
    private Integer originalStatus;
    public Float amount = 0f;
    public int entryType;
    public Integer status = 0;
    protected TextView endDateText;
    protected Button endButton;
    protected Button startDateButton;
    protected Button startButton;
    /**
     * Stays true when a previous entry supplied the defaults. It becomes false only when no such
     * entry exists and the built-in defaults are used.
     */
    protected boolean ignoreDefaults = true;
    protected String extras;
    private Spinner childSpinner;
    public ChildRowAdapter childAdapter;
    /**
     * Working copies edited by the pickers; updateTimesFromPicker copies them into startTime and
     * endTime.
     */
    public Calendar startCalendar;
    public Calendar endCalendar;
    /**
     * Length of a new timed entry in milliseconds; startTime is set this far before endTime.
     */
    public long duration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        entryType = getAmountType();
        Bundle bundle = getIntent().getExtras();
        // This must run before setupDateViews, because the views are filled from the startTime and
        // endTime it sets.
        loadEntryState(savedInstanceState, bundle);
        setupDateViews();

        // With several children the spinner picks which one the entry is for;
        // otherwise the only child is used
        childSpinner = (Spinner) findViewById(R.id.childSpinner);
        if (getCursorCount() > 1) {
            getResources().getColor(R.color.black);
            // Set up the child spinner
            childAdapter = new ChildRowAdapter(getCursor(), this,
                    25, true, false, "0".equals(preferences.getString("age", "0")));
            childSpinner.setAdapter(childAdapter);
            // What to do when the user selects a child
            childSpinner.setOnItemSelectedListener(new ChildSpinnerListener(this));
            // Preselect the entry's child
            int position = childAdapter.findPosition(childUuidLeast, childUuidMost);
            // findPosition returns -1 when the entry's child is not in the adapter. In that case
            // the spinner keeps its default row.
            if (position != -1) {
                childSpinner.setSelection(position);
            }
        } else {
            // Only one child, so the spinner is hidden
            childSpinner.setVisibility(View.GONE);
        }
        notes = (EditText) findViewById(R.id.notes);
        // notes2 holds text restored from saved state or read from the database. It stays null for
        // a fresh entry.
        if (notes2 != null) {
            notes.setText(notes2);
        }
        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(new SaveAndFinishListener(this));
        titleText = (TextView) findViewById(R.id.title_big);

        iconImage = (ImageView) findViewById(R.id.icon_big);

        Button deleteButton = (Button) findViewById(R.id.delete);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        // A new entry has no row yet, so the button cancels instead of deleting.
        if (isNew) {
            deleteButton.setText(R.string.cancel);
            deleteButton.setOnClickListener(new CancelListener(this));
        } else {
            deleteButton.setOnClickListener(new DeleteClickListener2(this));
        }
        // Only some layouts include the bubble background. onDestroy recycles its bitmap when it
        // is present.
        View temp = findViewById(R.id.background);
        if (temp != null) {
            bubbleBackground = (BubbleBackgroundView) temp;
        }
        // This runs last, so the snapshot holds the loaded values rather than anything the user
        // edits afterwards.
        captureOriginalValues();
    }

    /**
     * Copies the current entry fields into the original* fields. Null notes and extras become ""
     * so that hasUnsavedChanges can call equals on them.
     */
    protected void captureOriginalValues() {
        originalChildUuidLeast = childUuidLeast;
        originalChildUuidMost = childUuidMost;
        originalEndTime = endTime;
        originalStartTime = startTime;
        originalNotes = notes2;
        if (amount == null) {
            // Prevent NPEs
            originalAmount = null;
        } else {
            originalAmount = amount.floatValue();
        }
        // Prevent NPEs
        if (originalNotes == null) {
            originalNotes = "";
        }

        originalExtras = extras;
        if (originalExtras == null) {
            // Prevent NPEs
            originalExtras = "";
        }
        // intValue unboxes status, so status has to be non-null at this point.
        originalStatus = status.intValue();
    }

    /**
     * Reads the entry from saved instance state after a restart, otherwise from the launching
     * intent, and then from the database row whenever entryId is set. Returns the previous
     * matching entry used for defaults, or null when none was looked up, none was found, or the
     * row was missing.
     */
    protected TimeEntry loadEntryState(Bundle savedInstanceState, Bundle bundle) {
        TimeEntry te = null;
        // If we were already running, don't overwrite the user's current changes
        if (savedInstanceState != null) {
            // Restore the state of the entry that was in progress
            entryId = savedInstanceState.getLong("id", -1L);
            // Only a new entry without an id restores its fields here; an entry with an id reloads
            // them from the database below.
            isNew = savedInstanceState.containsKey("new");
            if (isNew) {
                if (entryId == -1L) {
                    startTime = savedInstanceState.getLong("start");
                    // The "end" key is left out when endTime was null, so 0 is the fallback.
                    endTime = savedInstanceState.getLong("end", 0L);
                    childUuidLeast = savedInstanceState.getLong("childUuidLeast");
                    childUuidMost = savedInstanceState.getLong("childUuidMost");
                    notes2 = savedInstanceState.getString("notes");
                    amount = savedInstanceState.getFloat("amount", 0f);
                    extras = savedInstanceState.getString("extra");
                    status = savedInstanceState.getInt("doseType", 0);
                }
            }
            // The futureDate fields are restored for both new and existing entries.
            futureDateStart = savedInstanceState.getLong("futureDateStart", 0);
            futureDateEnd = savedInstanceState.getLong("futureDateEnd", 0);
            long fd = savedInstanceState.getLong("futureDate", -1L);
            if (fd != -1L) {
                futureDate = new Date(fd);
            }
            futureDateSync = savedInstanceState.getBoolean("futureDateSync", false);
        } else if (bundle != null) {
            entryId = bundle.getLong("id", -1L);
            isNew = bundle.containsKey("new");
            if (isNew) {
                childUuidLeast = bundle.getLong("childUuidLeast");
                childUuidMost = bundle.getLong("childUuidMost");
                long parentUuidLeast = getParentUuidLeast();
                long parentUuidMost = getParentUuidMost();
                // When both parent ids equal the first constant, they are replaced with the second
                // before the previous entry is looked up.
                if (parentUuidLeast == 2147483611L && parentUuidMost == 2147483611L) {
                    parentUuidLeast = 2147483610L;
                    parentUuidMost = 2147483610L;
                }

                // Use the last matching entry as the defaults
                te = database.getLatestEvent(childUuidLeast, childUuidMost, parentUuidLeast, parentUuidMost, false,
                        isTimedEntry() ? "and end != 0" : "");

                if (te != null) {
                    amount = te.weight;
                    // Replace a missing amount with 0
                    amount = getAmountOrZero();
                    // The previous entry's length truncated to whole minutes. For example, 754000
                    // ms becomes 12 minutes, stored as 720000.
                    duration = (int) ((te.endTime - te.startTime) / 60000L) * 60000;
                    status = te.status;
                } else {
                    // Without a previous entry, the default amount depends on the unit from
                    // getAmountType: metric uses getDefaultAmount, any other unit uses
                    // getAlternateDefaultAmount.
                    if (entryType == UnitConverter.UNIT_METRIC) {
                        amount = getDefaultAmount();
                    } else {
                        amount = getAlternateDefaultAmount();
                    }
                    duration = getDefaultDuration();
                    status = 0;
                    ignoreDefaults = false;
                }
                // A new timed entry ends now and starts duration earlier; with the 600000 ms
                // default that is ten minutes ago. An untimed entry starts now with an end of 0.
                if (isTimedEntry()) {
                    endTime = System.currentTimeMillis();
                    startTime = endTime - duration;
                } else {
                    startTime = System.currentTimeMillis();
                    endTime = 0L;
                }
            }
        }
        if (entryId != -1L) {
            // Editing an existing entry: load it from the database
            Cursor c = database.getEventCursor(entryId);
            // A missing row shows a message and closes the screen, and this method returns null.
            if (c.getCount() == 0) {
                Log.e("entry", "No data found " + entryId);
                c.close();
                Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG).show();
                finish();
                return null;
            }
            // Column positions are fixed by the query in getEventCursor.
            startTime = c.getLong(1);
            endTime = c.getLong(2);
            // Guards the boxed field; getLong returns a primitive, so the boxed value is always
            // set here.
            if (endTime == null) {
                endTime = 0L;
            }
            childUuidLeast = c.getLong(3);
            childUuidMost = c.getLong(4);
            extras = c.getString(5);
            notes2 = c.getString(6);
            status = c.getInt(9);
            // Column 12 holds the amount and column 9 the status, as returned by the
            // getEventCursor query.
            amount = c.getFloat(12);
            // Replace a missing amount with 0
            amount = getAmountOrZero();
            c.close();
        }
        return te;
    }

    /**
     * Fills the start date and time buttons from startTime and seeds both calendars. For timed
     * entries it shows the end time and elapsed duration; for untimed entries it hides the timer
     * and finish rows. startButton may be missing from a layout, so it is null-checked, while
     * startDateButton is not.
     */
    protected void setupDateViews() {
        startDateButton = (Button) findViewById(R.id.startDateButton);
        startButton = (Button) findViewById(R.id.startButton);
        Date date = new Date(getStartTime());
        startDateButton.setText(getDateFormat().format(date));
        startDateButton.setOnClickListener(new StartDateClickListener(this));
        if (startButton != null) {
            startButton.setText(getTimeFormat().format(date));
            startButton.setOnClickListener(new StartTimeClickListener(this));
        }
        startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(getStartTime());
        endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(getEndTime());
        timerText = (TextView) findViewById(R.id.timerText);
        if (isTimedEntry()) {
            endDateText = (TextView) findViewById(R.id.endDateText);
            date = new Date(getEndTime());
            endDateText.setText(getDateFormat().format(date));
            endButton = (Button) findViewById(R.id.endButton);
            endButton.setText(getTimeFormat().format(date));
            endButton.setOnClickListener(new EndTimeClickListener(this));
            if (timerText != null) {
                long elapsed = getEndTime() - getStartTime();
                // A start after the end would give a negative duration, so it is shown as zero.
                // For example, a start at 10:00 and an end at 9:50 show a zero duration.
                if (elapsed < 0L) {
                    elapsed = 0L;
                }
                String tDate = DateUtils2.formatDuration(elapsed);
                timerText.setText(tDate);
            }
        } else {
            if (timerText != null) {
                timerText.setVisibility(View.GONE);
            }

            View temp = findViewById(R.id.finishDataRow);
            if (temp != null) {
                temp.setVisibility(View.GONE);
            }
            temp = findViewById(R.id.finishTextRow);
            if (temp != null) {
                temp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Default amounts for a new entry that has no previous one. Subclasses can override them.
     */
    float getDefaultAmount() {
        return 0f;
    }

    float getAlternateDefaultAmount() {
        return 0f;
    }

    abstract int getLayoutResId();

    /**
     * Ten minutes in milliseconds.
     */
    long getDefaultDuration() {
        return 600000L;
    }

    /**
     * Returns 0 in place of a null amount; getAmountValue below does the same.
     */
    Float getAmountOrZero() {
        if (amount == null) {
            return 0f;
        }
        return amount;
    }

    Float getAmountValue() {
        if (amount == null) {
            return 0f;
        }
        return amount;
    }

    /**
     * An untimed entry stores its start as its end. onPause calls this before the entry is
     * written.
     */
    public void syncEndTime() {
        if (!isTimedEntry()) {
            endTime = startTime;
        }
    }

    @Override
    protected long getChildUuidLeast() {
        return childUuidLeast;
    }

    @Override
    protected long getChildUuidMost() {
        return childUuidMost;
    }

    /**
     * Dialog id 1 picks the start date, id 2 a time starting from startCalendar, and id 3 a time
     * starting from endCalendar. Id 4 shows a message containing futureDate. Other ids go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1: {
                dialog = new DatePickerDialog(this, new StartDateSetListener(this),
                        startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            }
            case 2: {
                dialog = new TimePickerDialog(this, new EndTimeSetListener(this),
                        startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE),
                        is24HourFormat());
                break;
            }
            case 3: {
                dialog = new TimePickerDialog(this, new TimeSetListener(this),
                        endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE),
                        is24HourFormat());
                break;
            }
            case 4: {
                // futureDate must be set before dialog 4 is shown, because it is formatted here
                // without a null check.
                String date = getDateFormat().format(futureDate);
                String time = getTimeFormat().format(futureDate);
                String text = getResources().getString(R.string.future_date_entry_text, date + " " + time);
                // The negative button, labelled with the yes string, runs RevertTimesListener. The
                // positive button, labelled with the no string, gets a NeutralClickListener.
                AlertDialog.Builder b = new AlertDialog.Builder(this)
                        .setTitle(R.string.future_date_title)
                        .setMessage(text)
                        .setNegativeButton(R.string.import_confirm_yes, new RevertTimesListener(this))
                        .setPositiveButton(R.string.import_confirm_no, new NeutralClickListener());
                // The AM/PM shift button appears only when a 12-hour clock is in use.
                if (showAmPmToggle()) {
                    b.setNeutralButton(R.string.future_date_switch_am_pm, new ShiftTwelveHoursListener(this));
                }
                dialog = b.create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    protected boolean showAmPmToggle() {
        return !is24HourFormat();
    }

    /**
     * Managed dialogs are created once and then reused, so each showing reloads the current
     * calendar values, or the futureDate message for id 4.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 1: {
                ((DatePickerDialog) dialog).updateDate(startCalendar.get(Calendar.YEAR),
                        startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            }
            case 2: {
                ((TimePickerDialog) dialog).updateTime(startCalendar.get(Calendar.HOUR_OF_DAY),
                        startCalendar.get(Calendar.MINUTE));
                break;
            }
            case 3: {
                ((TimePickerDialog) dialog).updateTime(endCalendar.get(Calendar.HOUR_OF_DAY),
                        endCalendar.get(Calendar.MINUTE));
                break;
            }
            case 4: {
                String date = getDateFormat().format(futureDate);
                String time = getTimeFormat().format(futureDate);
                String text = getResources().getString(R.string.future_date_entry_text, date + " " + time);
                ((AlertDialog) dialog).setMessage(text);
                break;
            }
        }
    }

    /**
     * The start always follows startCalendar. The end and the duration text follow endCalendar
     * only for timed entries, whose end views exist.
     */
    public void updateTimesFromPicker() {
        setStartTime(startCalendar.getTimeInMillis());
        if (isTimedEntry()) {
            setEndTime(endCalendar.getTimeInMillis());
            updateTimerText();
        }
    }

    /**
     * Shows the same clamped duration as setupDateViews, recomputed after a picker changes either
     * time.
     */
    protected void updateTimerText() {
        // How long should it be, based on the two new times?
        long elapsed = getEndTime() - getStartTime();
        if (elapsed < 0L) {
            elapsed = 0L;
        }
        String tDate = DateUtils2.formatDuration(elapsed);
        timerText.setText(tDate);
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Updates the field along with both start labels; startButton is optional in the layout.
     */
    public void setStartTime(long time) {
        this.startTime = time;
        Date date = new Date(time);
        if (startButton != null) {
            startButton.setText(getTimeFormat().format(date));
        }
        startDateButton.setText(getDateFormat().format(date));
    }

    /**
     * Writes 0 into the field itself, not just into the return value, when endTime is null.
     */
    public long getEndTime() {
        if (endTime == null) {
            endTime = 0L;
        }
        return endTime;
    }

    /**
     * Does nothing for untimed entries, because their end views were never looked up.
     */
    public void setEndTime(long time) {
        if (isTimedEntry()) {
            this.endTime = time;
            Date date = new Date(time);
            endButton.setText(getTimeFormat().format(date));
            endDateText.setText(getDateFormat().format(date));
        }
    }

    @Override
    abstract public long getParentUuidLeast();

    @Override
    abstract public long getParentUuidMost();

    abstract public boolean isTimedEntry();

    /**
     * Clears visible first, so the onPause caused by finish does not write the entry. It then
     * removes this entry's events through ReminderScheduler and finishes with result code 19.
     */
    @Override
    public void onDataReady() {
        visible = false;
        long[] ids = new long[1];
        ids[0] = entryId;
        ReminderScheduler.deleteEvents(this, database, ids);
        Intent i = new Intent();
        setResult(19, i);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled only when the layout has the bubble background view and that view
        // holds a bitmap.
        if (bubbleBackground != null) {
            if (bubbleBackground.bitmap != null) {
                bubbleBackground.bitmap.recycle();
            }
        }
    }

    /**
     * An existing entry saves only its id and is reloaded from the database on restore. A new
     * entry saves every edited field, reading notes from the view. The futureDate fields are saved
     * in both cases.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (entryId != -1L) {
            outState.putLong("id", entryId);
        } else {
            if (isNew) {
                outState.putBoolean("new", true);
                outState.putLong("start", startTime);
                // Null fields are skipped; on restore, end, amount and status fall back to 0 and
                // extras to null.
                if (endTime != null) {
                    outState.putLong("end", endTime);
                }
                outState.putLong("childUuidLeast", childUuidLeast);
                outState.putLong("childUuidMost", childUuidMost);
                outState.putString("notes", notes.getText().toString());
                if (amount != null) {
                    outState.putFloat("amount", amount);
                }
                if (status != null) {
                    outState.putInt("doseType", status);
                }
                if (extras != null) {
                    outState.putString("extra", extras);
                }
            }
        }
        outState.putLong("futureDateStart", futureDateStart);
        outState.putLong("futureDateEnd", futureDateEnd);
        if (futureDate != null) {
            outState.putLong("futureDate", futureDate.getTime());
        }
        outState.putBoolean("futureDateSync", futureDateSync);
    }

    /**
     * syncEndTime runs first, so an untimed entry is written with end equal to start. New entries
     * are not written here, and once onDataReady has cleared visible, no update follows.
     */
    @Override
    protected void onPause() {
        super.onPause();
        syncEndTime();
        if (!isNew && visible) {
            updateEntry();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    /**
     * Also copies the notes view into notes2, which updateEntry then sends. A difference in the
     * times, child, amount, status, notes or extras counts as a change.
     */
    protected boolean hasUnsavedChanges() {
        notes2 = notes.getText().toString();
        boolean same = (originalStartTime == startTime) &&
                (endTime != null && originalEndTime == endTime) &&
                (originalChildUuidLeast == childUuidLeast) &&
                (originalChildUuidMost == childUuidMost) &&
                floatsEqual(originalAmount, amount) &&
                (originalStatus == null ? status == null
                        : status != null && originalStatus.floatValue() == status.floatValue()) &&
                (originalNotes.equals(notes2)) &&
                (originalExtras.equals(extras));
        return !same;
    }

    /**
     * Compares two boxed floats with nulls allowed: two nulls are equal, a null and a value are
     * not, and otherwise the float values are compared with ==.
     */
    static boolean floatsEqual(Float a, Float b) {
        if (a == null) {
            return b == null;
        } else if (b == null) {
            return false;
        } else {
            return a.floatValue() == b.floatValue();
        }
    }

    /**
     * Writes a new row through ReminderScheduler and stores the returned id in entryId. endTime is
     * unboxed, so it must be non-null.
     */
    public void insertEntry() {
        Float amount = getAmountValue();

        notes2 = notes.getText().toString();
        entryId = ReminderScheduler.addEvent(startTime,
                endTime.longValue(), childUuidLeast, childUuidMost, extras,
                getParentUuidLeast(), getParentUuidMost(), notes2, status, amount.floatValue(), this, database);
    }

    /**
     * Writes only when hasUnsavedChanges reports a difference. That check also refreshes notes2
     * from the view before it is sent.
     */
    public void updateEntry() {
        Float amount = getAmountValue();

        boolean unsaved = hasUnsavedChanges();
        if (unsaved) {
            ReminderScheduler.updateEvent(entryId, childUuidLeast, childUuidMost, Long.valueOf(startTime), endTime,
                    extras, getParentUuidLeast(), getParentUuidMost(), notes2,
                    status, null, null, amount.floatValue(), this, database);
        }
    }

    /**
     * Returns the selected spinner row's pausedAt field, or column 6 of the cursor's first row
     * when there is only one child.
     */
    protected final long getSelectedChildId() {
        long childId;
        // With several children the spinner picks which one the entry is for;
        // otherwise the only child is used
        if (getCursorCount() > 1) {
            EventRow child = (EventRow) childAdapter.rows.get(childSpinner.getSelectedItemPosition());
            childId = child.pausedAt;
        } else {
            Cursor c = getCursor();
            // One and only child
            c.moveToFirst();
            childId = c.getLong(6);
        }
        return childId;
    }
}
