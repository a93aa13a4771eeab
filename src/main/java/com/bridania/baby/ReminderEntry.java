package com.bridania.baby;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;

import unnamed.AppUtil;
import unnamed.BabyTrackerDatabase;
import unnamed.DateUtils2;
import unnamed.LengthPickerDialog;
import unnamed.ReminderEntryCloseListener;
import unnamed.ReminderEntryDeleteListener;
import unnamed.ReminderEntryTimeListener;
import unnamed.ReminderRecord;
import unnamed.ReminderScheduler;

/**
 * Edits one reminder of a child: its activity type and interval. Opened with the child's uuid
 * pair and, for a stored reminder, its "id". The reminder is saved through
 * ReminderScheduler.createReminder when the screen is left; a reminder whose type is unset
 * (-1, as after delete) is not saved.
 */
public class ReminderEntry extends PreferenceActivity
	implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	public ReminderRecord reminder;
	public Preference durationPref;
	public BabyTrackerDatabase database;
	private ListPreference typePref;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		database = BabyTrackerDatabase.getInstance(this);
		Intent intent = getIntent();
		long id = intent.getLongExtra("id", -1);
		if (id != -1)
		{
			reminder = database.getReminderById(id);
		}
		if (reminder == null)
		{
			// a new reminder is on, every 3 hours, until a type is chosen not stored
			reminder = new ReminderRecord();
			reminder.id = -1;
			reminder.typeUuidLeast = -1;
			reminder.typeUuidMost = -1;
			reminder.childUuidLeast = intent.getLongExtra("childUuidLeast", -1);
			reminder.childUuidMost = intent.getLongExtra("childUuidMost", -1);
			reminder.active = true;
			reminder.length = 3 * DateUtils2.HOUR_MILLIS;
		}
		if (savedInstanceState != null)
		{
			// a new reminder may have been stored by onPause already
			reminder.id = savedInstanceState.getLong("rm.id", reminder.id);
			reminder.typeUuidLeast = savedInstanceState.getLong("rm.typeUuidLeast", reminder.typeUuidLeast);
			reminder.typeUuidMost = savedInstanceState.getLong("rm.typeUuidMost", reminder.typeUuidMost);
			reminder.length = savedInstanceState.getLong("rm.length", reminder.length);
		}

		setTitle(R.string.reminder_entry_title);
		setContentView(R.layout.reminder_entry);
		addPreferencesFromResource(R.xml.reminder_entry);

		// the types this child has no reminder for yet, and this reminder's own
		Resources res = getResources();
		ArrayList names = new ArrayList();
		ArrayList keys = new ArrayList();
		database.collectAddableTypes(names, keys, reminder.childUuidLeast, reminder.childUuidMost,
				reminder.typeUuidLeast, reminder.typeUuidMost);
		String[] labels = new String[names.size()];
		for (int i = 0; i < labels.length; i++)
		{
			labels[i] = AppUtil.toLocalizedName(res, (String) names.get(i));
		}
		typePref = (ListPreference) findPreference("type");
		typePref.setEntries(labels);
		typePref.setEntryValues((String[]) keys.toArray(new String[keys.size()]));
		typePref.setOnPreferenceChangeListener(this);
		if (reminder.typeUuidLeast != -1 || reminder.typeUuidMost != -1)
		{
			typePref.setValue(reminder.typeUuidLeast + "," + reminder.typeUuidMost);
			typePref.setSummary(typePref.getEntry());
		}

		durationPref = findPreference("length");
		durationPref.setSummary(DateUtils2.formatDurationText(res, reminder.length));
		durationPref.setOnPreferenceClickListener(this);

		findViewById(R.id.deleteButton).setOnClickListener(new ReminderEntryDeleteListener(this));
		findViewById(R.id.closeButton).setOnClickListener(new ReminderEntryCloseListener(this));
	}

	// a type was chosen: its key is "uuid_least,uuid_most"
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		String key = (String) newValue;
		int comma = key.indexOf(',');
		reminder.typeUuidLeast = Long.parseLong(key.substring(0, comma));
		reminder.typeUuidMost = Long.parseLong(key.substring(comma + 1));
		typePref.setSummary(typePref.getEntries()[typePref.findIndexOfValue(key)]);
		return true;
	}

	// the interval
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		new LengthPickerDialog(this, new ReminderEntryTimeListener(this),
				getResources().getString(R.string.reminder_length_title), reminder.length).show();
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (reminder.typeUuidLeast != -1 || reminder.typeUuidMost != -1)
		{
			ReminderScheduler.createReminder(this, database, reminder);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putLong("rm.id", reminder.id);
		outState.putLong("rm.typeUuidLeast", reminder.typeUuidLeast);
		outState.putLong("rm.typeUuidMost", reminder.typeUuidMost);
		outState.putLong("rm.length", reminder.length);
	}
}
