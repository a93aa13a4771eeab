package com.bridania.baby;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import unnamed.BabyTrackerDatabase;
import unnamed.MedPair;
import unnamed.TimeEntry;

/** A child and its entries, stored as the entry screens store them, for the stats and share tests. */
final class ReportEntries {
    static final long MIN = 60000L, HOUR = 60 * MIN;
    // a medicine type of the medicine list (category 2)
    static final long MED = 777L;

    final long least, most;

    ReportEntries(String name) {
        Cursor c = db().getChildById(db().insertNewChild(name, null, 0, 0, 0));
        least = c.getLong(4);
        most = c.getLong(5);
        c.close();
        c = db().getMedicineByUuid(MED, MED);
        if (c.getCount() == 0) {
            db().insertOtherWithUuid(MED, MED, 0, 0, "Vitamin D", null, 0, 2);
        }
        c.close();
    }

    static BabyTrackerDatabase db() {
        return BabyTrackerDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    void nap(long start, long end, String note) {
        db().insertEvent(start, end, least, most, null, 2147483646L, 2147483642L, note, null, 0f, null);
    }

    void bottle(long start, long end, float ounces, String note) {
        db().insertEvent(start, end, least, most, null, 2147483645L, 2147483641L, note, null, ounces, null);
    }

    // kind: "1" poop, "2" pee, "3" both
    void diaper(long at, String kind, String note) {
        db().insertEvent(at, at, least, most, kind, 2147483643L, 2147483639L, note, null, 0f, null);
    }

    // one dose (unit 0)
    void med(long at, String note) {
        db().insertEvent(at, at, least, most, null, MED, MED, note, 0, 1f, null);
    }

    // a feeding: the left side, then the right one
    void nursing(long left, long leftEnd, long right, long rightEnd, String note) {
        session(left, leftEnd, right, rightEnd, 0f, note, 2147483644L, 2147483640L);
    }

    // the left side only
    void pump(long start, long end, float ounces, String note) {
        session(start, end, -1, -1, ounces, note, 2147483612L, 2147483612L);
    }

    private void session(long s1, long e1, long s2, long e2, float amount, String note, long type, long type2) {
        MedPair p = new MedPair();
        p.first = side(s1, e1, 1, amount, note);
        p.second = side(s2, e2, 2, 0f, null);
        db().insertNurseSession(p, RuntimeEnvironment.getApplication(), type, type2);
    }

    private TimeEntry side(long start, long end, int side, float amount, String note) {
        TimeEntry e = new TimeEntry();
        e.startTime = start;
        e.endTime = end;
        e.createdMillis = least;
        e.modifiedMillis = most;
        e.amount = side;
        e.weight = amount;
        e.note = note;
        return e;
    }
}
