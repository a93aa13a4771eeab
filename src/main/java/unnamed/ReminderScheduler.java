/*
 * Keeps per-child reminders in step with logged events, with each child and type identified by a
 * pair of long UUID halves. addEvent, updateEvent and deleteEvents change rows inside a
 * transaction and then call refreshAlarms, which maps the event type to a reminder type, finds
 * that reminder and the latest event, and hands them to updateReminder. updateReminder computes
 * next, saves the row and calls setAlarm, which arms or cancels an AlarmManager broadcast for that
 * reminder. rescheduleAll only re-arms stored reminders, while rescheduleAllAlarms recomputes each
 * one; createEditIntent picks the screen for a reminder's type.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.bridania.baby.BottleTimerActivity;
import com.bridania.baby.Diaper;
import com.bridania.baby.GrowthEntryActivity;
import com.bridania.baby.JournalActivity;
import com.bridania.baby.MedEntryActivity;
import com.bridania.baby.NapTimerActivity;
import com.bridania.baby.NurseTimerActivity;
import com.bridania.baby.OtherEntryActivity;
import com.bridania.baby.OtherTimerActivity;
import com.bridania.baby.PumpTimerActivity;

public final class ReminderScheduler implements ChangeListener
{
	// recomputes a reminder from the latest event of its type
	public static void createReminder(android.content.Context context, BabyTrackerDatabase db, ReminderRecord r)
	{
		// A reminder stored under the 2147483611 pair reads events stored under 2147483610, the
		// reverse of the mapping in refreshAlarms; every other type reads events of its own pair.
		long type1 = r.typeUuidLeast, type2 = r.typeUuidMost;
		if (r.typeUuidLeast == 2147483611L && r.typeUuidMost == 2147483611L)
			type1 = type2 = 2147483610L;
		TimeEntry a = db.getLatestEvent(r.childUuidLeast, r.childUuidMost, type1, type2, false, "");
		updateReminder(context, db, r, a);
	}

	/**
	 * Sets r.next from event a (null means none was found), clears triggered when the new
	 * time is still ahead, saves the row and re-arms the alarm. A disabled reminder keeps its old
	 * alarmTime.
	 */
	private static void updateReminder(android.content.Context appContext, BabyTrackerDatabase db, ReminderRecord r, TimeEntry a)
	{
	   // For the pairs checked against nursingTime and pumpingTime, and the one checked against
	   // bottleTime, a value of "0", also the default when unset, selects the start-based branches
	   // below; any other value falls through to the last branch.
	   boolean isNursing = false;
       boolean isBottleOrPump = false;
       if (r.typeUuidLeast == 2147483644L && r.typeUuidMost == 2147483640L)
 	   {
 		   String when = PreferenceManager.getDefaultSharedPreferences(appContext).getString("nursingTime", "0");
 		   isNursing = when.equals("0");
 	   }
       else if (r.typeUuidLeast == 2147483612L && r.typeUuidMost == 2147483612L)
 	   {
 		   String when = PreferenceManager.getDefaultSharedPreferences(appContext).getString("pumpingTime", "0");
 		   isNursing = when.equals("0");
 	   }
 	   else if (r.typeUuidLeast == 2147483645L
 		 		&& r.typeUuidMost == 2147483641L
 		 		)
 	   {
 		   String when = PreferenceManager.getDefaultSharedPreferences(appContext).getString("bottleTime", "0");
 		   isBottleOrPump = when.equals("0");
 	   }
		if (r.active)
		{
			if (a == null)
			{
				// no earlier event: count from now
				r.next = System.currentTimeMillis() + r.length;
			}
			else
			{
			   if (isNursing)
	 		   {
				   // counted from the earlier of both sides when both are set
				   long lastNurseTime;
	 			   // A start time of -1 marks an unset side: left 1000, right 1500 and length 600
	 			   // give next 1600, while one unset side falls back to the event's own start.
	 			   MedPair pair = db.findNurseSessionFor(a.uuidLeast, a.uuidMost);
	 			   TimeEntry left = pair.first;
	 			   TimeEntry right = pair.second;
	 			   if (left.startTime != -1L && right.startTime != -1L)
	 			   {
	 				   lastNurseTime = left.startTime < right.startTime ? left.startTime : right.startTime;
	 			   }
	 			   else
	 			   {
	 				   lastNurseTime = a.startTime;
	 			   }
	 			   r.next = lastNurseTime + r.length;
	 		   }
			   else if (isBottleOrPump)
               {
                   // counted from the start of the last bottle
                   r.next = a.startTime + r.length;
               }
			   else
			   {
				   // Other types count from whichever of start and end is later: start 1000, end
				   // 1800 and length 600 give 2400.
				   r.next = Math.max(a.startTime, a.endTime) + r.length;
			   }
			}
		}
		if (r.dismissed && r.next >= System.currentTimeMillis())
		{
			r.dismissed = false;
		}
		// An id of -1 marks an unsaved reminder, which is inserted only when its type pair is set;
		// otherwise nothing is written, yet setAlarm still runs.
		if (r.id != -1L)
		{
			db.updateReminderRecord(r);
		}
		else if (r.typeUuidLeast != -1L && r.typeUuidMost != -1L)
		{
			db.insertReminder(r);
		}
		setAlarm(appContext, r, true);
	}

	public static void setAlarm(android.content.Context appContext, ReminderRecord r, boolean set)
	{
		android.app.AlarmManager mgr = (android.app.AlarmManager) appContext.getSystemService(android.content.Context.ALARM_SERVICE);
		android.content.Intent reminderIntent2 = new android.content.Intent("com.bridania.baby.ACTION_REMINDER");
		android.net.Uri reminderUri = android.net.Uri.parse("reminder://" + r.id);
		reminderIntent2.setData(reminderUri);
		android.app.PendingIntent sender = android.app.PendingIntent.getBroadcast(appContext, 0, reminderIntent2, 0);
		// With set true a time already passed cancels the alarm; with set false an active reminder
		// is armed anyway, and AlarmManager fires a past RTC_WAKEUP time at once. Inactive
		// reminders are always cancelled.
		if (r.active && (!set || r.next > System.currentTimeMillis()))
			mgr.set(android.app.AlarmManager.RTC_WAKEUP, r.next, sender);
		else
			mgr.cancel(sender);
	}

    public static void rescheduleAll(android.content.Context appContext, BabyTrackerDatabase db, boolean set)
	{
		// Only re-arms or cancels from stored next values, with the child pair taken from columns
		// 1 and 2 of each child row; nothing is recomputed or saved.
		android.database.Cursor c = db.getChildrenOrdered();
		c.moveToFirst();

		int count1 = c.getCount();
		for (int i = 0; i < count1; i++)
		{
			android.database.Cursor c2 = db.getChildReminders(c.getLong(1), c.getLong(2));
			int count2 = c2.getCount();
			for (int j = 0; j < count2; j++)
			{
				ReminderRecord r = new ReminderRecord();
				r.id = c2.getLong(0);
				r.typeName = c2.getString(1);
				r.typeUuidLeast = c2.getLong(2);
				r.typeUuidMost = c2.getLong(3);
				r.next = c2.getLong(4);
				r.length = c2.getLong(5);
				r.childUuidLeast = c2.getLong(6);
				r.childUuidMost = c2.getLong(7);
				r.active = c2.getInt(8) == 1;
				r.dismissed = c2.getInt(10) == 1;
				
				setAlarm(appContext, r, set);
				c2.moveToNext();
			}
			c2.close();
			c.moveToNext();
		}
		c.close();
	}

	public static void rescheduleAllAlarms(android.content.Context appContext, BabyTrackerDatabase db)
	{
		// Same walk as rescheduleAll, but each record goes through createReminder, which
		// recomputes next from the latest event, saves the row and arms it with set true.
		android.database.Cursor c = db.getChildrenOrdered();
		c.moveToFirst();
		int count1 = c.getCount();
		for (int i = 0; i < count1; i++)
		{
			android.database.Cursor c2 = db.getChildReminders(c.getLong(1), c.getLong(2));
			int count2 = c2.getCount();
			for (int j = 0; j < count2; j++)
			{
				ReminderRecord r = new ReminderRecord();
				r.id = c2.getLong(0);
				r.typeName = c2.getString(1);
				r.typeUuidLeast = c2.getLong(2);
				r.typeUuidMost = c2.getLong(3);
				r.next = c2.getLong(4);
				r.length = c2.getLong(5);
				r.childUuidLeast = c2.getLong(6);
				r.childUuidMost = c2.getLong(7);
				r.active = c2.getInt(8) == 1;
				r.dismissed = c2.getInt(10) == 1;
				
				createReminder(appContext, db, r);
				c2.moveToNext();
			}
			c2.close();
			c.moveToNext();
		}
		c.close();
	}

    public static long addEvent(long start, long end, long childUuidLeast, long childUuidMost, String note, long type1, long type2, String subType, java.lang.Integer type3, float quantity, android.content.Context app, BabyTrackerDatabase db)
    {
    	long id;
    	try
    	{
	        // setTransactionSuccessful is reached only when the insert and refreshAlarms both
	        // return normally, so an exception in either rolls back the new row in endTransaction.
	        db.getDatabase().beginTransaction();
		    id = db.insertEvent(start, end, childUuidLeast, childUuidMost, note, type1, type2, subType, type3, quantity, null);
		    // refresh reminders for this kind of event
		    TimeEntry a = new TimeEntry();
		    a.startTime = start;
		    a.endTime = end;
		    a.rowId = id;
		    // refreshAlarms reads the child pair from createdMillis and modifiedMillis and the
		    // type pair from pumpLeft and pumpRight, so these fields carry those values here
		    // rather than times.
		    a.createdMillis = childUuidLeast;
		    a.modifiedMillis = childUuidMost;
		    a.pumpLeft = type1;
		    a.pumpRight = type2;
		    refreshAlarms(a, app, db);
		    db.getDatabase().setTransactionSuccessful();
    	}
    	finally
    	{
    		db.getDatabase().endTransaction();
    	}
    	return id;
	}

	public static boolean updateEvent(long id, long childUuidLeast, long childUuidMost, Long start, Long end, String note, long type1, long type2, String subType, java.lang.Integer type3, Long value, Long fromCategory, float quantity, android.content.Context app, BabyTrackerDatabase db)
    {
		boolean result;
    	try
    	{
	        db.getDatabase().beginTransaction();
		    // The type pair is not passed to the row update; it only tells refreshAlarms what to
		    // refresh, which happens only when the update reports success, though the transaction
		    // commits either way.
		    result = db.updateEvent(id, childUuidLeast, childUuidMost, start, end, note, subType, type3, value, fromCategory, quantity);
		    if (result)
		    {
		    	// refresh reminders for this kind of event
		    	TimeEntry a = new TimeEntry();
		    	a.startTime = start;
		    	a.endTime = end;
		    	a.rowId = id;
		    	a.createdMillis = childUuidLeast;
		    	a.modifiedMillis = childUuidMost;
		    	a.pumpLeft = type1;
		    	a.pumpRight = type2;
		        refreshAlarms(a, app, db);
		    }
		    db.getDatabase().setTransactionSuccessful();
    	}
    	finally
    	{
    		db.getDatabase().endTransaction();
    	}
    	return result;
	}

	public static boolean deleteEvents(android.content.Context context, BabyTrackerDatabase db, long... ids)
	{
		boolean deleted = false;
		try
		{
			db.getDatabase().beginTransaction();
			for (int i = 0; i < ids.length; i++)
			{
				// Each event is read before deletion because refreshAlarms needs its child and
				// type, and refreshed after it so the latest-event lookup no longer finds it; the
				// method returns only the last deletion's result, false for no ids.
				TimeEntry a = db.getEvent(ids[i]);
				deleted = db.deleteEvent(ids[i]);
				refreshAlarms(a, context, db);
			}
			db.getDatabase().setTransactionSuccessful();
		}
		finally
		{
			db.getDatabase().endTransaction();
		}
		return deleted;
	}

	public static void refreshAlarms(TimeEntry a, android.content.Context context, BabyTrackerDatabase db)
	{
		// A null event and zero-length events of two type pairs change nothing; events whose
		// pumpLeft is 2147483609 or 2147483608 also return before reminders or widgets are
		// touched.
		if (a == null)
			return;
		if (a.pumpLeft == 2147483644L && a.pumpRight == 2147483640L && a.startTime == a.endTime)
			return;
		if (a.pumpLeft == 2147483612L && a.pumpRight == 2147483612L && a.startTime == a.endTime)
            return;
			
		if (a.pumpLeft == 2147483609L && a.pumpLeft == 2147483609L)
	        return;
        
		if (a.pumpLeft == 2147483608L && a.pumpLeft == 2147483608L)
	        return;
        
		long type1;
		long type2;
		// -1: not looked up, 0: not timed, otherwise the stored timer flag
		int timed = -1;
		// Events of the 2147483610 pair update the reminder stored under 2147483611 and count as
		// not timed.
		if (a.pumpLeft == 2147483610L && a.pumpRight == 2147483610L)
		{
			type1 = 2147483611L;
			type2 = 2147483611L;
			timed = 0;
		}
		else
		{
			type1 = a.pumpLeft;
			type2 = a.pumpRight;
		}
		if (timed == -1)
		{
			// The timer flag comes from column 4 of the type's own row, except for the pair fixed
			// at 0 and the four listed pairs left at -1, which never count as timed.
			if (a.pumpLeft == 2147483643L && a.pumpRight == 2147483639L)
				timed = 0;
			else if (!(a.pumpLeft == 2147483646L && a.pumpRight == 2147483642L
					|| a.pumpLeft == 2147483644L && a.pumpRight == 2147483640L
					|| a.pumpLeft == 2147483612L && a.pumpRight == 2147483612L
					|| a.pumpLeft == 2147483645L && a.pumpRight == 2147483641L
					))
			{
				android.database.Cursor oldB = db.getOtherByUuid(type1, type2);
				timed = oldB.getInt(4);
				oldB.close();
			}
		}
		// timed entries leave the reminder unchanged while a matching event is found
		boolean discard = timed == 1 && db.getLatestEvent(a.createdMillis, a.modifiedMillis, a.pumpLeft, a.pumpRight, true, "") != null;
		// Uses the event's own type pair, not the mapped one, and becomes the latest event given
		// to updateReminder; an inactive or absent reminder is left alone.
		TimeEntry latestEvent = db.getLatestEvent(a.createdMillis, a.modifiedMillis, a.pumpLeft, a.pumpRight, false, "");
		if (!discard)
		{
			//time based reminders
			ReminderRecord r = db.getReminderByType(type1, type2, a.createdMillis, a.modifiedMillis);
			if (r != null)
			{
				if (r.active)
				{
					updateReminder(context, db, r, latestEvent);
				}
			}
		}
		// Widgets refresh whenever the type has a button among the top four, even when the
		// reminder was left unchanged.
		if (db.hasButtonInTopFour(a.createdMillis, a.modifiedMillis, type1, type2))
		{
			WidgetUpdater.updateWidgetsFor(
					context, db, context.getApplicationContext().getSharedPreferences("p", Context.MODE_PRIVATE),
					PreferenceManager.getDefaultSharedPreferences(context), a.createdMillis, a.modifiedMillis);
		}
	}

	public static Intent createEditIntent(Context c, BabyTrackerDatabase db, ReminderRecord reminder)
	{
		Intent intent = null;
		android.database.Cursor oldB = db.getOtherByUuid(reminder.typeUuidLeast, reminder.typeUuidMost);
        // A null or empty row yields a null intent; otherwise the cursor is read at its current
        // position and closed before the screen is chosen.
        if (oldB != null && oldB.getCount() != 0)
        {
        	long id = oldB.getLong(0);
        	Class<?> clz = null;
        	int medType = oldB.getInt(5);
        	int timed = oldB.getInt(4);
        	oldB.close();
        	// medType is checked before the type pairs, so a row with medType 1, 2 or 10 never
        	// reaches the pair branches.
        	if (medType == 1 || medType == 10)
        		clz = timed == 0 ? OtherEntryActivity.class : OtherTimerActivity.class;
        	else if (medType == 2)
				clz = MedEntryActivity.class;
        	else if (reminder.typeUuidLeast == 2147483646L && reminder.typeUuidMost == 2147483642L)
        		clz = NapTimerActivity.class;
        	else if (reminder.typeUuidLeast == 2147483644L && reminder.typeUuidMost == 2147483640L)
        		clz = NurseTimerActivity.class;
        	else if (reminder.typeUuidLeast == 2147483612L && reminder.typeUuidMost == 2147483612L)
                clz = PumpTimerActivity.class;
        	else if (reminder.typeUuidLeast == 2147483645L && reminder.typeUuidMost == 2147483641L)
        		clz = BottleTimerActivity.class;
            else if (reminder.typeUuidLeast == 2147483643L && reminder.typeUuidMost == 2147483639L)
                clz = Diaper.class;
        	else if (reminder.typeUuidLeast == 2147483611L && reminder.typeUuidMost == 2147483611L)
        		clz = GrowthEntryActivity.class;
            else if (reminder.typeUuidLeast == 2147483613L && reminder.typeUuidMost == 2147483613L)
                clz = JournalActivity.class;
        	intent = new Intent(c, clz);
        	intent.putExtra("childUuidLeast", reminder.childUuidLeast);
        	intent.putExtra("childUuidMost", reminder.childUuidMost);
        	// Every intent carries the child pair; the two listed pairs and medType 2 add new,
        	// with medId for medType 2, while medType 1 or 10 adds new plus the row id under
        	// otherId and activity.
        	if ((reminder.typeUuidLeast == 2147483643L && reminder.typeUuidMost == 2147483639L)
        		|| (reminder.typeUuidLeast == 2147483611L && reminder.typeUuidMost == 2147483611L))
        	{
					intent.putExtra("new", true);
        	}
        	else if (medType == 2)
        	{
					intent.putExtra("new", true);
        			intent.putExtra("medId", id);
        	}
        	else if (medType == 10 || medType == 1)
        	{
					intent.putExtra("new", true);
        	    intent.putExtra("otherId", id);
					intent.putExtra("activity", id);
        	}
		}
		else
        {
            if (oldB != null)
                oldB.close();
        }
        return intent;
    }

    /**
     * Axis whose edges onChanged wraps; null after the no-argument constructor.
     */
    private Axis host;

    public ReminderScheduler() {}

    ReminderScheduler(Axis axis)
    {
        host = axis;
    }

    @Override
    public final void onChanged(Object obj, Object obj1)
    {
        // Ignores both arguments and calls only wrapAroundEdges, with 0 rather than the 1
        // ExportHelper passes.
        Axis.wrapAroundEdges(host, 0);
    }
}
