/*
 * Records one medication dose as an EntryActivity. onCreate first finds the medication row: from
 * saved state, from the intent by type uuid or id, or from the parent uuid of an existing event.
 * It copies that row into a MedListRow before the base onCreate runs. It then sets the dose button
 * and a reminder, which is loaded for this medication and child or built fresh, inactive, with the
 * medication's default length. Dialog 5 picks the dose and dialog 6 the reminder length;
 * syncEndTime persists the reminder. onSaveInstanceState stores the medication id and reminder
 * fields that onCreate reads back.
 */
package com.bridania.baby;

import android.app.Dialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import unnamed.AppUtil;
import unnamed.DateUtils2;
import unnamed.DosePickerDialog;
import unnamed.LengthPickerDialog;
import unnamed.MedEntryRef;
import unnamed.MedEntryTimeListener;
import unnamed.MedListRow;
import unnamed.ReminderRecord;
import unnamed.ReminderScheduler;
import unnamed.ShowDialog5ClickListener;
import unnamed.ShowDialog6ClickListener;

public class MedEntryActivity extends EntryActivity implements CompoundButton.OnCheckedChangeListener 
{
    /**
     * A reminder id of -1 means it has not been stored yet.
     */
    public ReminderRecord reminder;
    private CheckBox reminderCheck;
    public Button doseButton;
    public String[] unitLabels;
    public Button reminderLengthButton;
    private MedListRow medication;
    private long defaultReminderLength;
    /**
     * Becomes true the first time a new reminder is enabled, which reveals the length button; it
     * is saved so the button stays visible after a restore.
     */
    private boolean reminderLengthSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The database is loaded here because the medication queries below run before the base
        // onCreate.
        super.loadDatabase();
        Cursor cursor = null;
        
        // determine how we were invoked
        Bundle bundle = this.getIntent().getExtras();
        // Saved state wins over intent extras; on restore the medication is looked up by the
        // "medId" saved in onSaveInstanceState, only for a new entry that has no id.
        if (savedInstanceState != null) {
            this.entryId = savedInstanceState.getLong("id", -1);
            this.isNew = savedInstanceState.containsKey("new");

            if (this.isNew && this.entryId == -1) {
                long defaultMedId = savedInstanceState.getLong("medId");
                cursor = database.getMedicineById(defaultMedId);
            }
        }
        else if (bundle != null) {
            this.entryId = bundle.getLong("id", -1);
            this.isNew = bundle.containsKey("new");

            if (this.isNew) {
                // make sure we can open the associated type
                if (bundle.containsKey("typeUuidLeast")) {
                    // A type uuid pair in the extras is used in preference to a medication row id.
                    cursor = database.getMedicineByUuid(bundle.getLong("typeUuidLeast"), bundle.getLong("typeUuidMost"));
                }
                else {
                    long defaultMedId = bundle.getLong("medId");
                    cursor = database.getMedicineById(defaultMedId);
                }

                // A new entry whose medication cannot be found closes the screen without showing
                // anything.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    this.finish();
                    return;
                }
            }
        }
        // For an existing event, the medication comes from the event's parent uuid in columns 7
        // and 8, overriding any cursor chosen above.
        if (entryId != -1) {
            Cursor entryCursor = database.getEventCursor(entryId);
            if (entryCursor.getCount() == 0) {
                entryCursor.close();
                Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG).show();
                this.finish();
                return;
            }
            long parentLeast = entryCursor.getLong(7);
            long parentMost = entryCursor.getLong(8);            
            entryCursor.close();
            cursor = database.getMedicineByUuid(parentLeast, parentMost);
        }

        medication = new MedListRow();
        // Columns 1 and 2 are the medication's uuid halves, as getParentUuidLeast and
        // getParentUuidMost show; column 7 is the default reminder length.
        medication.id = cursor.getLong(0);
        medication.medId = cursor.getLong(1);
        medication.timestamp = cursor.getLong(2);
        medication.name = cursor.getString(3);
        medication.unitText = cursor.getString(4);
        medication.amountUnit = cursor.getInt(5);
        medication.amount = cursor.getFloat(6);
        defaultReminderLength = cursor.getLong(7);
        cursor.close();

        // The medication is filled in first so that overrides reading it, such as getEntryLabel,
        // see a value if they are called during the base onCreate.
        super.onCreate(savedInstanceState);

        // Default dose amount.
        if (!ignoreDefaults) {
            Log.d("med", "dose type null");
            status = medication.amountUnit;
            amount = medication.amount;
        }

        // Reminder.
        reminderCheck = (CheckBox) this.findViewById(R.id.reminder);
        reminderLengthButton = (Button) this.findViewById(R.id.reminderLength);
        // Reminders are looked up per medication uuid and per child.
        reminder = database.getReminderByType(medication.medId, 
                medication.timestamp, childUuidLeast, childUuidMost);

        if (reminder == null) {
            reminder = new ReminderRecord();
            reminder.id = -1;
            reminder.active = false;
            reminder.childUuidLeast = childUuidLeast;
            reminder.childUuidMost = childUuidMost;
            reminder.dismissed = false;

            reminder.length = defaultReminderLength;
            reminder.typeUuidLeast = medication.medId;
            reminder.typeUuidMost = medication.timestamp;
        }

        // Check for state restore values
        if (savedInstanceState != null) {
            // Restored values override the database for the active flag and length.
            reminder.active = savedInstanceState.getBoolean("rm.active", false);
            reminder.length = savedInstanceState.getLong("rm.length");
            this.reminderLengthSet = savedInstanceState.getBoolean("reminderLengthSet", false);
        }

        // A new reminder that has never been enabled hides the length button until the checkbox is
        // first ticked.
        if (reminder.id == -1 && !this.reminderLengthSet) {
            this.reminderLengthButton.setVisibility(View.INVISIBLE);
        }
        else 
            this.updateReminderLengthText();

        // The listener is attached before setChecked, so a checked reminder fires onCheckedChanged
        // here; its dialog opens only for a new reminder whose length has not been set.
        reminderCheck.setOnCheckedChangeListener(this);
        this.reminderLengthButton.setOnClickListener(new ShowDialog6ClickListener(this));
        reminderCheck.setChecked(reminder.active);

        // Dose button.
        this.unitLabels = this.getResources()
                .getStringArray(R.array.medUnitsLabels);
        this.doseButton = (Button) findViewById(R.id.doseButton);
        // The label combines the amount with the unit label picked by status.
        this.doseButton.setText(MedListRow.formatAmount(amount,
                                status, unitLabels));
        this.doseButton.setOnClickListener(new ShowDialog5ClickListener(this));

        // Header title and icon.
        this.titleText.setText(medication.name);
        if (!this.isNightMode()) {
            this.titleText.setTextColor(Color.WHITE);
            findViewById(R.id.titleBar).setBackgroundResource(
                    R.drawable.red_gradient);
        }

        // The medication's unitText is the icon source; if no drawable loads, the icon is cleared
        // and hidden.
        Drawable drawable = AppUtil.loadDrawable(medication.unitText, this.getResources());
        if (drawable != null)
            iconImage.setImageDrawable(drawable);
        else {
            iconImage.setImageDrawable(null);
            iconImage.setVisibility(View.GONE);

        }
    }

    @Override
    final int getLayoutResId() {
        return R.layout.med_entry;
    }

    @Override
    public final boolean isTimedEntry() {
        return false;
    }

    @Override
    public final void syncEndTime() {
        super.syncEndTime();

        // persist the reminder if it exists or was enabled
        if (this.reminder.id != -1 || reminder.active)
            ReminderScheduler.createReminder(this, this.database, reminder);
    }

    @Override
    final String getEntryLabel() {
        // The medication name, in lower case, is the entry's label.
        return this.medication.name.toLowerCase();
    }

    @Override
    public final long getParentUuidLeast() {
        return this.medication.medId;
    }

    @Override
    public final long getParentUuidMost() {
        return this.medication.timestamp;
    }

    public final void updateReminderLengthText() {
        String repeat = DateUtils2.formatDurationText(this.getResources(),
                this.reminder.length);

        String suffix = repeat;
        // If string doesn't contain all units, prepend "every " to it.
        Resources resources = this.getResources();
        // The duration text is shown as is only if it contains the day, hour and minute words;
        // otherwise the "every" string and a space are put in front, so an hours-only length reads
        // as "every" followed by that text.
        if (!(repeat.contains(resources.getString(R.string.day))
                && repeat.contains(resources.getString(R.string.hour)) && repeat
                .contains(resources.getString(R.string.minute)))) {
            suffix = this.getResources().getText(R.string.every) + " "
                    + repeat;
        }
        this.reminderLengthButton.setText(suffix);
    }

    
    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // The reminder's active flag always follows the checkbox.
        reminder.active = isChecked;
        // Prompt for the interval when a new reminder is enabled.
        if (isChecked && reminder.id == -1 && !reminderLengthSet) {
            this.reminderLengthSet = true;
            this.updateReminderLengthText();
            this.reminderLengthButton.setVisibility(View.VISIBLE);
            this.showDialog(6);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 5:
            // The dose picker starts from the current amount and status, and the length picker
            // from the reminder's current length; other ids go to the base class.
            dialog = new DosePickerDialog(this, new MedEntryRef(this),
                    this.getResources().getString(R.string.dosage_amount),
                    amount, status);
            break;
        case 6:
            dialog = new LengthPickerDialog(this, new MedEntryTimeListener(this),
                    this.getResources().getString(R.string.reminder_length_title),
                    reminder.length);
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
            DosePickerDialog picker = (DosePickerDialog) dialog;
            // The dose dialog instance is reused across shows, so the current dose is pushed into
            // it each time it opens.
            picker.setDose(this.amount, this.status);
            break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The medication's row id is saved under "medId", which onCreate uses for a restored new
        // entry.
        outState.putLong("medId", this.medication.id);

        // Save the reminder state.
        outState.putBoolean("rm.active", reminder.active);
        outState.putLong("rm.length", reminder.length);
        outState.putBoolean("reminderLengthSet", this.reminderLengthSet);
    }
}
