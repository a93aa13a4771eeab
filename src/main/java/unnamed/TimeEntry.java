/*
 * Mutable record of one logged event: its times, amounts, pause state, UUID halves and note, plus
 * links to a partner entry and a linked timer. copy makes a shallow field copy. isChangedFrom
 * compares a chosen subset of fields plus the note to detect edits. createIntent picks the edit
 * screen for the entry type and builds an EDIT intent carrying the row id. For types 4 and 8
 * without a linked timer, createIntent first loads the stored UUID and links the timer through the
 * database, which changes this entry.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.bridania.baby.Bottle2;
import com.bridania.baby.BottleTimerActivity;
import com.bridania.baby.Diaper;
import com.bridania.baby.GrowthEntryActivity;
import com.bridania.baby.JournalActivity;
import com.bridania.baby.MedEntryActivity;
import com.bridania.baby.Nap3;
import com.bridania.baby.NapTimerActivity;
import com.bridania.baby.NurseActivity;
import com.bridania.baby.NurseTimerActivity;
import com.bridania.baby.OtherEntryActivity;
import com.bridania.baby.OtherTimerActivity;
import com.bridania.baby.PumpActivity;
import com.bridania.baby.PumpTimerActivity;

public final class TimeEntry {
  private long revision;
  private long lastSync;
  public long pausedAt = -1L;
  public long rowId;
  public long startTime;
  public long endTime;
  public long timestamp;
  public int subType;
  public long createdMillis;
  public long modifiedMillis;
  public String note;
  public String label;
  public MedPair linkedTimer;
  public TimeEntry partnerEntry;
  public int status;
  public long pausedLength;
  public boolean isDone;
  public long uuidLeast;
  public long uuidMost;
  public float amount;
  public int entryType;
  public int quantity;
  public long pumpLeft;
  public long pumpRight;
  Drawable icon;
  public float weight;
  public int flags;

  /**
   * Shallow copy: partnerEntry, linkedTimer and icon are shared with the original, so changes made
   * through them show in both.
   */
  public final TimeEntry copy() {
    TimeEntry copy = new TimeEntry();
    copy.rowId = this.rowId;
    copy.startTime = this.startTime;
    copy.endTime = this.endTime;
    copy.amount = this.amount;
    copy.entryType = this.entryType;
    copy.quantity = this.quantity;
    copy.timestamp = this.timestamp;
    copy.isDone = this.isDone;
    copy.subType = this.subType;
    copy.createdMillis = this.createdMillis;
    copy.modifiedMillis = this.modifiedMillis;
    copy.note = this.note;
    copy.label = this.label;
    copy.partnerEntry = this.partnerEntry;
    copy.linkedTimer = this.linkedTimer;
    copy.status = this.status;
    copy.pausedAt = this.pausedAt;
    copy.pausedLength = this.pausedLength;
    copy.uuidLeast = this.uuidLeast;
    copy.uuidMost = this.uuidMost;
    copy.lastSync = this.lastSync;
    copy.revision = this.revision;
    copy.pumpLeft = this.pumpLeft;
    copy.pumpRight = this.pumpRight;
    copy.icon = this.icon;
    copy.weight = this.weight;
    copy.flags = this.flags;
    return copy;
  }

  /**
   * Returns true if createdMillis, modifiedMillis, start or end time, amount, status, either pump
   * side, pause fields, weight or the note differ. Label, quantity, subType, flags, timestamp and
   * the UUID halves are ignored.
   */
  public final boolean isChangedFrom(TimeEntry other) {
    boolean defaultResult = false;
    boolean changed;
    // amount and weight are floats compared exactly with ==, so even a tiny difference counts as a
    // change.
    if(other.createdMillis == this.createdMillis && other.modifiedMillis == this.modifiedMillis && other.startTime == this.startTime && other.endTime == this.endTime && other.amount == this.amount && other.status == this.status && other.pumpLeft == this.pumpLeft && other.pumpRight == this.pumpRight && other.pausedAt == this.pausedAt && other.pausedLength == this.pausedLength && other.weight == this.weight) {
      changed = false;
    } else {
      changed = true;
    }

    if(!changed) {
      // Null-safe note check: null against null is unchanged, null against text is changed, and
      // otherwise equals decides.
      if(other.note == null) {
        if(this.note != null) {
          changed = true;
        } else {
          changed = defaultResult;
        }
      } else if(!other.note.equals(this.note)) {
        changed = true;
      } else {
        changed = defaultResult;
      }
    }

    return changed;
  }

  /**
   * For types 4 and 8 with no linked timer, database must be usable, because the stored event is
   * read and linked before a screen is chosen.
   */
  public final Intent createIntent(Context context, BabyTrackerDatabase database) {
    java.lang.Class activityClass = null;
    switch(this.entryType) {
    case 1:
      // An endTime of 0 opens the timer screen and any other value opens the plain entry screen;
      // for example, a nap with endTime 0 goes to NapTimerActivity.
      if(this.endTime == 0L) {
        activityClass = NapTimerActivity.class;
      } else {
        activityClass = Nap3.class;
      }
      break;
    case 2:
      activityClass = Diaper.class;
      break;
    case 3:
      if(this.endTime == 0L) {
        activityClass = BottleTimerActivity.class;
      } else {
        activityClass = Bottle2.class;
      }
      break;
    case 4:
    case 8:
      // The flag checks below dereference linkedTimer, so this step must leave it set. The UUID
      // halves are copied from the stored row before linkNurseSession is called.
      if(this.linkedTimer == null) {
        TimeEntry stored = database.getEvent(this.rowId);
        this.uuidLeast = stored.uuidLeast;
        this.uuidMost = stored.uuidMost;
        database.linkNurseSession(this);
      }

      if(this.entryType == 4) {
        // The entry screen opens only for a finished session whose linked flag is false. An
        // endTime of 0, or a set flag, opens the timer screen instead; for example, endTime 0 with
        // the flag false still opens NurseTimerActivity.
        if(this.endTime != 0L && !this.linkedTimer.flag) {
          activityClass = NurseActivity.class;
        } else {
          activityClass = NurseTimerActivity.class;
        }
      } else if(this.endTime != 0L && !this.linkedTimer.flag) {
        activityClass = PumpActivity.class;
      } else {
        activityClass = PumpTimerActivity.class;
      }
      break;
    case 5:
      if(this.endTime == 0L) {
        activityClass = OtherTimerActivity.class;
      } else {
        activityClass = OtherEntryActivity.class;
      }
      break;
    case 6:
      activityClass = MedEntryActivity.class;
      break;
    case 7:
      activityClass = JournalActivity.class;
      break;
    case 9:
      // Types 9, 10 and 11 all open the same growth entry screen.
      activityClass = GrowthEntryActivity.class;
      break;
    case 10:
      activityClass = GrowthEntryActivity.class;
      break;
    case 11:
      activityClass = GrowthEntryActivity.class;
    }

    Intent intent = new Intent(context, activityClass);
    intent.setAction("android.intent.action.EDIT");
    intent.putExtra("id", this.rowId);
    // Only the nursing and pump screens receive the UUID halves. For an unlinked entry these were
    // just refreshed from the database above.
    if(activityClass == NurseTimerActivity.class || activityClass == NurseActivity.class || activityClass == PumpTimerActivity.class || activityClass == PumpActivity.class) {
      intent.putExtra("uuidLeast", this.uuidLeast);
      intent.putExtra("uuidMost", this.uuidMost);
    }

    return intent;
  }
}
