/*
 * Stores and queries a child-activity log in SQLite. Static methods take a raw SQLiteDatabase to
 * create the staging tables, migrate them to the uuid schema and seed default types, medicines and
 * buttons; instance methods use the single connection opened by getInstance. Children, event rows
 * in data, type rows in other, nurse sessions and buttons are keyed by a uuid split into two
 * longs, least then most, and joins match both halves. Built-in types use fixed pairs seeded by
 * insertDefaultOthers, and readers compare against those pairs to pick an entryType. Deleting
 * events, children, types or nurse sessions writes the removed uuids into the deleted table, which
 * getDeletedUuids, hasDeletedRecords and deleteDeletedUuids read and clear.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

/**
 * One instance per process comes from getInstance, which opens the database right after
 * construction. The pair (Long.MAX_VALUE - 1, Long.MAX_VALUE - 1) is the all-children pseudo child
 * that addDefaultChild creates, and several readers and button writers switch behaviour when they
 * see it.
 */
public final class BabyTrackerDatabase {

    /**
     * Row i holds the least and most halves for label i of insertTimedDefaults ('Play', 'Tummy
     * Time', 'Crying', 'Spit Up'); migrateToUuidSchema gives these same pairs to category-10 rows
     * found by those names, so both paths agree.
     */
    private static final long[][] timedTypeUuids = new long[][] {{2147483630L, 2147483629L},
        {2147483628L, 2147483627L},
        {2147483626L, 2147483625L},
        {2147483624L, 2147483623L}};

    /**
     * Fallback stats order that getChildStatsOrder returns for an ordinary child with no stats
     * rows; the array itself is returned, so a caller that writes into it changes the fallback for
     * later calls.
     */
    private static final int[] defaultButtonOrder = new int[] {1, 3, 4, 2, 5, 6};
    /**
     * Fallback order for the child pair (0, 0), the pair getEventsForRange and the min/max queries
     * treat as "all children" when they see a zero least half.
     */
    private static final int[] zeroChildButtonOrder = new int[] {1, 3, 4, 2, 8, 5, 6};
    /**
     * Fallback order for the all-children pseudo child (Long.MAX_VALUE - 1 on both halves).
     */
    private static final int[] allChildButtonOrder = new int[] {8, 6, 5, 1};

    /**
     * Index-parallel with medicineNames, medicineUnits, medicineIcons, medicineDoses and
     * medicineLengths: entry i of each array describes the same medicine, and insertMedicines
     * walks them together by index.
     */
    private static final long[][] medicineUuids = new long[][] {{2147483638L, 2147483637L},
        {2147483636L, 2147483635L},
        {2147483634L, 2147483633L},
        {2147483632L, 2147483631L}};

    /**
     * The names double as lookup keys in migrateToUuidSchema, which matches category-2 rows by
     * exactly these strings to assign the fixed pairs.
     */
    private static String[] medicineNames = new String[] {"Mylicon", "Tylenol", "Motrin", "Benadryl"};
    private static int[] medicineUnits = new int[] {1, 1, 1, 0};
    private static String[] medicineIcons = new String[] {"mylicon", "tylenol", "motrin", "benadryl"};
    private static float[] medicineDoses = new float[] {.3f, 0f, 0f, 1f};
    /**
     * Lengths in milliseconds: 3 * 60 * 60 * 1000 = 10,800,000 for the first, 28,800,000 for the
     * third and 21,600,000 for the fourth; the second is 0.
     */
    private static long[] medicineLengths = new long[] {3 * 60 * 60 * 1000, 0, 8 * 60 * 60 * 1000, 6 * 60 * 60 * 1000};

    /**
     * Entry i inserts the button whose literal _order is i + 1; insertButtonsFromArray starts at
     * index splitVersion and deleteTypeCascade picks sqls[order - 1], both relying on that offset.
     * The four placeholders take created, modified, child least and child most in that order.
     */
    private final static String[] defaultButtonSql = new String[] {"insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483645, 2147483641, ?, ?, 1)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483644, 2147483640, ?, ?, 2)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483646, 2147483642, ?, ?, 3)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483643, 2147483639, ?, ?, 4)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483621, 2147483621, ?, ?, 5)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483622, 2147483622, ?, ?, 6)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483619, 2147483619, ?, ?, 7)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483620, 2147483620, ?, ?, 8)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483618, 2147483618, ?, ?, 9)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483614, 2147483614, ?, ?, 10)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483617, 2147483617, ?, ?, 11)"};

    /**
     * Same layout as defaultButtonSql but used for the all-children pseudo child; entry i again
     * carries _order i + 1.
     */
    private final static String[] allChildButtonSql = new String[] {"insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483621, 2147483621, ?, ?, 1)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483612, 2147483612, ?, ?, 2)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483613, 2147483613, ?, ?, 3)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483646, 2147483642, ?, ?, 4)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483622, 2147483622, ?, ?, 5)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483619, 2147483619, ?, ?, 6)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483620, 2147483620, ?, ?, 7)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483618, 2147483618, ?, ?, 8)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483617, 2147483617, ?, ?, 9)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483614, 2147483614, ?, ?, 10)",
        "insert into buttons(created, modified, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, _order)values(?, ?,2147483616, 2147483616, ?, ?, 11)"};

    /**
     * Set once under the class lock in getInstance and never cleared here.
     */
    private static BabyTrackerDatabase instance;
    private DatabaseHelper dbHelper;
    /**
     * Writable connection, or a read-only one when openDatabase had to fall back; every instance
     * method uses it directly.
     */
    private SQLiteDatabase database;
    /**
     * Used by getEventsForDay and searchEvents to sort TimeEntry lists before returning them.
     */
    private final Comparator eventComparator = new EventOrderComparator();
    /**
     * The Context passed to the first getInstance call, used only to build the DatabaseHelper.
     */
    private final Context context;

    /**
     * Reads every child row and rewrites its buttons through insertDefaultButtonsFrom, each child
     * in its own transaction, so a failure part way leaves earlier children already rewritten. The
     * pseudo child picks up allChildButtonSql inside insertDefaultButtonsFrom.
     */
    public static void insertButtonsForAllChildren(SQLiteDatabase db, long created, int splitVersion) {
        Cursor cursor = db.rawQuery("select uuid_least, uuid_most from child", new String[0]);
        int count = cursor.getCount();
        cursor.moveToFirst();
        for (int i = 0; i < count; ++i) {
            insertDefaultButtonsFrom(db, cursor.getLong(0), cursor.getLong(1), created, splitVersion);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Creates the t_ staging tables, which keep integer link columns (type_cd, child_id, left_id,
     * right_id) next to the uuid columns; migrateToUuidSchema fills the uuid columns from those
     * links, copies rows into the final tables and drops every t_ table.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL("create table t_data (_id integer primary key autoincrement, type_uuid_least long not null, type_uuid_most long not null, child_uuid_least long not null, child_uuid_most long not null, start long not null, end long,extra number, notes text, units integer, paused_at long, paused_length long, amt number, uuid_least long not null, uuid_most long not null, created long not null, modified long not null, type_cd text,child_id long)");
        db.execSQL("create table t_other (_id integer primary key autoincrement, uuid_least long not null, uuid_most long not null, created long not null, modified long not null, type text, timed integer,icon text,category integer, units integer, dose number, length long,type_cd int)");
        db.execSQL("create table t_nurse (_id integer primary key autoincrement, uuid_least long not null, uuid_most long not null, created long not null, modified long not null, left_uuid_least long not null, left_uuid_most long not null, right_uuid_least long not null, right_uuid_most long not null, running integer,left_id long, right_id long)");
        db.execSQL("create table t_child (_id integer primary key autoincrement, uuid_least long not null, uuid_most long not null, created long not null, modified long not null, name varchar(255) not null, pic varchar(255), color integer, dob long, sex integer)");
        db.execSQL("create table t_reminders (_id integer primary key autoincrement, type_uuid_least long not null, type_uuid_most long not null, next long, length long, child_uuid_least long not null, child_uuid_most long not null, active integer,dismissed integer,type_cd int, child_id long)");
    }

    /**
     * Converts the t_ tables from integer links to uuid pairs, then replaces data, other, nurse,
     * child and reminders with copies that lack the integer columns. The steps run in a fixed
     * order: fresh uuids for every row, nurse sides relinked, child uuids pushed to data and
     * reminders, fixed pairs for built-in types, type uuids pushed by type_cd, then the table swap
     * and index rebuild. No transaction is opened here, so atomicity rests on the caller.
     */
    public static void migrateToUuidSchema(SQLiteDatabase db) {
        // Maps each t_data _id (boxed to Long) to the UUID it was given, so the nurse pass can
        // turn left_id and right_id into uuid pairs.
        HashMap uuidMap = new HashMap();

        // t_data must stay at index 0, because only the i == 0 pass records uuids in uuidMap.
        String[] tables = new String[] {"t_data", "t_child", "t_nurse", "t_other"};

        for (int i = 0; i < tables.length; ++i) {
            String table = tables[i];
            // The table name is concatenated because placeholders cannot name a table; the
            // compiled statement is reused for every row of that table.
            SQLiteStatement stmt = db.compileStatement("update " + table
                    + " set uuid_least = ?, uuid_most = ?, created = ?, modified = ? where _id = ?");

            Cursor cursor = db.rawQuery("select _id from " + table, new String[0]);
            int count = cursor.getCount();

            cursor.moveToFirst();
            // Taken once per table, so all rows of one table get the same created and modified
            // value.
            long now = System.currentTimeMillis();

            for (int j = 0; j < count; j++) {
                long rowId = cursor.getLong(0);
                // Every row gets a random uuid here, t_other rows included; the built-in types
                // among them are overwritten with fixed pairs further down.
                UUID uuid = UUID.randomUUID();

                // only the data rows are needed to relink nurse sessions
                if (i == 0) {
                    uuidMap.put(rowId, uuid);
                }

                stmt.bindLong(1, uuid.getLeastSignificantBits());
                stmt.bindLong(2, uuid.getMostSignificantBits());
                stmt.bindLong(3, now);
                stmt.bindLong(4, now);
                stmt.bindLong(5, rowId);
                stmt.execute();

                cursor.moveToNext();
            }

            cursor.close();
            stmt.close();
        }

        SQLiteStatement nurseUpdate = db.compileStatement("update t_nurse set left_uuid_least = ?, left_uuid_most = ?, right_uuid_least = ?, right_uuid_most = ? where _id = ?");
        SQLiteStatement nurseDelete = db.compileStatement("delete from t_nurse where _id = ?");

        // Nurse rows still name their two sides by t_data _id; those ids are resolved through
        // uuidMap below.
        Cursor cursor = db.rawQuery("select _id, left_id, right_id from t_nurse", new String[0]);
        int count = cursor.getCount();
        cursor.moveToFirst();

        // A nurse row is kept only when both left_id and right_id are found in uuidMap; for
        // example left_id 7 with no t_data row 7 deletes the nurse row even when right_id is
        // known.
        for (int j = 0; j < count; j++) {
            long rowId = cursor.getLong(0);
            long left_id = cursor.getLong(1);
            long right_id = cursor.getLong(2);

            UUID left = (UUID) uuidMap.get(left_id);
            UUID right = (UUID) uuidMap.get(right_id);

            if (left != null && right != null) {
                // clearBindings drops the previous row's values before all five slots are bound
                // again.
                nurseUpdate.clearBindings();
                nurseUpdate.bindLong(1, left.getLeastSignificantBits());
                nurseUpdate.bindLong(2, left.getMostSignificantBits());
                nurseUpdate.bindLong(3, right.getLeastSignificantBits());
                nurseUpdate.bindLong(4, right.getMostSignificantBits());
                nurseUpdate.bindLong(5, rowId);
                nurseUpdate.execute();
                cursor.moveToNext();
            } else {
                cursor.moveToNext();
                nurseDelete.bindLong(1, rowId);
                nurseDelete.execute();
            }
        }

        cursor.close();

        nurseUpdate.close();
        nurseDelete.close();

        // Child uuids exist now, so each data and reminder row linked by the integer child_id
        // receives its child's pair; rows whose child_id matches no t_child row are left as they
        // were by this loop.
        cursor = db.rawQuery("select _id, uuid_least, uuid_most from t_child", new String[0]);
        count = cursor.getCount();
        cursor.moveToFirst();

        for (int j = 0; j < count; j++) {
            long rowId = cursor.getLong(0);
            long uuid_least = cursor.getLong(1);
            long uuid_most = cursor.getLong(2);

            db.execSQL("update t_data set child_uuid_least = ?, child_uuid_most = ? where child_id = ?", new Long[] {uuid_least, uuid_most, rowId});

            db.execSQL("update t_reminders set child_uuid_least = ?, child_uuid_most = ? where child_id = ?", new Long[] {uuid_least, uuid_most, rowId});

            cursor.moveToNext();
        }

        cursor.close();

        // Built-in types are matched by their old integer type_cd; the type_cd 0 row gets pair (0,
        // 0), the pair insertBathOther also writes, and the four large codes get the pairs
        // insertDefaultOthers uses for the same rows.
        db.execSQL("update t_other set uuid_least = 0, uuid_most = 0 where type_cd = 0");
        db.execSQL("update t_other set uuid_least = 2147483646, uuid_most = 2147483642 where type_cd = 2147483646");
        db.execSQL("update t_other set uuid_least = 2147483644, uuid_most = 2147483640 where type_cd = 2147483644");
        db.execSQL("update t_other set uuid_least = 2147483643, uuid_most = 2147483639 where type_cd = 2147483643");
        db.execSQL("update t_other set uuid_least = 2147483645, uuid_most = 2147483641 where type_cd = 2147483645");
        // Medicines are matched by exact English name within category 2 and timed types by name
        // within category 10; a row renamed before migration keeps the random uuid from the first
        // pass.
        db.execSQL("update t_other set uuid_least = 2147483638, uuid_most = 2147483637 where type = 'Mylicon' and category=2");
        db.execSQL("update t_other set uuid_least = 2147483636, uuid_most = 2147483635 where type = 'Tylenol' and category=2");
        db.execSQL("update t_other set uuid_least = 2147483634, uuid_most = 2147483633 where type = 'Motrin' and category=2");
        db.execSQL("update t_other set uuid_least = 2147483632, uuid_most = 2147483631 where type = 'Benadryl' and category=2");

        db.execSQL("update t_other set uuid_least = 2147483630, uuid_most = 2147483629 where type = 'Play' and category=10");
        db.execSQL("update t_other set uuid_least = 2147483628, uuid_most = 2147483627 where type = 'Tummy Time' and category=10");
        db.execSQL("update t_other set uuid_least = 2147483626, uuid_most = 2147483625 where type = 'Crying' and category=10");
        db.execSQL("update t_other set uuid_least = 2147483624, uuid_most = 2147483623 where type = 'Spit Up' and category=10");

        // Data and reminder rows still refer to types by type_cd, so every t_other row's final
        // pair is copied onto each row that carries its code.
        SQLiteStatement dataUpdate = db.compileStatement("update t_data set type_uuid_least = ?, type_uuid_most = ? where type_cd = ?");
        SQLiteStatement reminderUpdate = db.compileStatement("update t_reminders set type_uuid_least = ?, type_uuid_most = ? where type_cd = ?");

        cursor = db.rawQuery("select type_cd, uuid_least, uuid_most from t_other", new String[0]);
        count = cursor.getCount();
        cursor.moveToFirst();

        String specialType;

        for (int j = 0; j < count; ++j) {
            long uuid_least = cursor.getLong(1);
            long uuid_most = cursor.getLong(2);
            // Reset for each row so a letter code chosen for one built-in type cannot leak into
            // the next row.
            specialType = null;

            // the built-in types were stored with letter codes
            if (uuid_least == 2147483646L) {
                specialType = "N";
            } else if (uuid_least == 2147483644L) {
                specialType = "T";
            } else if (uuid_least == 2147483645L) {
                specialType = "B";
            } else if (uuid_least == 2147483643L) {
                specialType = "D";
            }

            // Clearing both statements keeps the slot types from the previous row (text or
            // integer) from carrying over.
            dataUpdate.clearBindings();
            reminderUpdate.clearBindings();

            dataUpdate.bindLong(1, uuid_least);
            reminderUpdate.bindLong(1, uuid_least);
            dataUpdate.bindLong(2, uuid_most);
            reminderUpdate.bindLong(2, uuid_most);

            // For the four built-in types the code is bound as text: a t_other row with uuid_least
            // 2147483644 updates data and reminder rows whose type_cd is 'T'. Every other type
            // binds its numeric type_cd from column 0.
            if (specialType != null) {
                dataUpdate.bindString(3, specialType);
                reminderUpdate.bindString(3, specialType);
            } else {
                dataUpdate.bindLong(3, cursor.getLong(0));
                reminderUpdate.bindLong(3, cursor.getLong(0));
            }

            dataUpdate.execute();
            reminderUpdate.execute();
            cursor.moveToNext();
        }

        cursor.close();

        // Each final table is dropped without "if exists", so the old data, other, nurse, child
        // and reminders tables must exist; each is recreated without the integer link columns and
        // filled by insert-select from its t_ copy, keeping _id values.
        db.execSQL("drop table data");
        db.execSQL("create table data (_id integer primary key autoincrement, type_uuid_least long not null, type_uuid_most long not null, child_uuid_least long not null, child_uuid_most long not null, start long not null, end long,extra number, notes text, units integer, paused_at long, paused_length long, amt number, uuid_least long not null, uuid_most long not null, created long not null, modified long not null)");
        // Column order in the select matches the new table's declaration exactly, since
        // insert-select copies by position.
        db.execSQL("insert into data select _id, type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, start, end, extra, notes, units, paused_at, paused_length, amt, uuid_least, uuid_most, created, modified from t_data");
        db.execSQL("create index dataIndex3 on data (start)");
        db.execSQL("create index dataIndex4 on data (end)");
        db.execSQL("create index dataIndex5 on data (type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, start, end)");
        db.execSQL("drop table t_data");
        db.execSQL("drop table other");
        db.execSQL("create table other (_id integer primary key autoincrement, uuid_least long not null, uuid_most long not null, created long not null, modified long not null, type text, timed integer,icon text,category integer, units integer, dose number, length long)");
        db.execSQL("insert into other select _id, uuid_least, uuid_most, created, modified, type, timed, icon, category, units, dose, length from t_other");
        db.execSQL("create index otherIndex on other (uuid_least, uuid_most)");
        db.execSQL("drop table t_other");
        db.execSQL("drop table nurse");
        db.execSQL("create table nurse (_id integer primary key autoincrement, uuid_least long not null, uuid_most long not null, created long not null, modified long not null, left_uuid_least long not null, left_uuid_most long not null, right_uuid_least long not null, right_uuid_most long not null, running integer)");
        db.execSQL("insert into nurse select _id, uuid_least, uuid_most, created, modified, left_uuid_least, left_uuid_most, right_uuid_least, right_uuid_most, running from t_nurse");
        db.execSQL("drop table t_nurse");
        db.execSQL("drop table child");
        db.execSQL("create table child (_id integer primary key autoincrement, uuid_least long not null, uuid_most long not null, created long not null, modified long not null, name varchar(255) not null, pic varchar(255), color integer, dob long, sex integer)");
        db.execSQL("insert into child select _id, uuid_least, uuid_most, created, modified, name, pic, color, dob, sex from t_child");
        db.execSQL("drop table t_child");
        db.execSQL("drop table reminders");
        db.execSQL("create table reminders (_id integer primary key autoincrement, type_uuid_least long not null, type_uuid_most long not null, next long, length long, child_uuid_least long not null, child_uuid_most long not null, active integer,dismissed integer)");
        db.execSQL("insert into reminders select _id, type_uuid_least, type_uuid_most, next, length, child_uuid_least, child_uuid_most, active, dismissed from t_reminders");
        db.execSQL("drop table t_reminders");

        // These names are dropped with "if exists" so the rebuild below starts from a known set
        // whether or not earlier steps created them; dataIndex3 to dataIndex5, created just above,
        // are among those dropped and made again.
        String[] indexes = new String[] {"otherIndex",
            "remIndex",
            "dataIndex3",
            "dataIndex4",
            "dataIndex5",
            "nurseIndex1",
            "nurseIndex2",
            "childIndex"};

        for (String index : indexes) {
            db.execSQL("drop index if exists " + index);
        }

        db.execSQL("create index dataIndex3 on data (start)");
        db.execSQL("create index dataIndex4 on data (end)");
        db.execSQL("create index dataIndex5 on data (type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, start, end)");
        db.execSQL("create index dataIndex on data (uuid_least, uuid_most)");
        db.execSQL("create index otherIndex on other (uuid_least, uuid_most)");
        db.execSQL("create index nurseIndex1 on nurse (left_uuid_least, left_uuid_most)");
        db.execSQL("create index nurseIndex2 on nurse (right_uuid_least, right_uuid_most)");
        db.execSQL("create index nurseIndex3 on nurse (uuid_least, uuid_most)");
        db.execSQL("create index remIndex on reminders (type_uuid_least, type_uuid_most)");
        db.execSQL("create index childIndex on child (uuid_least, uuid_most)");
        // Indexes on modified back the max(modified) subqueries that getLastModified runs over
        // each table.
        db.execSQL("create index dMod on data (modified)");
        db.execSQL("create index cMod on child (modified)");
        db.execSQL("create index nMod on nurse (modified)");
        db.execSQL("create index oMod on other (modified)");
        // Refreshes SQLite's planner statistics after the bulk rewrite and the new indexes.
        db.execSQL("analyze");
    }

    /**
     * The class lock makes the first caller's Context the one kept for the process; later calls
     * return the same instance and ignore their context argument. The read-only flag returned by
     * openDatabase is dropped here, and isReadOnly reports it instead.
     */
    public static BabyTrackerDatabase getInstance(Context context) {
        synchronized (BabyTrackerDatabase.class) {
            if (instance == null) {
                instance = new BabyTrackerDatabase(context);
                instance.openDatabase();
            }

            return instance;
        }
    }

    /**
     * Private so that only getInstance creates the instance; the database is not opened until
     * openDatabase runs.
     */
    private BabyTrackerDatabase(Context context) {
        this.context = context;
    }

    // returns true when only a read-only database could be opened
    private boolean openDatabase() {
        // A new helper each time this runs; getInstance calls it once.
        this.dbHelper = new DatabaseHelper(this.context);

        boolean result = false;

        try {
            // getWritableDatabase throws SQLiteException when the file cannot be opened for
            // writing; the catch then opens it read-only and the method returns true.
            this.database = this.dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            result = true;
            this.database = this.dbHelper.getReadableDatabase();
        }

        return result;
    }

    /**
     * False both when no database is open and when a writable one is.
     */
    public final boolean isReadOnly() {
        return this.database != null && this.database.isReadOnly();
    }

    public final boolean isOpen() {
        return this.database != null && this.database.isOpen();
    }

    /**
     * Removes every child, event and nurse row without writing tombstones to deleted, and leaves
     * buttons, reminders, child_order and stats untouched.
     */
    public final void clearChildData() {
        this.database.execSQL("delete from child");
        this.database.execSQL("delete from data");
        this.database.execSQL("delete from nurse");
    }

    public final void clearOtherData() {
        this.database.execSQL("delete from other");
    }

    public final void clearReminderData() {
        this.database.execSQL("delete from reminders");
    }

    /**
     * Writes to the pre-uuid layout, with explicit _id and type_cd columns; the final other table
     * built by migrateToUuidSchema has no type_cd, so this only fits the older schema.
     */
    public static void insertBathType(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            // Bath gets _id 0 and type_cd 0, the code migrateToUuidSchema maps to pair (0, 0).
            db.execSQL("insert into other(_id, type_cd, type, timed) values(0, 0, 'Bath', 0)");
            String[] labels = new String[] {"Play", "Tummy Time", "Crying", "Spit Up"};
            int[] timed = new int[] {1, 1, 1, 0};

            for (int i = 0; i < labels.length; ++i) {
                // Labels are fixed literals, so concatenation yields valid SQL; i = 1 produces
                // values(2,2,'Tummy Time', 1).
                db.execSQL("insert into other(_id, type_cd, type, timed) values(" + (i + 1) + "," + (i + 1) + ",'" + labels[i] + "', " + timed[i] + ")");
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Seeds Bath plus the four category-10 types in one transaction; insertBathOther opens none of
     * its own and so joins this one.
     */
    public static void insertTimedDefaults(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            insertBathOther(db);

            String[] labels = new String[] {"Play", "Tummy Time", "Crying", "Spit Up"};
            int[] timed = new int[] {1, 1, 1, 0};
            long created = System.currentTimeMillis();

            for (int i = 0; i < labels.length; ++i) {
                // For i = 0 this writes pair (2147483630, 2147483629) for 'Play' with timed 1,
                // category 10 and identical created and modified times.
                db.execSQL("insert into other(uuid_least, uuid_most, type, timed, category, created, modified) values(" + timedTypeUuids[i][0] + ", " + timedTypeUuids[i][1] + ", '" + labels[i] + "', " + timed[i] + ", 10, " + created + ", " + created + ")");
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Gives uncategorized rows with timed 0 or 1 category 10, then sets Bath's icon and category
     * 1; because the second update runs last, an uncategorized Bath row ends at category 1, not
     * 10.
     */
    public static void fixOtherCategories(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            db.execSQL("update other set category=10 where timed in (0,1) and category is null");
            db.execSQL("update other set icon='bath', category=1 where type='Bath'");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Seeds the built-in types with their fixed pairs in one transaction, then the growth rows;
     * callers elsewhere compare against these pairs, so changing a pair here breaks those
     * comparisons.
     */
    public static void insertDefaultOthers(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            long created = System.currentTimeMillis();

            // created is concatenated as a number; every row in this batch shares it for both
            // created and modified.
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483646, 2147483642, 'Nap', 1, 'nap_1', 0,0,0,0,"
                    + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483645, 2147483641, 'Bottle', 1, 'bottle', 0,0,0,0," + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483644, 2147483640, 'Nursing', 1, 'nursing', 0,0,0,0," + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483643, 2147483639, 'Diaper', 0, 'diaper', 0,0,0,0," + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483622, 2147483622, 'Other', 0, 'other', 12,0,0,0," + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483621, 2147483621, 'Medicine', 0, 'rx', 11,0,0,0," + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483620, 2147483620, 'Charts', 0, 'charts', 4,0,0,0," + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483619, 2147483619, 'Stats', 0, 'stats', 5,0,0,0," + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483618, 2147483618, 'Reminders', 0, 'alarm', 6,0,0,0," + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483617, 2147483617, 'Share', 0, 'email_2', 7,0,0,0," + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483616, 2147483616, 'Manage', 0, 'manage_kids1', 8,0,0,0," + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483615, 2147483615, 'Help', 0, 'help', 9,0," + "0,0," + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483614, 2147483614, 'Sync', 0, 'sync', 3,0,0,0," + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483613, 2147483613, 'Journal', 0, 'journal', 13,0,0,0," + created + "," + created + ")");
            db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
                    + " values(2147483612, 2147483612, 'Pump', 1, 'pump', 0,0,0,0," + created + "," + created + ")");
            // Runs inside this transaction; a failure in the growth inserts rolls back every row
            // seeded above.
            insertGrowthTypes(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * splitVersion 0 makes insertButtonsFromArray insert all eleven positions.
     */
    public static void insertDefaultButtons(SQLiteDatabase db, long childUuidLeast, long childUuidMost, long created) {
        insertDefaultButtonsFrom(db, childUuidLeast, childUuidMost, created, 0);
    }

    /**
     * Chooses the statement set by child pair, then hands over to insertButtonsFromArray, which
     * does the replacing.
     */
    private static void insertDefaultButtonsFrom(SQLiteDatabase db, long childUuidLeast, long childUuidMost, long created, int splitVersion) {
        String[] sql = defaultButtonSql;

        // the "all children" pseudo child has its own button set
        if (childUuidLeast == Long.MAX_VALUE - 1 && childUuidMost == Long.MAX_VALUE - 1) {
            // The pseudo child's buttons come from allChildButtonSql; every other child gets
            // defaultButtonSql.
            sql = allChildButtonSql;
        }

        insertButtonsFromArray(db, childUuidLeast, childUuidMost, created, splitVersion, sql);
    }

    /**
     * Replaces a child's buttons in one transaction; when called inside an outer transaction it is
     * nested and commits only with it.
     */
    private static void insertButtonsFromArray(SQLiteDatabase db, long childUuidLeast, long childUuidMost, long created, int splitVersion, String[] sql) {
        db.beginTransaction();

        try {
            // Every existing button of the child is removed first, whatever splitVersion is; with
            // splitVersion 4 the child ends with orders 5 to 11 only.
            db.execSQL("delete from buttons where child_uuid_least = ? and child_uuid_most = ?", new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost)});

            // Same four values for every statement, in the order of the placeholders: created,
            // modified, child least, child most.
            String[] args = new String[] {Long.toString(created),
                Long.toString(created),
                Long.toString(childUuidLeast),
                Long.toString(childUuidMost)};

            // splitVersion is the first array index inserted: 0 inserts all eleven, 11 inserts
            // none, and a negative value throws on sql[i].
            for (int i = splitVersion; i < sql.length; i++) {
                db.execSQL(sql[i], args);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Pre-uuid layout again: _id and type_cd both take the large codes that migrateToUuidSchema
     * later maps to fixed pairs.
     */
    public static void insertBasicOthers(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            db.execSQL("insert into other(_id, type_cd, type, timed, icon, category) values(2147483646, 2147483646,'Nap', 1, 'nap_1', 0)");
            db.execSQL("insert into other(_id, type_cd, type, timed, icon, category) values(2147483645, 2147483645,'Bottle', 1,'bottle', 0)");
            db.execSQL("insert into other(_id, type_cd, type, timed, icon, category) values(2147483644, 2147483644, 'Nursing',1,'nursing', 0)");
            db.execSQL("insert into other(_id, type_cd, type, timed, icon, category) values(2147483643, 2147483643, 'Diaper',0,'diaper', 0)");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Opens no transaction, so it commits with whatever transaction the caller holds, as in
     * insertTimedDefaults.
     */
    public static void insertBathOther(SQLiteDatabase db) {
        long created = System.currentTimeMillis();
        db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified)"
            + " values(0, 0, 'Bath', 0,"
            + " 'bath', 1,0,0,0," + created + "," + created + ")");
    }

    /**
     * created and modified are 0 for all four rows; no transaction of its own, so
     * insertDefaultOthers' transaction covers it there.
     */
    public static void insertGrowthTypes(SQLiteDatabase db) {
        db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified) values(2147483611, 2147483611, 'Growth', 0, 'growth', 14,0,0,0,0,0)");
        db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified) values(2147483609, 2147483609, 'Height', 0, 'height', 0,0,0,0,0,0)");
        db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified) values(2147483610, 2147483610, 'Weight', 0, 'weight', 0,0,0,0,0,0)");
        db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified) values(2147483608, 2147483608, 'Head Circumference', 0, 'head', 0,0,0,0,0,0)");
    }

    /**
     * No existence check, unlike insertJournalType; calling it after insertDefaultOthers has
     * seeded Pump adds a second row with the same pair.
     */
    public static void insertPumpType(SQLiteDatabase db) {
        db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified) values(2147483612, 2147483612, 'Pump', 1, 'pump', 0,0,0,0,0,0)");
    }

    /**
     * Inserts Journal only when no other row has its pair, so repeated calls leave exactly one
     * such row.
     */
    public static void insertJournalType(SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            // Parameters are bound as text; SQLite's column affinity converts them for the integer
            // comparison.
            cursor = db.rawQuery("select 1 from other where uuid_least = ? and uuid_most = ?", new String[] {Long.toString(2147483613L), Long.toString(2147483613L)});
            boolean journalExists = cursor != null && cursor.getCount() > 0;

            if (!journalExists) {
                db.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified) values(2147483613, 2147483613, 'Journal', 0, 'journal', 13,0,0,0,0,0)");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every button of every child as ButtonInfo, grouped by child pair and ascending
     * _order within each child; no other join, so buttons of deleted types are included.
     */
    public final ArrayList getButtons() {
        ArrayList buttons = new ArrayList(4);
        SQLiteDatabase db = this.database;
        // Sorting by child pair first keeps each child's buttons together in the list.
        String query = "select b.type_uuid_least, b.type_uuid_most, b.child_uuid_least, b.child_uuid_most, b.created, b.modified, b._order from buttons b order by b.child_uuid_least, b.child_uuid_most, b._order asc";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            ButtonInfo b;
            cursor.moveToFirst();
            int count = cursor.getCount();

            for (int i = 0; i < count; i++) {
                b = new ButtonInfo();
                b.typeUuidLeast = cursor.getLong(0);
                b.typeUuidMost = cursor.getLong(1);
                b.childUuidLeast = cursor.getLong(2);
                b.childUuidMost = cursor.getLong(3);
                b.createdMillis = cursor.getLong(4);
                b.modifiedMillis = cursor.getLong(5);
                b.orderIndex = cursor.getInt(6);
                buttons.add(b);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return buttons;
    }

    /**
     * Changes only the type and modified time of the button at that position; returns false when
     * the child has no button there, without inserting one.
     */
    public final boolean updateButtonType(long childUuidLeast, long childUuidMost, long typeUuidLeast, long typeUuidMost, int order) {
        ContentValues values = new ContentValues();
        values.put("type_uuid_least", (Long)typeUuidLeast);
        values.put("type_uuid_most", (Long)typeUuidMost);
        long nowMillis = System.currentTimeMillis();
        values.put("modified", (Long)nowMillis);
        // The where clause holds only numbers, so concatenation gives valid SQL.
        String where = "_order = " + order + " and child_uuid_least = " + childUuidLeast + " and child_uuid_most = " + childUuidMost;
        return this.database.update("buttons", values, where, null) > 0;
    }

    /**
     * Upsert: the timestamps come from the caller instead of the clock, and the child pair and
     * _order are added only on the insert path.
     */
    public final void saveButton(long childUuidLeast, long childUuidMost, long typeUuidLeast, long typeUuidMost, int order, long createdMillis, long modifiedMillis) {
        ContentValues values = new ContentValues();
        values.put("type_uuid_least", (Long)typeUuidLeast);
        values.put("type_uuid_most", (Long)typeUuidMost);
        values.put("created", (Long)createdMillis);
        values.put("modified", (Long)modifiedMillis);

        String where = "_order = " + order + " and child_uuid_least = " + childUuidLeast + " and child_uuid_most = " + childUuidMost;

        // update returns the number of rows changed; 0 means no button at that position, so the
        // row is inserted.
        if (this.database.update("buttons", values, where, null) == 0) {
            values.put("child_uuid_least", (Long)childUuidLeast);
            values.put("child_uuid_most", (Long)childUuidMost);
            values.put("_order", (Integer)order);
            this.database.insert("buttons", null, values);
        }
    }

    /**
     * Lists every type row as a ButtonInfo with icon and localized label, sorted by category and
     * name; childUuidLeast and childUuidMost only decide whether the pseudo child's visibility
     * filter applies.
     */
    public final ArrayList getActivityButtons(Resources resources, long childUuidLeast, long childUuidMost) {
        ArrayList buttons = new ArrayList(15);
        SQLiteDatabase db = this.database;
        // Unfiltered read of other; the child pair is not part of the query.
        String query = "select o.icon, o.type, o.uuid_least, o.uuid_most, o.timed, o.category from other o order by o.category asc, o.type asc";
        Cursor cursor = db.rawQuery(query, new String[0]);
        // Only the pseudo child applies isVisibleType; the growth measurement filter below applies
        // to every child.
        boolean showAll = childUuidLeast == Long.MAX_VALUE - 1 && childUuidMost == Long.MAX_VALUE - 1;

        if (cursor != null) {
            ButtonInfo b;
            cursor.moveToFirst();
            int count = cursor.getCount();

            for (int i = 0; i < count; i++) {
                b = new ButtonInfo();
                b.typeUuidLeast = cursor.getLong(2);
                b.typeUuidMost = cursor.getLong(3);

                boolean filtered = false;

                // isVisibleType removes the built-in per-child types when the list is for all
                // children.
                if (showAll) {
                    filtered = !isVisibleType(b.typeUuidLeast, b.typeUuidMost);
                }

                // weight, head circumference and height are shown under growth
                if (b.typeUuidLeast == 2147483610L && b.typeUuidMost == 2147483610L) {
                    filtered = true;
                } else if (b.typeUuidLeast == 2147483608L && b.typeUuidMost == 2147483608L) {
                    filtered = true;
                } else if (b.typeUuidLeast == 2147483609L && b.typeUuidMost == 2147483609L) {
                    filtered = true;
                }

                if (!filtered) {
                    // position is the cursor row index, counting filtered rows, so positions can
                    // skip; if row 3 is Weight, the list goes from position 2 to 4.
                    b.position = i;
                    b.icon = AppUtil.loadDrawable(cursor.getString(0), resources);
                    b.label = AppUtil.toLocalizedName(resources, cursor.getString(1));
                    // timed is true only for the value 1; null or any other value reads as false.
                    b.timed = cursor.getInt(4) == 1;
                    b.category = cursor.getInt(5);
                    buttons.add(b);
                }

                cursor.moveToNext();
            }

            cursor.close();
        }

        return buttons;
    }

    /**
     * Checks whether the type occupies one of the first four button positions (_order 1 to 4) of
     * that child.
     */
    public final boolean hasButtonInTopFour(long childUuidLeast, long childUuidMost, long typeUuidLeast, long typeUuidMost) {
        boolean found = false;
        SQLiteDatabase db = this.database;
        // _order starts at 1 in the insert statements, so _order < 5 covers exactly the first four
        // positions.
        String query = "select 1 from buttons where type_uuid_least = ? and type_uuid_most = ? and child_uuid_least = ? and child_uuid_most = ? and _order < 5";
        Cursor cursor = db.rawQuery(query, new String[]{Long.toString(typeUuidLeast), Long.toString(typeUuidMost), Long.toString(childUuidLeast), Long.toString(childUuidMost)});
        if (cursor != null) {
            found = cursor.getCount() > 0;
            cursor.close();
        }
        return found;
    }

    /**
     * Builds up to four ButtonInfo entries with bitmaps scaled to scale by scale pixels, in _order
     * order.
     */
    public final ButtonInfo[] getTopButtonArray(long childUuidLeast, long childUuidMost, Resources resources, int scale) {
        // Slots past the number of joined rows stay null, and callers must handle that.
        ButtonInfo[] buttons = new ButtonInfo[4];
        SQLiteDatabase db = this.database;
        // Inner join with other: a button whose type row is missing is skipped and the next one
        // moves up a slot.
        String query = "select b.type_uuid_least, b.type_uuid_most, o.timed, o.icon, o.type, o.category from buttons b, other o where b.type_uuid_least = o.uuid_least and b.type_uuid_most = o.uuid_most and b.child_uuid_least = ? and b.child_uuid_most = ? order by b._order asc";
        Cursor cursor = db.rawQuery(query, new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost)});

        if (cursor != null) {
            cursor.moveToFirst();
            ButtonInfo b;
            int count = cursor.getCount();

            // Only the first four rows are turned into buttons; later rows are ignored.
            if (count > 4) {
                count = 4;
            }

            for (int i = 0; i < count; i++) {
                b = new ButtonInfo();
                b.childUuidLeast = childUuidLeast;
                b.childUuidMost = childUuidMost;
                b.typeUuidLeast = cursor.getLong(0);
                b.typeUuidMost = cursor.getLong(1);
                b.timed = cursor.getInt(2) == 1;
                b.label = AppUtil.toLocalizedName(resources, cursor.getString(4));
                String iconName = cursor.getString(3);

                if (iconName != null) {
                    // a leading slash marks a custom icon file
                    if (iconName.startsWith("/")) {
                        // A path starting with "/" is decoded straight from the file; the result
                        // is null when decoding fails.
                        b.bitmap = BitmapFactory.decodeFile(iconName);
                    } else {
                        // Looks the icon name up as a drawable in the app's own package; 0 means
                        // no such resource and the bitmap stays null.
                        int iconId = resources.getIdentifier(iconName, "drawable", "com.bridania.baby");
                        if (iconId != 0) {
                            b.bitmap = BitmapFactory.decodeResource(resources, iconId);
                        }
                    }

                    if (b.bitmap != null) {
                        // createScaledBitmap can return the same object when no scaling is needed,
                        // so the original is recycled only when a new bitmap came back.
                        Bitmap temp = Bitmap.createScaledBitmap(b.bitmap, scale, scale, true);
                        if (temp != b.bitmap) {
                            b.bitmap.recycle();
                        }
                        b.bitmap = temp;
                    }
                }

                b.category = cursor.getInt(5);
                buttons[i] = b;
                cursor.moveToNext();
            }

            cursor.close();
        }

        return buttons;
    }

    /**
     * Like getTopButtonArray but returns every button of the child, with icons as BitmapDrawables
     * adjusted to the display density.
     */
    public final ArrayList getButtonList(long childUuidLeast, long childUuidMost, Resources resources, int scale) {
        ArrayList buttons = new ArrayList(15);
        SQLiteDatabase db = this.database;
        String query = "select b.type_uuid_least, b.type_uuid_most, o.timed, o.icon, o.type, o.category from buttons b, other o where b.type_uuid_least = o.uuid_least and b.type_uuid_most = o.uuid_most and b.child_uuid_least = ? and b.child_uuid_most = ? order by b._order asc";
        Cursor cursor = db.rawQuery(query, new String[]{Long.toString(childUuidLeast), Long.toString(childUuidMost)});

        if (cursor != null) {
            cursor.moveToFirst();
            ButtonInfo b;
            int count = cursor.getCount();

            for (int i = 0; i < count; i++) {
                b = new ButtonInfo();
                b.childUuidLeast = childUuidLeast;
                b.childUuidMost = childUuidMost;
                b.typeUuidLeast = cursor.getLong(0);
                b.typeUuidMost = cursor.getLong(1);
                b.timed = cursor.getInt(2) == 1;
                b.label = AppUtil.toLocalizedName(resources, cursor.getString(4));
                String iconName = cursor.getString(3);
                Bitmap bitmap;

                if (iconName != null) {
                    if (iconName.startsWith("/")) {
                        // Custom icon files go through BitmapUtil.decodeScaledFile with the target
                        // size instead of decode-then-scale.
                        bitmap = BitmapUtil.decodeScaledFile(iconName, scale);
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        BitmapUtil.setTargetDensity(drawable, resources.getDisplayMetrics());
                        b.icon = drawable;
                    } else {
                        // Resource icons are decoded full size, scaled to scale by scale, and the
                        // original recycled when a new bitmap was made.
                        int iconId = resources.getIdentifier(iconName, "drawable", "com.bridania.baby");
                        if (iconId != 0) {
                            bitmap = BitmapFactory.decodeResource(resources, iconId);
                            if (bitmap != null) {
                                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scale, scale, true);
                                if (scaled != bitmap) {
                                    bitmap.recycle();
                                }
                                BitmapDrawable drawable = new BitmapDrawable(scaled);
                                BitmapUtil.setTargetDensity(drawable, resources.getDisplayMetrics());
                                b.icon = drawable;
                            }
                        }
                    }
                }

                b.category = cursor.getInt(5);
                buttons.add(b);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return buttons;
    }

    /**
     * Fills typeNames and typeKeys in parallel with the types a reminder can be added for; each
     * key is "least,most", for example "2147483646,2147483642".
     */
    public final void collectAddableTypes(ArrayList typeNames, ArrayList typeKeys, long childUuidLeast, long childUuidMost, long excludeUuidLeast, long excludeUuidMost) {
        // The pseudo child uses isVisibleType; every other child uses the explicit list of pairs
        // below.
        boolean showAll = childUuidLeast == Long.MAX_VALUE - 1 && childUuidMost == Long.MAX_VALUE - 1;
        SQLiteDatabase db = this.database;
        // types that already have a reminder for this child are left out, except the excluded one
        String query = "select o.uuid_least, o.uuid_most, o.type from other o where o.category in (?,?,?,?,?,?) and o.uuid_least || ',' || o.uuid_most not in (" +
            "    select r.type_uuid_least || ',' || r.type_uuid_most " +
            "    from reminders r " +
            "    where r.child_uuid_least = ? " +
            "    and r.child_uuid_most = ? " +
            "    and not (r.type_uuid_least = ? and r.type_uuid_most = ?) " +
            ") order by o.category asc";

        // The six integers fill the category list (0, 1, 2, 10, 13, 14), then the child pair and
        // the excluded type pair fill the subquery.
        Cursor cursor = db.rawQuery(query,
            new String[]{Integer.toString(0),
                Integer.toString(1),
                Integer.toString(2),
                Integer.toString(10),
                Integer.toString(13),
                Integer.toString(14),
                Long.toString(childUuidLeast),
                Long.toString(childUuidMost),
                Long.toString(excludeUuidLeast),
                Long.toString(excludeUuidMost)});

        if (cursor != null) {
            cursor.moveToFirst();
            int count = cursor.getCount();

            for (int i = 0; i < count; i++) {
                long uuidLeast = cursor.getLong(0);
                long uuidMost = cursor.getLong(1);
                boolean filtered = false;

                // Pseudo child: any type that isVisibleType rejects is dropped.
                if (showAll) {
                    filtered = !isVisibleType(uuidLeast, uuidMost);
                } else {
                    // Ordinary children lose the pairs listed here, which include the growth
                    // measurements and Pump.
                    if (uuidLeast == 2147483624L && uuidMost == 2147483623L) {
                        filtered = true;
                    } else if (uuidLeast == 2147483626L && uuidMost == 2147483625L) {
                        filtered = true;
                    } else if (uuidLeast == 2147483608L && uuidMost == 2147483608L) {
                        filtered = true;
                    } else if (uuidLeast == 2147483609L && uuidMost == 2147483609L) {
                        filtered = true;
                    } else if (uuidLeast == 2147483610L && uuidMost == 2147483610L) {
                        filtered = true;
                    } else if (!showAll && uuidLeast == 2147483612L && uuidMost == 2147483612L) {
                        filtered = true;
                    }
                }

                if (!filtered) {
                    // Both lists get one entry per surviving row, so index i in typeKeys and
                    // typeNames describes the same type.
                    typeKeys.add(uuidLeast + "," + uuidMost);
                    typeNames.add(cursor.getString(2));
                }

                cursor.moveToNext();
            }

            cursor.close();
        }
    }

    /**
     * Returns false for twelve fixed pairs and true for any other pair; the pairs are the ones
     * insertDefaultOthers, insertTimedDefaults, insertBathOther, insertMedicines and
     * insertGrowthTypes give to Diaper, Bath, Bottle, Play, Tummy Time, Crying, Spit Up, Mylicon,
     * Nursing, Weight, Height and Head Circumference.
     */
    public static boolean isVisibleType(long uuidLeast, long uuidMost) {
        return !(uuidLeast == 2147483643L && uuidMost == 2147483639L) && !(uuidLeast == 0 && uuidMost == 0) && !(uuidLeast == 2147483645L && uuidMost == 2147483641L) && !(uuidLeast == 2147483630L && uuidMost == 2147483629L) && !(uuidLeast == 2147483628L && uuidMost == 2147483627L) && !(uuidLeast == 2147483626L && uuidMost == 2147483625L) && !(uuidLeast == 2147483624L && uuidMost == 2147483623L) && !(uuidLeast == 2147483638L && uuidMost == 2147483637L) && !(uuidLeast == 2147483644L && uuidMost == 2147483640L) && !(uuidLeast == 2147483610L && uuidMost == 2147483610L) && !(uuidLeast == 2147483609L && uuidMost == 2147483609L) && !(uuidLeast == 2147483608L && uuidMost == 2147483608L);
    }

    /**
     * Replaces every category-2 row with the four built-in medicines in one transaction.
     */
    public static void insertMedicines(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Rows added through insertMedicineOther are deleted too, since they also have
            // category 2; after a successful run the four built-in medicines are the only
            // category-2 rows.
            db.execSQL("delete from other where category = 2");
            ContentValues values = new ContentValues();

            // One ContentValues is reused; each pass overwrites every key, so nothing carries over
            // between medicines.
            for (int i = 0; i < medicineNames.length; i++) {
                values.put("uuid_least", medicineUuids[i][0]);
                values.put("uuid_most", medicineUuids[i][1]);
                values.put("created", System.currentTimeMillis());
                values.put("modified", System.currentTimeMillis());
                values.put("type", medicineNames[i]);
                values.put("timed", 0);
                values.put("category", 2);
                values.put("icon", medicineIcons[i]);
                values.put("units", medicineUnits[i]);
                values.put("dose", medicineDoses[i]);
                values.put("length", medicineLengths[i]);

                // insert returns -1 on failure; the exception skips setTransactionSuccessful, so
                // endTransaction rolls back the delete as well.
                if (db.insert("other", null, values) == -1) {
                    throw new RuntimeException("Error initialzing meds");
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Pre-uuid layout: each medicine goes into other with type_cd 1000 + i and into the medicine
     * table with the same code; Motrin, index 2, gets 1002.
     */
    public static void insertMedicineTypes(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();

            ContentValues medValues = new ContentValues();

            for (int i = 0; i < medicineNames.length; i++) {
                // The code ties the other row to its medicine row; migrateToUuidSchema later
                // pushes the other row's pair by this same type_cd.
                values.put("type_cd", i + 1000);
                values.put("type", medicineNames[i]);
                values.put("timed", 0);
                values.put("icon", medicineIcons[i]);
                values.put("category", 2);
                db.insert("other", null, values);

                medValues.put("type_cd", i + 1000);
                medValues.put("dose", medicineDoses[i]);
                medValues.put("units", medicineUnits[i]);
                medValues.put("dose", medicineDoses[i]);
                medValues.put("length", medicineLengths[i]);
                db.insert("medicine", null, medValues);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds a medicine type with category 2, timed 0 and a random uuid; the new row id is
     * discarded.
     */
    public final void insertMedicineOther(String newType, String icon) {
        insertOtherRow(newType, 0, 2, icon);
    }

    /**
     * Always writes timed 0, so calling it on a timed type makes it untimed.
     */
    public final boolean updateOtherType(long rowId, String newType, String icon) {
        return updateOtherRow(rowId, newType, 0, icon);
    }

    /**
     * New types made here land in category 10, the category getTypesByCategory lists.
     */
    public final long insertOtherTimed(String newType, boolean timed, String icon) {
        return insertOtherRow(newType, timed ? 1 : 0, 10, icon);
    }

    /**
     * Keeps the caller's uuid and timestamps as given, unlike insertOtherRow, which generates
     * them.
     */
    public final long insertOtherWithUuid(long uuidLeast, long uuidMost, long created, long modified, String newType, String icon, int timed, int category) {
        ContentValues values = new ContentValues();
        values.put("uuid_least", (Long)uuidLeast);
        values.put("uuid_most", (Long)uuidMost);
        values.put("created", (Long)created);
        values.put("modified", (Long)modified);
        values.put("type", newType);
        values.put("timed", (Integer)timed);
        values.put("category", (Integer)category);
        values.put("icon", icon);
        return this.database.insert("other", null, values);
    }

    /**
     * Updates by _id with caller-supplied timestamps; the uuid pair is left unchanged.
     */
    public final boolean updateOtherRecord(long rowId, long created, long modified, String newType, String icon, int timed, int category) {
        ContentValues values = new ContentValues();
        values.put("created", (Long)created);
        values.put("modified", (Long)modified);
        values.put("type", newType);
        values.put("timed", (Integer)timed);
        values.put("category", (Integer)category);
        values.put("icon", icon);
        return this.database.update("other", values, "_id=" + rowId, null) > 0;
    }

    /**
     * Shared by the public insert helpers: random uuid, created and modified both set to now;
     * returns the new row id or -1.
     */
    private long insertOtherRow(String newType, int timed, int category, String icon) {
        ContentValues values = new ContentValues();
        UUID uuid = UUID.randomUUID();
        values.put("uuid_least", (Long)uuid.getLeastSignificantBits());
        values.put("uuid_most", (Long)uuid.getMostSignificantBits());
        values.put("created", System.currentTimeMillis());
        values.put("modified", System.currentTimeMillis());
        values.put("type", newType);
        values.put("timed", (Integer)timed);
        values.put("category", category);
        values.put("icon", icon);
        return this.database.insert("other", null, values);
    }

    /**
     * Same as updateOtherType but keeps the timed flag the caller chooses.
     */
    public final boolean updateOtherTypeTimed(long rowId, String newType, boolean timed, String icon) {
        return updateOtherRow(rowId, newType, timed ? 1 : 0, icon);
    }

    /**
     * Leaves uuid, category and created alone and stamps modified with now.
     */
    private boolean updateOtherRow(long rowId, String newType, int timed, String icon) {
        ContentValues values = new ContentValues();
        values.put("type", newType);
        values.put("timed", (Integer)timed);
        values.put("modified", System.currentTimeMillis());
        values.put("icon", icon);
        return this.database.update("other", values, "_id=" + rowId, null) > 0;
    }

    /**
     * The returned cursor is already on its first row when one exists; the caller owns it and must
     * close it.
     */
    public final Cursor getOtherById(long id) {
        Cursor cursor = this.database.query(true, "other", new String[] {"_id", "uuid_least", "uuid_most", "type", "timed", "category", "icon"}, "_id" + "=" + id, null, null, null, null, null);

        // On an empty result moveToFirst returns false and reads from the cursor would fail, so
        // callers check getCount.
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Same columns as getOtherById, matched by uuid pair instead of _id.
     */
    public final Cursor getOtherByUuid(long uuidLeast, long uuidMost) {
        Cursor cursor = this.database.query(true, "other", new String[] {"_id", "uuid_least", "uuid_most", "type", "timed", "category", "icon"}, "uuid_least" + " = " + uuidLeast + " and " + "uuid_most" + " = " + uuidMost, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Returns the category-10 types, either ordered by when this child last logged each one (order
     * 0) or alphabetically (any other order).
     */
    public final Cursor getTypesByCategory(long childUuidLeast, long childUuidMost, int order) {
        String query;

        // order 0 sorts by the most recent use for the child, otherwise by name
        if (order == 0) {
            // The subquery finds each type's latest start for this child; types the child never
            // logged have a null m.start and, because SQLite sorts NULL lowest, they come after
            // all used types in descending order.
            query = "select o._id, o.uuid_least, o.uuid_most, o.type, o.timed, o.icon, o.created, o.modified, o.category from other o left outer join " +
                        " (" +
                        "     select max(start) as start, type_uuid_least, type_uuid_most" +
                        "     from data" +
                        "     where child_uuid_least = ?" +
                        "     and child_uuid_most = ?" +
                        "     group by type_uuid_least, type_uuid_most " +
                        "   ) as m" +
                        " on o.uuid_least = m.type_uuid_least" +
                        " and o.uuid_most = m.type_uuid_most" +
                        " where o.category = 10 order by m.start desc";
        } else {
            // lower() makes the name sort ignore case.
            query = "select o._id, o.uuid_least, o.uuid_most, o.type, o.timed, o.icon, o.created, o.modified, o.category from other o where o.category = 10 order by lower(o.type) asc";
        }

        // Only the order-0 query has placeholders, so the alphabetical one gets an empty array.
        String[] args = order == 0 ? new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost)} : new String[0];
        Cursor cursor = this.database.rawQuery(query, args);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Categories 10 and 2 are both returned, whatever each row's timed flag holds.
     */
    public final Cursor getTimedTypes() {
        Cursor cursor = this.database.rawQuery("select _id, uuid_least, uuid_most, type, timed, icon, created, modified, category from other where category = 10 or category = 2", new String[0]);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Same rows as getOtherByUuid but with created and modified, in a different column order.
     */
    public final Cursor getOtherCursorByUuid(long uuidLeast, long uuidMost) {
        Cursor cursor = this.database.query(true, "other", new String[] {"_id", "uuid_least", "uuid_most", "type", "timed", "icon", "category", "created", "modified"}, "uuid_least=" + uuidLeast + " and " + "uuid_most=" + uuidMost, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Every type row, unordered, with the cursor moved to its first row.
     */
    public final Cursor getAllOthers() {
        Cursor cursor = this.database.rawQuery("select _id, uuid_least, uuid_most, type, timed, icon, category, created, modified from other", new String[0]);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Lists the tombstones written by the delete methods.
     */
    public final Cursor getDeletedUuids() {
        Cursor cursor = this.database.rawQuery("select uuid_least, uuid_most from deleted", new String[0]);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * count(*) always returns one row, so the result is true exactly when deleted holds at least
     * one tombstone.
     */
    public final boolean hasDeletedRecords() {
        Cursor cursor = this.database.rawQuery("select count(*) from deleted", new String[0]);
        boolean result = false;

        if (cursor != null) {
            cursor.moveToFirst();
            result = cursor.getInt(0) > 0;
            cursor.close();
        }

        return result;
    }

    /**
     * Removes the given tombstones one statement at a time; no transaction is opened, so each
     * delete commits on its own unless the caller holds one.
     */
    public final void deleteDeletedUuids(UUID[] uuids) {
        int count = uuids.length;

        // An empty array compiles no statement at all.
        if (count != 0) {
            SQLiteStatement stmt = null;

            try {
                stmt = this.database.compileStatement("delete from deleted where uuid_least = ? and uuid_most = ?");
                // A null element throws NullPointerException when its halves are read.
                for (int i = 0; i < count; i++) {
                    stmt.bindLong(1, uuids[i].getLeastSignificantBits());
                    stmt.bindLong(2, uuids[i].getMostSignificantBits());
                    stmt.execute();
                }
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }
    }

    /**
     * Reads reminders without joining other, so reminders whose type row is gone are included.
     */
    public final Cursor getAllReminders() {
        Cursor cursor = this.database.rawQuery("select r._id, r.type_uuid_least, r.type_uuid_most, r.next, r.length, r.child_uuid_least, r.child_uuid_most, r.active, r.dismissed from reminders r", null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Column order: _id, type name, type pair, next, length, child pair, active, icon, dismissed,
     * category; the inner join drops reminders whose type row is gone.
     */
    public final Cursor getChildReminders(long childUuidLeast, long childUuidMost) {
        SQLiteDatabase db = this.database;
        String query = "select r._id, o.type, r.type_uuid_least, r.type_uuid_most, r.next, r.length, r.child_uuid_least, r.child_uuid_most, r.active, o.icon, r.dismissed, o.category from reminders r, other o where r.type_uuid_least = o.uuid_least and r.type_uuid_most = o.uuid_most and r.child_uuid_least = ? and r.child_uuid_most = ?";

        Cursor cursor = db.rawQuery(query, new String[]{Long.toString(childUuidLeast), Long.toString(childUuidMost)});
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * A reminder is due when active is 1, dismissed is 0 and next is at or before now; next = now
     * - 1 is due, next = now + 1 is not.
     */
    public final Cursor getDueReminders() {
        SQLiteDatabase db = this.database;
        String query = "select r._id, o.type, r.type_uuid_least, r.type_uuid_most, r.next, r.length, r.child_uuid_least, r.child_uuid_most, r.active, o.icon, r.dismissed, o.category from reminders r, other o where r.type_uuid_least = o.uuid_least and r.type_uuid_most = o.uuid_most and r.active = 1 and r.dismissed = 0 and r.next <= ?";
        // The current time is read once, as text, when the query runs.
        Cursor cursor = db.rawQuery(query, new String[]{Long.toString(System.currentTimeMillis())});
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Returns null when no reminder with that id joins to a type row.
     */
    public final ReminderRecord getReminderById(long id) {
        ReminderRecord rec = null;
        SQLiteDatabase db = this.database;
        String query = "select r._id, o.type, r.type_uuid_least, r.type_uuid_most, r.next, r.length, r.child_uuid_least, r.child_uuid_most, r.active, o.icon, r.dismissed from reminders r, other o where r.type_uuid_least = o.uuid_least and r.type_uuid_most = o.uuid_most and r._id = ?";
        Cursor cursor = db.rawQuery(query, new String[] {Long.toString(id)});

        if (cursor != null) {
            cursor.moveToFirst();
            // moveToFirst runs before the count check; on an empty cursor it just returns false.
            if (cursor.getCount() > 0) {
                rec = new ReminderRecord();
                rec.id = cursor.getLong(0);
                rec.typeName = cursor.getString(1);
                rec.typeUuidLeast = cursor.getLong(2);
                rec.typeUuidMost = cursor.getLong(3);
                rec.next = cursor.getLong(4);
                rec.length = cursor.getLong(5);
                rec.childUuidLeast = cursor.getLong(6);
                rec.childUuidMost = cursor.getLong(7);
                rec.active = cursor.getInt(8) == 1;
                // Column 9, the icon, is selected but not copied; dismissed comes from column 10.
                rec.dismissed = cursor.getInt(10) == 1;
            }

            cursor.close();
        }

        return rec;
    }

    /**
     * At most one record comes back: the first row for that type and child pair, or null when none
     * joins.
     */
    public final ReminderRecord getReminderByType(long typeUuidLeast, long typeUuidMost, long childUuidLeast, long childUuidMost) {
        ReminderRecord rec = null;
        SQLiteDatabase db = this.database;
        String query = "select r._id, o.type, r.type_uuid_least, r.type_uuid_most, r.next, r.length, r.child_uuid_least, r.child_uuid_most, r.active, o.icon, r.dismissed from reminders r, other o where r.type_uuid_least = o.uuid_least and r.type_uuid_most = o.uuid_most and r.type_uuid_least = ? and r.type_uuid_most = ? and r.child_uuid_least = ? and r.child_uuid_most = ?";
        Cursor cursor = db.rawQuery(query, new String[]{Long.toString(typeUuidLeast), Long.toString(typeUuidMost), Long.toString(childUuidLeast), Long.toString(childUuidMost)});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                rec = new ReminderRecord();
                rec.id = cursor.getLong(0);
                rec.typeName = cursor.getString(1);
                rec.typeUuidLeast = cursor.getLong(2);
                rec.typeUuidMost = cursor.getLong(3);
                rec.next = cursor.getLong(4);
                rec.length = cursor.getLong(5);
                rec.childUuidLeast = cursor.getLong(6);
                rec.childUuidMost = cursor.getLong(7);
                rec.active = cursor.getInt(8) == 1;
                rec.dismissed = cursor.getInt(10) == 1;
            }

            cursor.close();
        }

        return rec;
    }

    /**
     * rec.id becomes the new row id, or -1 when the insert fails.
     */
    public final void insertReminder(ReminderRecord rec) {
        ContentValues values = new ContentValues();
        values.put("child_uuid_least", rec.childUuidLeast);
        values.put("child_uuid_most", rec.childUuidMost);
        values.put("type_uuid_least", rec.typeUuidLeast);
        values.put("type_uuid_most", rec.typeUuidMost);
        values.put("length", rec.length);
        values.put("next", rec.next);
        values.put("active", rec.active ? 1 : 0);
        values.put("dismissed", rec.dismissed ? 1 : 0);
        // The id is written back so a later updateReminderRecord on the same record updates this
        // row.
        rec.id = this.database.insert("reminders", null, values);
    }

    /**
     * Overwrites every reminder column except _id using rec.id; returns false when no row has that
     * id.
     */
    public final boolean updateReminderRecord(ReminderRecord rec) {
        ContentValues values = new ContentValues();
        values.put("child_uuid_least", rec.childUuidLeast);
        values.put("child_uuid_most", rec.childUuidMost);
        values.put("type_uuid_least", rec.typeUuidLeast);
        values.put("type_uuid_most", rec.typeUuidMost);
        values.put("length", rec.length);
        values.put("next", rec.next);
        values.put("active", rec.active ? 1 : 0);
        values.put("dismissed", rec.dismissed ? 1 : 0);
        return this.database.update("reminders", values, "_id=" + rec.id, null) > 0;
    }

    /**
     * Deletes without writing a tombstone to deleted, unlike event, child and type deletion.
     */
    public final boolean deleteReminder(long rowId) {
        return this.database.delete("reminders", "_id=" + rowId, null) > 0;
    }

    /**
     * Every category-2 type with its medicine columns (units, dose, length).
     */
    public final Cursor getMedicineCursor() {
        Cursor cursor = this.database.rawQuery("select _id, uuid_least, uuid_most, type, icon, units, dose, length from other where category = 2", new String[0]);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * No category filter: any other row with that _id is returned in the medicine column layout.
     */
    public final Cursor getMedicineById(long id) {
        String query = "select _id, uuid_least, uuid_most, type, icon, units, dose, length from other where _id = ?";
        Cursor cursor = this.database.rawQuery(query, new String[] {Long.toString(id)});
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Medicine column layout again, matched by uuid pair and with no category filter.
     */
    public final Cursor getMedicineByUuid(long uuidLeast, long uuidMost) {
        String query = "select _id, uuid_least, uuid_most, type, icon, units, dose, length from other where uuid_least = ? and uuid_most = ?";
        Cursor cursor = this.database.rawQuery(query, new String[]{Long.toString(uuidLeast), Long.toString(uuidMost)});

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Inserts one data row with a fresh random uuid and created and modified set to now; returns
     * the new row id or -1.
     */
    public final long insertEvent(long startTime, long endTime, long childUuidLeast, long childUuidMost, String label, long typeUuidLeast, long typeUuidMost, String note, Integer units, float amount, TimeEntry entry) {
        ContentValues values = new ContentValues();
        values.put("start", (Long)startTime);
        values.put("end", (Long)endTime);
        values.put("child_uuid_least", (Long)childUuidLeast);
        values.put("child_uuid_most", (Long)childUuidMost);
        // extra holds the label as text; readers later take it as a float (amount) or an int
        // (quantity) by type, so a nurse side stored as "1" reads back as 1.0.
        values.put("extra", label);
        values.put("type_uuid_least", (Long)typeUuidLeast);
        values.put("type_uuid_most", (Long)typeUuidMost);
        values.put("notes", note);
        values.put("units", units);
        // paused_at -1 marks the event as not paused; paused_length is left null.
        values.put("paused_at", -1);
        values.put("amt", (Float)amount);
        UUID uuid = UUID.randomUUID();

        // The uuid is written into the entry before the insert so the caller can reference it, as
        // the nurse methods do; it is set even when the insert then fails.
        if (entry != null) {
            entry.uuidLeast = uuid.getLeastSignificantBits();
            entry.uuidMost = uuid.getMostSignificantBits();
        }

        values.put("uuid_least", (Long)uuid.getLeastSignificantBits());
        values.put("uuid_most", (Long)uuid.getMostSignificantBits());
        long now = System.currentTimeMillis();
        values.put("created", (Long)now);
        values.put("modified", (Long)now);
        return this.database.insert("data", null, values);
    }

    /**
     * Exposes the shared connection; callers must not close it, since every instance method uses
     * it.
     */
    public final SQLiteDatabase getDatabase() {
        return this.database;
    }

    /**
     * Rewrites the time, child, label, note, units, pause and amount columns of one row and stamps
     * modified; type and uuid are left unchanged.
     */
    public final boolean updateEvent(long rowId, long childUuidLeast, long childUuidMost, Long startMillis, Long endMillis, String label, String note, Integer units, Long pausedAt, Long pausedLength, float amount) {
        ContentValues values = new ContentValues();
        values.put("start", startMillis);
        values.put("child_uuid_least", (Long)childUuidLeast);
        values.put("child_uuid_most", (Long)childUuidMost);
        values.put("end", endMillis);
        values.put("extra", label);
        values.put("notes", note);
        values.put("units", units);

        // A null pausedAt is stored as -1 (not paused) and a null pausedLength as 0.
        long pm = pausedAt != null ? pausedAt : -1L;
        long tm = pausedLength != null ? pausedLength : 0L;

        values.put("paused_at", (Long)pm);
        values.put("paused_length", (Long)tm);
        values.put("amt", (Float)amount);
        // modified is the clock time, not a caller value, so every update moves the row forward
        // for getLastModified.
        values.put("modified", System.currentTimeMillis());
        return this.database.update("data", values, "_id=" + rowId, null) > 0;
    }

    /**
     * Raw data columns for one row, with the cursor on its first row when one exists.
     */
    public final Cursor getEventCursor(long rowId) {
        Cursor cursor = this.database.query(true, "data", new String[] {"_id", "start", "end", "child_uuid_least", "child_uuid_most", "extra", "notes", "type_uuid_least", "type_uuid_most", "units", "paused_at", "paused_length", "amt"}, "_id=" + rowId, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Loads one data row into a TimeEntry, or null when no row has that id.
     */
    public final TimeEntry getEvent(long rowId) {
        TimeEntry ev = null;
        Cursor cursor = this.database.query(true, "data", new String[] {"_id", "start", "end", "child_uuid_least", "child_uuid_most", "extra", "notes", "type_uuid_least", "type_uuid_most", "units", "paused_at", "paused_length", "uuid_least", "uuid_most", "amt"}, "_id=" + rowId, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                ev = new TimeEntry();
                ev.rowId = cursor.getLong(0);
                ev.startTime = cursor.getLong(1);
                ev.endTime = cursor.getLong(2);
                // Here createdMillis and modifiedMillis carry the child uuid halves, and pumpLeft
                // and pumpRight below carry the type uuid halves.
                ev.createdMillis = cursor.getLong(3);
                ev.modifiedMillis = cursor.getLong(4);
                // extra is read twice, as a float into amount and as text into label, so a value
                // like "1" fills both.
                ev.amount = cursor.getFloat(5);
                ev.label = cursor.getString(5);
                ev.note = cursor.getString(6);
                // status takes units and, at the end, weight takes amt.
                ev.pumpLeft = cursor.getLong(7);
                ev.pumpRight = cursor.getLong(8);
                ev.status = cursor.getInt(9);
                ev.pausedAt = cursor.getLong(10);
                ev.pausedLength = cursor.getLong(11);
                ev.uuidLeast = cursor.getLong(12);
                ev.uuidMost = cursor.getLong(13);
                ev.weight = cursor.getFloat(14);
            }

            cursor.close();
        }

        return ev;
    }

    /**
     * Column order differs from getEvent: type pair first, then _id, start, end, extra, child
     * pair, notes, units, pause columns, uuid pair, created, modified and amt.
     */
    public final Cursor getEventCursorByUuid(long uuidLeast, long uuidMost) {
        SQLiteDatabase db = this.database;
        String query = "select type_uuid_least, type_uuid_most, _id, start, end, extra, child_uuid_least, child_uuid_most, notes, units, paused_at, paused_length, uuid_least, uuid_most, created, modified, amt from data where uuid_least = ? and uuid_most = ?";
        Cursor cursor = db.rawQuery(query, new String[]{Long.toString(uuidLeast), Long.toString(uuidMost)});

        if (cursor != null) {
            // The cursor is moved only when it has rows, so an empty result stays before its first
            // row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
        }

        return cursor;
    }

    /**
     * Same mapping as getEvent except that label is not set and the uuid comes from the arguments
     * rather than the row.
     */
    private TimeEntry loadEventByUuid(long uuidLeast, long uuidMost) {
        TimeEntry ev = null;
        Cursor cursor = this.database.query(true, "data", 
            new String[]{"_id", "start", "end", "child_uuid_least", "child_uuid_most", "extra", "notes", "type_uuid_least", "type_uuid_most", "units", "paused_at", "paused_length", "amt"}, 
            "uuid_least" + "=" + uuidLeast + " and " + "uuid_most" + "=" + uuidMost, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                ev = new TimeEntry();
                ev.rowId = cursor.getLong(0);
                ev.startTime = cursor.getLong(1);
                ev.endTime = cursor.getLong(2);
                ev.createdMillis = cursor.getLong(3);
                ev.modifiedMillis = cursor.getLong(4);
                ev.amount = cursor.getFloat(5);
                ev.note = cursor.getString(6);
                ev.pumpLeft = cursor.getLong(7);
                ev.pumpRight = cursor.getLong(8);
                ev.status = cursor.getInt(9);
                ev.pausedAt = cursor.getLong(10);
                ev.pausedLength = cursor.getLong(11);
                // Filled from the arguments, which equal the row's uuid since it was matched on
                // them.
                ev.uuidLeast = uuidLeast;
                ev.uuidMost = uuidMost;
                ev.weight = cursor.getFloat(12);
            }

            cursor.close();
        }

        return ev;
    }

    /**
     * Returns the first data row of the Journal type pair (2147483613 on both halves) for the
     * child within the day, or null.
     */
    public final TimeEntry getJournalEventForDay(long childUuidLeast, long childUuidMost, long dayMillis) {
        TimeEntry ev = null;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(DateUtils2.startOfDayMillis(dayMillis));
        long dayStart = day.getTimeInMillis();
        // one calendar day in the default time zone, so a 23- or 25-hour day is still covered
        day.add(Calendar.DATE, 1);
        long dayEnd = day.getTimeInMillis();
        // Both bounds are inclusive, so an entry starting exactly at the next midnight matches
        // this day and the next one.
        Cursor cursor = this.database.query(true, "data", new String[] {"_id", "start", "end", "child_uuid_least", "child_uuid_most", "extra", "notes", "type_uuid_least", "type_uuid_most", "units", "uuid_least", "uuid_most"}, "start >=" + dayStart + 
            " and start <=" + dayEnd + 
            " and child_uuid_least = " + childUuidLeast + 
            " and child_uuid_most = " + childUuidMost + 
            " and type_uuid_least = 2147483613 and type_uuid_most = 2147483613", null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // Only the first matching row is used when several exist for the day.
            if (cursor.getCount() > 0) {
                ev = new TimeEntry();
                ev.rowId = cursor.getLong(0);
                ev.startTime = cursor.getLong(1);
                ev.endTime = cursor.getLong(2);
                ev.createdMillis = cursor.getLong(3);
                ev.modifiedMillis = cursor.getLong(4);
                ev.label = cursor.getString(5);
                ev.note = cursor.getString(6);
                ev.pumpLeft = cursor.getLong(7);
                ev.pumpRight = cursor.getLong(8);
                ev.status = cursor.getInt(9);
                ev.uuidLeast = cursor.getLong(10);
                ev.uuidMost = cursor.getLong(11);
            }

            cursor.close();
        }

        return ev;
    }

    /**
     * Deletes one data row and records its uuid in deleted within one transaction; returns false
     * when the id is unknown.
     */
    public final boolean deleteEvent(long eventId) {
        boolean removed = false;
        this.database.beginTransaction();
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery("select uuid_least, uuid_most from data where _id = ?", new String[] {Long.toString(eventId)});
            // The early returns skip setTransactionSuccessful; nothing has been changed yet, so
            // the rollback loses nothing, but inside an outer transaction this marks the whole
            // outer transaction to roll back.
            if (cursor == null) {
                return false;
            }

            if(cursor.getCount() == 0) {
                return false;
            }

            cursor.moveToFirst();
            long uuidLeast = cursor.getLong(0);
            long uuidMost = cursor.getLong(1);
            // The uuid is read before deleting because it is needed for the tombstone afterwards.
            removed = this.database.delete("data", "_id=" + eventId, null) > 0;

            if (removed) {
                // remember the uuid so the deletion can be synced
                this.database.execSQL("insert into deleted values (?, ?)", new String[] {Long.toString(uuidLeast), Long.toString(uuidMost)});
                // Marked successful only when a row was actually removed.
                this.database.setTransactionSuccessful();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            this.database.endTransaction();
        }

        return removed;
    }

    /**
     * The table name and uuid are concatenated; no tombstone is written and related rows in other
     * tables stay.
     */
    public final boolean deleteByUuid(String tableName, long uuidLeast, long uuidMost) {
        return this.database.delete(tableName, "uuid_least" + "=" + uuidLeast + " and " + "uuid_most" + " = " + uuidMost, null) > 0;
    }

    /**
     * Returns the child's events overlapping the range as TimeEntry objects sorted by
     * EventStartComparator, leaving out nursing, pump and journal rows.
     */
    public final ArrayList getEventsInRange(Calendar start, Calendar end, long childUuidLeast, long childUuidMost) {
        long t = System.currentTimeMillis();
        // Neither the icon nor the notes column is selected, so paused_at, paused_length and amt
        // sit at columns 10, 11 and 12.
        Cursor cursor = getEventsForRange(start.getTimeInMillis(), end.getTimeInMillis(), childUuidLeast, childUuidMost, false, false);
        cursor.moveToFirst();
        ArrayList events = new ArrayList();
        int count = cursor.getCount();

        for (int i = 0; i < count; i++) {
            TimeEntry ev = new TimeEntry();
            ev.pumpLeft = cursor.getLong(0);
            ev.pumpRight = cursor.getLong(1);
            // Entries count as done unless a type below says otherwise.
            ev.isDone = true;

            // nursing and pump sessions are left out here
            if (ev.pumpLeft == 2147483644L && ev.pumpRight == 2147483640L || ev.pumpLeft == 2147483612L && ev.pumpRight == 2147483612L) {
                cursor.moveToNext();
                continue;
            }

            // The Nap pair gives entryType 1, Bottle 3 with amount from extra, and Diaper 2 with
            // quantity from extra.
            if (ev.pumpLeft == 2147483646L && ev.pumpRight == 2147483642L) {
                ev.entryType = 1;
            } else if (ev.pumpLeft == 2147483645L && ev.pumpRight == 2147483641L) {
                ev.entryType = 3;
                ev.amount = cursor.getFloat(5);
            } else if (ev.pumpLeft == 2147483643L && ev.pumpRight == 2147483639L) {
                ev.entryType = 2;
                ev.quantity = cursor.getInt(5);
                ev.isDone = false;
            } else if (ev.pumpLeft == 2147483613L && ev.pumpRight == 2147483613L) {
                cursor.moveToNext();
                continue;
            } else {
                // Other types: label is the raw type name and flags the category; category 2
                // becomes entryType 6 and categories 10 and 1 become 5.
                ev.label = cursor.getString(6);
                ev.flags = cursor.getInt(9);

                // A medicine (category 2) counts as not done and takes its amount from extra.
                if (ev.flags == 2) {
                    ev.entryType = 6;
                    ev.amount = cursor.getFloat(5);
                    ev.isDone = false;
                } else if (ev.flags == 10 || ev.flags == 1) {
                    ev.entryType = 5;
                    ev.isDone = cursor.getInt(7) == 1;
                }
            }

            // Columns 2 to 4 and 8 hold _id, start, end and units; status receives units.
            ev.rowId = cursor.getLong(2);
            ev.startTime = cursor.getLong(3);
            ev.endTime = cursor.getLong(4);
            ev.status = cursor.getInt(8);
            // The child pair comes from the arguments, so with the zero "all children" pair every
            // entry carries zeros here.
            ev.createdMillis = childUuidLeast;
            ev.modifiedMillis = childUuidMost;
            ev.weight = cursor.getFloat(12);
            events.add(ev);
            cursor.moveToNext();
        }

        cursor.close();

        // An empty list is returned unsorted.
        if (!events.isEmpty()) {
            Collections.sort(events, new EventStartComparator());
        }

        return events;
    }

    /**
     * Cursor left unmoved, rows sorted by least half then most half; tableName is concatenated
     * into the SQL.
     */
    public final Cursor getUuidsForTable(String tableName) {
        return this.database.rawQuery("select uuid_least, uuid_most, modified, _id from " + tableName + " order by uuid_least, uuid_most", new String[0]);
    }

    /**
     * Every event in insertion order; the cursor is returned unmoved.
     */
    public final Cursor getAllEvents() {
        return this.database.rawQuery("select type_uuid_least, type_uuid_most, _id, start, end, extra, child_uuid_least, child_uuid_most, notes, units, paused_at, paused_length, uuid_least, uuid_most, created, modified, amt from data order by _id asc", new String[0]);
    }

    /**
     * Every nurse row in insertion order; the cursor is returned unmoved.
     */
    public final Cursor getAllNurseRows() {
        return this.database.rawQuery("select _id, uuid_least, uuid_most, created, modified, left_uuid_least, left_uuid_most, right_uuid_least, right_uuid_most, running from nurse order by _id asc", new String[0]);
    }

    /**
     * Refreshes SQLite's planner statistics for all tables.
     */
    public final void analyzeDatabase() {
        this.database.execSQL("analyze");
    }

    /**
     * Builds the range query shared by getEventsInRange and getEventsForDay; the optional icon and
     * notes columns shift the later column indexes.
     */
    private Cursor getEventsForRange(long start, long end, long childUuidLeast, long childUuidMost, boolean hasIcon, boolean hasNotes) {
        SQLiteDatabase db = this.database;
        String s = Long.toString(start);
        String e = Long.toString(end);
        String[] args;

        // a child uuid of 0 selects the events of all children
        if (childUuidLeast != 0) {
            // Child filters come first so the argument order matches the placeholders in the built
            // SQL.
            args = new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost), s, e, s, e};
        } else {
            args = new String[] {s, e, s, e};
        }

        StringBuilder builder = new StringBuilder();
        // Columns 0 to 9 are fixed in every variant; icon, then notes, follow when asked for.
        builder.append("select d.type_uuid_least, d.type_uuid_most, d._id, d.start, d.end, d.extra, o.type, o.timed, d.units, o.category ");

        if (hasIcon) {
            builder.append(", o.icon ");
        }

        if (hasNotes) {
            builder.append(", notes ");
        }

        // Left join, so events whose type row is gone still appear with null type, timed and
        // category.
        builder.append(", d.paused_at, d.paused_length, d.amt from data d left join other o on d.type_uuid_least = o.uuid_least and d.type_uuid_most = o.uuid_most ");

        if (childUuidLeast != 0) {
            builder.append("where d.child_uuid_least = ? and d.child_uuid_most = ? and ");
        } else {
            builder.append("where ");
        }

        // Both comparisons are strict: for the range 100 to 200, an event from 100 to 150 matches
        // through its end, one from 50 to 250 matches neither test and is left out, and a running
        // event with end 0 matches only through its start.
        builder.append("((d.start > ? and d.start < ?) or (d.end > ? and d.end < ?))");

        String query = builder.toString();
        return db.rawQuery(query, args);
    }

    /**
     * Returns the events overlapping the range as TimeEntry objects, either one entry per event
     * or, with splitStartEnd, separate start and end entries, sorted by eventComparator.
     */
    public final ArrayList getEventsForDay(long start, long end, long childUuidLeast, long childUuidMost, boolean includeIcons, Resources resources, boolean splitStartEnd) {
        long t = System.currentTimeMillis();
        // Notes are always selected here, and icons only when includeIcons is set.
        Cursor cursor = getEventsForRange(start, end, childUuidLeast, childUuidMost, includeIcons, true);
        cursor.moveToFirst();
        ArrayList events = new ArrayList();
        int count = cursor.getCount();

        for (int i = 0; i < count; i++) {
            TimeEntry ev = new TimeEntry();
            ev.pumpLeft = cursor.getLong(0);
            ev.pumpRight = cursor.getLong(1);
            ev.isDone = true;

            // Pair-to-entryType mapping: Nap 1, Diaper 2, Bottle 3, Nursing 4, Journal 7, Pump 8,
            // Height 9, Weight 10, Head Circumference 11; other types fall to the category rules.
            if (ev.pumpLeft == 2147483646L && ev.pumpRight == 2147483642L) {
                ev.entryType = 1;
            } else if (ev.pumpLeft == 2147483645L && ev.pumpRight == 2147483641L) {
                ev.entryType = 3;
                ev.amount = cursor.getFloat(5);
            } else if (ev.pumpLeft == 2147483643L && ev.pumpRight == 2147483639L) {
                ev.entryType = 2;
                ev.quantity = cursor.getInt(5);
                ev.isDone = false;
            } else if (ev.pumpLeft == 2147483644L && ev.pumpRight == 2147483640L) {
                // For nursing rows amount takes extra as an int, which is the side number that
                // insertNurseSession stores.
                ev.entryType = 4;
                ev.amount = cursor.getInt(5);
            } else if (ev.pumpLeft == 2147483612L && ev.pumpRight == 2147483612L) {
                ev.entryType = 8;
                ev.amount = cursor.getInt(5);
            } else if (ev.pumpLeft == 2147483613L && ev.pumpRight == 2147483613L) {
                // Journal, Height, Weight and Head Circumference are point events and count as not
                // done.
                ev.entryType = 7;
                ev.isDone = false;
            } else if (ev.pumpLeft == 2147483609L && ev.pumpRight == 2147483609L) {
                ev.entryType = 9;
                ev.isDone = false;
            } else if (ev.pumpLeft == 2147483610L && ev.pumpRight == 2147483610L) {
                ev.entryType = 10;
                ev.isDone = false;
            } else if (ev.pumpLeft == 2147483608L && ev.pumpRight == 2147483608L) {
                ev.entryType = 11;
                ev.isDone = false;
            } else {
                // Label is the localized type name, since no built-in pair matched.
                ev.label = AppUtil.toLocalizedName(resources, cursor.getString(6));
                int category = cursor.getInt(9);

                // Category 2 (medicines) becomes entryType 6 and is not done; categories 10 and 1
                // become 5 and are done only when timed is 1.
                if (category == 2) {
                    ev.entryType = 6;
                    ev.amount = cursor.getFloat(5);
                    ev.isDone = false;
                } else if (category == 10 || category == 1) {
                    ev.entryType = 5;
                    ev.isDone = (cursor.getInt(7) == 1);
                }
            }

            ev.rowId = cursor.getLong(2);
            ev.startTime = cursor.getLong(3);
            ev.endTime = cursor.getLong(4);
            ev.status = cursor.getInt(8);
            // The child pair comes from the arguments, not the row, so a zero "all children" pair
            // gives zeros here.
            ev.createdMillis = childUuidLeast;
            ev.modifiedMillis = childUuidMost;

            // the icon column, when selected, shifts the following columns by one
            int index = 10;

            // Only custom-file icons (a leading "/") are loaded; named icons leave ev.icon unset,
            // but the column still shifts index.
            if (includeIcons) {
                index++;
                String icon = cursor.getString(10);
                if (icon != null && icon.startsWith("/")) {
                    ev.icon = Drawable.createFromPath(icon);
                }
            }

            ev.note = cursor.getString(index);
            index++;

            // A null note becomes the empty string so later code can use it without a null check.
            if (ev.note == null) {
                ev.note = "";
            }

            ev.pausedAt = cursor.getLong(index);
            index++;

            ev.pausedLength = cursor.getLong(index);
            index++;

            ev.weight = cursor.getFloat(index);

            // Without splitting, one timestamp is chosen: a not-done event uses its start, a done
            // event with an end in (0, end) uses that end with subType 2, and anything else uses
            // its start with subType 1.
            if (!splitStartEnd) {
                if (!ev.isDone) {
                    ev.timestamp = ev.startTime;
                    ev.subType = 2;
                } else if (ev.endTime != 0 && ev.endTime < end) {
                    // A running event has end 0, fails endTime != 0 and falls to the start branch.
                    ev.timestamp = ev.endTime;
                    ev.subType = 2;
                } else {
                    ev.timestamp = ev.startTime;
                    ev.subType = 1;
                }
            }

            // Growth entries (9, 10, 11) are kept only with a nonzero amt, and nursing or pump
            // entries (4, 8) only when end differs from start; an unused nurse side stored with
            // start and end -1 is dropped.
            if ((ev.entryType != 10 && ev.entryType != 9 && ev.entryType != 11 || ev.weight != 0) && ((ev.entryType != 4 && ev.entryType != 8) || ev.endTime != ev.startTime)) {
                events.add(ev);
            }

            cursor.moveToNext();
        }

        cursor.close();

        // Unsplit entries are sorted as they are; split entries are sorted after expansion below.
        if (!splitStartEnd) {
            Collections.sort(events, eventComparator);
        } else if (!events.isEmpty()) {
            // Capacity 1.5 times the event count leaves room for events that add both a start and
            // an end entry.
            ArrayList displayEvents = new ArrayList((int)(events.size() * 1.5));
            for (int i = 0; i < events.size(); i++) {
                TimeEntry ev = (TimeEntry) events.get(i);
                // Not-done events appear once, at their start time.
                if (!ev.isDone) {
                    ev.timestamp = ev.startTime;
                    displayEvents.add(ev);
                } else {
                    boolean useAsStart = false;

                    // Start and end each count only when strictly inside the range, so an event
                    // covering the whole range adds nothing.
                    if (ev.startTime > start && ev.startTime < end) {
                        ev.timestamp = ev.startTime;
                        ev.subType = 1;
                        displayEvents.add(ev);
                        useAsStart = true;
                    }

                    // an event that starts and ends in range is listed twice; only the start keeps the note
                    if (ev.endTime > start && ev.endTime < end) {
                        // An event with both ends in range is added twice: the original as its
                        // start and a copy as its end.
                        if (useAsStart) {
                            // The original, already added as the start entry, loses its note, and
                            // the copy added as the end entry gets it.
                            String note = ev.note;
                            ev.note = null;
                            ev = ev.copy();
                            ev.note = note;
                        }

                        ev.timestamp = ev.endTime;
                        ev.subType = 2;
                        displayEvents.add(ev);
                    }
                }
            }

            Collections.sort(displayEvents, eventComparator);

            events = displayEvents;
        }

        return events;
    }

    /**
     * Returns start, end, extra, nurse row id, paused_length and amt for data rows of the given
     * type that belong to a nurse session and overlap the range, ordered by start.
     */
    public final Cursor getNurseSessionRows(long start, long end, long childUuidLeast, long childUuidMost, long pumpLeft, long pumpRight) {
        SQLiteDatabase db = this.database;
        String s = Long.toString(start);
        String e = Long.toString(end);
        String pl = Long.toString(pumpLeft);
        String pr = Long.toString(pumpRight);
        String[] args;

        // Child halves lead the arguments only when a child filter is added, matching the
        // placeholder order.
        if (childUuidLeast != 0) {
            args = new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost), s, e, s, e, pl, pr};
        } else {
            args = new String[] {s, e, s, e, pl, pr};
        }

        String query;
        if (childUuidLeast != 0) {
            query = "select d.start, d.end, d.extra, n._id, d.paused_length, d.amt from data d, nurse n where child_uuid_least = ? and child_uuid_most = ? and ";
        } else {
            query = "select d.start, d.end, d.extra, n._id, d.paused_length, d.amt from data d, nurse n where ";
        }

        // Bounds here are inclusive (between), unlike the strict range in getEventsForRange; rows
        // with start equal to end (unused sides) or end 0 (running) are excluded, and a data row
        // matches a nurse row through either side.
        query = query + "((d.start between ? and ?) or (d.end between ? and ?)) and d.type_uuid_least = ? and d.type_uuid_most = ? and d.start != d.end and d.end != 0 " +
                "and ((d.uuid_least == n.left_uuid_least " +
                " and d.uuid_most == n.left_uuid_most) or " +
                "     (d.uuid_least == n.right_uuid_least" +
                " and d.uuid_most == n.right_uuid_most)) order by d.start asc";

        return db.rawQuery(query, args);
    }

    /**
     * Returns start and child pair of rows with pair (2147483643, 2147483639), which
     * insertDefaultOthers seeds as 'Diaper', with start strictly inside the range, across all
     * children.
     */
    public final Cursor getSleepStartsInRange(Calendar start, Calendar end) {
        String s = Long.toString(start.getTimeInMillis());
        String e = Long.toString(end.getTimeInMillis());

        return this.database.rawQuery("select start, child_uuid_least, child_uuid_most from data where type_uuid_least = 2147483643 and type_uuid_most = 2147483639 and start > ? and start < ? order by start asc",
                new String[] {s, e});
    }

    /**
     * Nap rows overlapping the range by start or end, strict bounds, across all children.
     */
    public final Cursor getNapsInRange(Calendar start, Calendar end) {
        String s = Long.toString(start.getTimeInMillis());
        String e = Long.toString(end.getTimeInMillis());

        return this.database.rawQuery("select start, end, child_uuid_least, child_uuid_most from data where type_uuid_least = 2147483646 and type_uuid_most = 2147483642 and ((start > ? and start < ?) or (end > ? and end < ?)) order by start asc",
                new String[]{s, e, s, e});
    }

    /**
     * Rows of one type overlapping the range, across all children, excluding rows whose start
     * equals their end.
     */
    public final Cursor getTypeEventsInRange(Calendar start, Calendar end, long typeUuidLeast, long typeUuidMost) {
        String s = Long.toString(start.getTimeInMillis());
        String e = Long.toString(end.getTimeInMillis());

        // Columns 0 to 6 are start, end, child pair, paused_length, extra and amt.
        return this.database.rawQuery("select start, end, child_uuid_least, child_uuid_most, paused_length, extra, amt from data where type_uuid_least = ? and type_uuid_most = ? and ((start > ? and start < ?) or (end > ? and end < ?)) and start != end order by start asc", 
                new String[]{Long.toString(typeUuidLeast), Long.toString(typeUuidMost), s, e, s, e});
    }

    /**
     * Every nurse row, without _id, with the cursor moved to the first row.
     */
    public final Cursor getAllNurseCursor() {
        Cursor cursor = this.database.rawQuery("select uuid_least, uuid_most, created, modified, left_uuid_least, left_uuid_most, right_uuid_least, right_uuid_most, running from nurse", new String[0]);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Same columns as getAllNurseCursor, for the row with that uuid pair.
     */
    public final Cursor getNurseByUuid(long uuidLeast, long uuidMost) {
        SQLiteDatabase db = this.database;
        String query = "select uuid_least, uuid_most, created, modified, left_uuid_least, left_uuid_most, right_uuid_least, right_uuid_most, running from nurse where uuid_least = ? and uuid_most = ?";
        Cursor cursor = db.rawQuery(query, new String[]{Long.toString(uuidLeast), Long.toString(uuidMost)});

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Bottle rows overlapping the range across all children; the child arguments are not used in
     * the query.
     */
    public final Cursor getAmountEventsInRange(Calendar start, Calendar end, long childUuidLeast, long childUuidMost) {
        String s = Long.toString(start.getTimeInMillis());
        String e = Long.toString(end.getTimeInMillis());

        return this.database.rawQuery("select start, end, child_uuid_least, child_uuid_most, amt from data where type_uuid_least = ? and type_uuid_most = ? and ((start > ? and start < ?) or (end > ? and end < ?)) order by start asc",
                new String[]{Long.toString(2147483645L), Long.toString(2147483641L), s, e, s, e});
    }

    /**
     * Children without a child_order row have a null _order, which SQLite sorts first in ascending
     * order.
     */
    public final Cursor getChildrenOrdered() {
        return this.database.rawQuery("select c._id, c.uuid_least, c.uuid_most, c.name, c.pic, c.color, c.dob, c.created, c.modified, c.sex from child c left outer join child_order o on c.uuid_least = o.child_uuid_least and c.uuid_most = o.child_uuid_most order by o._order asc",
                new String[0]);
    }

    /**
     * Upserts each child's position in one transaction; the three arrays are parallel and
     * uuidLeastArray sets the count, so shorter arrays throw.
     */
    public final void saveChildOrder(long[] uuidLeastArray, long[] uuidMostArray, int[] order) {
        this.database.beginTransaction();

        try {
            // A fresh ContentValues per child keeps child columns added on one insert from
            // reaching the next update.
            for (int i = 0; i < uuidLeastArray.length; i++) {
                ContentValues values = new ContentValues();
                values.put("_order", (Integer) order[i]);

                // update returns 0 when the child has no order row yet, and the insert then adds
                // one with the child pair.
                if (this.database.update(
                        "child_order", values,
                        "child_uuid_least" + "=" + uuidLeastArray[i] + " and " + "child_uuid_most" + "=" + uuidMostArray[i],
                        null) == 0) {
                    values.put("child_uuid_least", uuidLeastArray[i]);
                    values.put("child_uuid_most", uuidMostArray[i]);
                    this.database.insert("child_order", null, values);
                }
            }

            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the stored stats type order for a child, or a fallback array when the child has
     * none.
     */
    public final int[] getChildStatsOrder(long uuidLeast, long uuidMost) {
        int[] orderArray = null;
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery(
                "select type from stats where child_uuid_least = ? and child_uuid_most = ? order by _order asc",
                new String[] {Long.toString(uuidLeast), Long.toString(uuidMost)});
            // moveToFirst is false on an empty result, leaving orderArray null and choosing a
            // fallback below.
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                orderArray = new int[count];

                for (int i = 0; i < count; i++) {
                    orderArray[i] = cursor.getInt(0);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Fallback by child pair: pseudo child, the zero pair, or any other child.
        if (orderArray == null) {
            if (uuidLeast == Long.MAX_VALUE - 1 && uuidMost == Long.MAX_VALUE - 1) {
                return allChildButtonOrder;
            }

            if (uuidLeast == 0 && uuidMost == 0) {
                return zeroChildButtonOrder;
            }

            return defaultButtonOrder;
        }

        // A stored order of any length comes back as is, even one shorter than the fallback.
        return orderArray;
    }

    /**
     * Writes _order for each stats type of a child in one transaction; statsTypes and order are
     * parallel arrays.
     */
    public final void saveStats(int[] statsTypes, int[] order, long childUuidLeast, long childUuidMost) {
        this.database.beginTransaction();
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery("select 1 from stats where child_uuid_least = ? and child_uuid_most = ?", new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost)});
            // Decided once: when the child already has any stats row, every type is updated, so a
            // type with no row yet gets no row.
            boolean hasRows = cursor.moveToFirst();

            for (int i = 0; i < statsTypes.length; i++) {
                ContentValues values = new ContentValues();
                values.put("_order", (Integer) order[i]);

                // The update matches on type and child pair only, leaving other children's rows
                // alone.
                if (hasRows) {
                    this.database.update("stats", values, "type=" + statsTypes[i] + " and child_uuid_least=? and child_uuid_most=?", new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost)});
                } else {
                    values.put("type", statsTypes[i]);
                    values.put("child_uuid_least", childUuidLeast);
                    values.put("child_uuid_most", childUuidMost);
                    this.database.insert("stats", null, values);
                }
            }

            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts a child with the caller's uuid and timestamps and appends it to the child order, in
     * one transaction; unlike insertNewChild it adds no buttons.
     */
    public final long insertChild(long uuidLeast, long uuidMost, long created, long modified, String name, String pic, int color, long dob, int sex) {
        this.database.beginTransaction();
        Cursor cursor = null;

        try {
            // the new child goes to the end of the child order
            cursor = this.database.rawQuery("select c._id, c.uuid_least, c.uuid_most, c.name, c.pic, c.color, c.dob, c.created, c.modified, c.sex from child c left outer join child_order o on c.uuid_least = o.child_uuid_least and c.uuid_most = o.child_uuid_most order by o._order asc", new String[0]);
            // The number of existing children becomes the new _order; with three children already
            // present the new one gets _order 3.
            int count = cursor.getCount();
            if(cursor != null) {
                cursor.close();
            }

            ContentValues values = new ContentValues();
            values.put("uuid_least", (Long)uuidLeast);
            values.put("uuid_most", (Long)uuidMost);
            values.put("created", (Long)created);
            values.put("modified", (Long)modified);
            values.put("name", name);
            values.put("pic", pic);
            values.put("color", (Integer)color);
            values.put("dob", (Long)dob);
            values.put("sex", (Integer)sex);

            // Returns the new child row id, or -1 when the insert fails; the order row is inserted
            // either way.
            long childRow = this.database.insert("child", null, values);
            ContentValues orderValues = new ContentValues();
            orderValues.put("child_uuid_least", (Long)uuidLeast);
            orderValues.put("child_uuid_most", (Long)uuidMost);
            orderValues.put("_order", (Integer)count);
            this.database.insert("child_order", null, orderValues);
            this.database.setTransactionSuccessful();

            return childRow;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            this.database.endTransaction();
        }
    }

    /**
     * Creates a child with a fresh random uuid, its default buttons and an order position, in one
     * transaction.
     */
    public final long insertNewChild(String name, String pic, int color, long dob, int sex) {
        this.database.beginTransaction();
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery("select c._id, c.uuid_least, c.uuid_most, c.name, c.pic, c.color, c.dob, c.created, c.modified, c.sex from child c left outer join child_order o on c.uuid_least = o.child_uuid_least and c.uuid_most = o.child_uuid_most order by o._order asc", new String[0]);
            int count = cursor.getCount();
            if(cursor != null) {
                cursor.close();
            }

            // The uuid is generated once and reused for the child row, its buttons and its order
            // row so all three match.
            UUID uuid = UUID.randomUUID();
            ContentValues values = new ContentValues();
            values.put("uuid_least", (Long)uuid.getLeastSignificantBits());
            values.put("uuid_most", (Long)uuid.getMostSignificantBits());
            values.put("created", (Long)System.currentTimeMillis());
            values.put("modified", (Long)System.currentTimeMillis());
            values.put("name", name);
            values.put("pic", pic);
            values.put("color", (Integer)color);
            values.put("dob", (Long)dob);
            values.put("sex", (Integer)sex);

            long childRow = this.database.insert("child", null, values);
            // insertDefaultButtons opens a nested transaction, so the buttons commit or roll back
            // with the child.
            insertDefaultButtons(this.database, uuid.getLeastSignificantBits(), uuid.getMostSignificantBits(), System.currentTimeMillis());
            ContentValues orderValues = new ContentValues();
            orderValues.put("child_uuid_least", (Long)uuid.getLeastSignificantBits());
            orderValues.put("child_uuid_most", (Long)uuid.getMostSignificantBits());
            // Order value is the number of children before this insert, the same rule as
            // insertChild.
            orderValues.put("_order", (Integer)count);
            this.database.insert("child_order", null, orderValues);
            this.database.setTransactionSuccessful();

            return childRow;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            this.database.endTransaction();
        }
    }

    /**
     * Creates the all-children pseudo child with the all-children button set and an order
     * position.
     */
    public final void addDefaultChild(String name) {
        this.database.beginTransaction();
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery("select c._id, c.uuid_least, c.uuid_most, c.name, c.pic, c.color, c.dob, c.created, c.modified, c.sex from child c left outer join child_order o on c.uuid_least = o.child_uuid_least and c.uuid_most = o.child_uuid_most order by o._order asc", new String[0]);
            int count = cursor.getCount();
            if(cursor != null) {
                cursor.close();
            }

            ContentValues values = new ContentValues();
            // The pseudo child's fixed pair is what the showAll checks throughout this class look
            // for.
            values.put("uuid_least", Long.MAX_VALUE - 1);
            values.put("uuid_most", Long.MAX_VALUE - 1);
            values.put("created", (Long)System.currentTimeMillis());
            values.put("modified", (Long)System.currentTimeMillis());
            values.put("name", name);
            values.put("color", (Integer)0);
            values.put("dob", (Integer)0);
            values.put("sex", (Integer)2);
            // The buttons are written before the child row; both are inside this transaction, so
            // neither survives a failure alone.
            insertButtonsFromArray(this.database, Long.MAX_VALUE - 1, Long.MAX_VALUE - 1, System.currentTimeMillis(), 0, allChildButtonSql);
            this.database.insert("child", null, values);
            ContentValues orderValues = new ContentValues();
            orderValues.put("child_uuid_least", Long.MAX_VALUE - 1);
            orderValues.put("child_uuid_most", Long.MAX_VALUE - 1);
            orderValues.put("_order", (Integer)count);
            this.database.insert("child_order", null, orderValues);
            this.database.setTransactionSuccessful();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            this.database.endTransaction();
        }
    }

    /**
     * Stamps modified with the clock; the uuid and created are left alone.
     */
    public final boolean updateChild(long rowId, String name, String pic, int color, long dob, int sex) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pic", pic);
        values.put("color", (Integer)color);
        values.put("dob", (Long)dob);
        values.put("sex", (Integer)sex);
        values.put("modified", System.currentTimeMillis());
        return this.database.update("child", values, "_id=" + rowId, null) > 0;
    }

    /**
     * Like updateChild but both timestamps come from the caller.
     */
    public final boolean updateChildFull(long rowId, String name, String pic, int color, long dob, long created, long modified, int sex) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pic", pic);
        values.put("color", (Integer)color);
        values.put("dob", (Long)dob);
        values.put("sex", (Integer)sex);
        values.put("created", (Long)created);
        values.put("modified", (Long)modified);
        return this.database.update("child", values, "_id=" + rowId, null) > 0;
    }

    /**
     * Columns 4 and 5 are the child's uuid halves, which deleteChildCascade reads directly.
     */
    public final Cursor getChildById(long rowId) {
        Cursor cursor = this.database.query(true, "child", new String[] {"name", "pic", "color", "dob", "uuid_least", "uuid_most", "sex"}, "_id=" + rowId, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Same child fields by uuid pair, with _id, created and modified in place of the uuid.
     */
    public final Cursor getChildByUuid(long uuidLeast, long uuidMost) {
        Cursor cursor = this.database.query(true, "child", new String[] {"name", "pic", "color", "dob", "_id", "created", "modified", "sex"}, "uuid_least" + "=" + uuidLeast + " and " + "uuid_most" + "=" + uuidMost, null, null, null, null, null);
        
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Picks the entry a button should show: growth shows the latest Weight event, sync shows the
     * last successful sync time, nursing and pump load the latest event with its nurse session,
     * and other timed or medicine types show their latest event.
     */
    public final TimeEntry entryForButton(ButtonInfo button, SharedPreferences preferences, SharedPreferences syncPrefs) {
        TimeEntry entry = null;
      
        // Categories other than 0, 1, 2, 10 and 13 only get an entry for 14 or 3; any other such
        // category returns null.
        if (button.category != 0 && button.category != 1 && button.category != 10 && button.category != 2 && button.category != 13) {
            if (button.category == 14) {
                entry = getLatestEvent(button.childUuidLeast, button.childUuidMost, 2147483610L, 2147483610L, false, "");
            } else if (button.category == 3) {
                // The sync entry appears only when sync is enabled and a last success time exists;
                // -1 is the "never" default.
                boolean syncEnabled = preferences.getBoolean("sync", false);
                long lastSync = syncPrefs.getLong("lastSuccessSync", -1);
                if (syncEnabled && lastSync != -1) {
                    entry = new TimeEntry();
                    entry.startTime = lastSync;
                }
            }
        } else if (button.typeUuidLeast == 2147483644L && button.typeUuidMost == 2147483640L || button.typeUuidLeast == 2147483612L && button.typeUuidMost == 2147483612L) {
            // Nursing and pump also get their nurse session linked through startEvent.
            entry = startEvent(button.childUuidLeast, button.childUuidMost, button.typeUuidLeast, button.typeUuidMost);
        } else {
            entry = getLatestEvent(button.childUuidLeast, button.childUuidMost, button.typeUuidLeast, button.typeUuidMost, false, "");
        }

        return entry;
    }

    /**
     * Returns the child's latest event of one type, optionally limited to running ones or by extra
     * SQL, or null.
     */
    public final TimeEntry getLatestEvent(long childUuidLeast, long childUuidMost, long typeUuidLeast, long typeUuidMost, boolean onlyRunning, String additionalQuery) {
        TimeEntry entry = null;
        SQLiteDatabase db = this.database;
        StringBuilder builder = new StringBuilder();

        builder.append("select d._id, d.start, d.extra, d.end, d.units, d.paused_length, d.paused_at, d.uuid_least, d.uuid_most, d.notes, d.amt");
        // SQLite returns a bare column next to max() from the row holding that maximum, so the
        // inner select yields the _id of the latest start.
        builder.append(" from data d where d._id = (select _id from (select max(start), _id");

        builder.append("     from data");
        builder.append("     where type_uuid_least = ?");
        builder.append("     and type_uuid_most = ?");
        builder.append("     and child_uuid_least = ?");
        builder.append("     and child_uuid_most = ? ");
        // additionalQuery is inserted as raw SQL and must start with "and", as in "and end!=0"; an
        // empty string adds nothing.
        builder.append(additionalQuery).append(" ");

        // Running means end is 0 or null.
        if (onlyRunning) {
            builder.append("and (end = 0 or end is null) ");
        }

        builder.append("))");
        String query = builder.toString();
        // The bound order (type pair, then child pair) follows the placeholders in the inner
        // select.
        Cursor cursor = db.rawQuery(query, new String[] {Long.toString(typeUuidLeast), Long.toString(typeUuidMost), Long.toString(childUuidLeast), Long.toString(childUuidMost)});

        if (cursor != null) {
            cursor.moveToFirst();

            // With no matching rows the aggregate still returns one row with a null _id, the outer
            // equality matches nothing, and the method returns null.
            if (cursor.getCount() > 0) {
                entry = new TimeEntry();
                entry.rowId = cursor.getLong(0);
                entry.startTime = cursor.getLong(1);
                // amount comes from extra, which for nurse sides is the side number
                // linkNurseSession tests.
                entry.amount = cursor.getFloat(2);
                entry.endTime = cursor.getLong(3);
                // The child pair comes from the arguments and the type pair below too, following
                // the field use of getEvent.
                entry.createdMillis = childUuidLeast;
                entry.modifiedMillis = childUuidMost;
                entry.status = cursor.getInt(4);
                entry.pausedLength = cursor.getLong(5);
                entry.pausedAt = cursor.getLong(6);
                entry.uuidLeast = cursor.getLong(7);
                entry.uuidMost = cursor.getLong(8);
                entry.note = cursor.getString(9);
                entry.weight = cursor.getFloat(10);
                entry.pumpLeft = typeUuidLeast;
                entry.pumpRight = typeUuidMost;
            }

            cursor.close();
        }

        return entry;
    }

    /**
     * Returns the child's latest event of every type that has a matching other row, as entryType 5
     * entries carrying the type name.
     */
    public final ArrayList getLatestEventsPerType(long childUuidLeast, long childUuidMost) {
        boolean showAll = childUuidLeast == Long.MAX_VALUE - 1 && childUuidMost == Long.MAX_VALUE - 1;
        ArrayList events = new ArrayList();
        SQLiteDatabase db = this.database;
        StringBuilder builder = new StringBuilder();

        // Inner join with other: types whose row is gone are left out even if they have events.
        builder.append("select d._id, d.start, d.end, d.type_uuid_least, d.type_uuid_most, o.type");
        builder.append(" from data d, other o where d.type_uuid_least = o.uuid_least and d.type_uuid_most = o.uuid_most and d._id in (");
        builder.append("  select _id from  ");
        builder.append("  (  ");
        builder.append("     select max(start), _id");
        builder.append("     from data");
        builder.append("     where child_uuid_least = ?");
        builder.append("     and child_uuid_most = ?");
        // Grouping by type pair with max(start) and the bare _id selects the latest row of each
        // type.
        builder.append("     group by type_uuid_least, type_uuid_most");
        builder.append("   ))");

        String query = builder.toString();
        Cursor cursor = db.rawQuery(query, new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost)});

        if (cursor != null) {
            cursor.moveToFirst();

            int count = cursor.getCount();

            for (int loop = 0; loop < count; loop++) {
                long typeUuidLeast = cursor.getLong(3);
                long typeUuidMost = cursor.getLong(4);
                boolean visible = true;

                // Only the pseudo child filters through isVisibleType; ordinary children keep
                // every type.
                if (showAll) {
                    visible = isVisibleType(typeUuidLeast, typeUuidMost);
                }

                if (visible) {
                    TimeEntry entry = new TimeEntry();
                    entry.rowId = cursor.getLong(0);
                    entry.startTime = cursor.getLong(1);
                    entry.endTime = cursor.getLong(2);
                    // entryType is 5 for every type here, built-in ones included.
                    entry.entryType = 5;
                    entry.pumpLeft = typeUuidLeast;
                    entry.pumpRight = typeUuidMost;
                    entry.label = cursor.getString(5);
                    entry.createdMillis = childUuidLeast;
                    entry.modifiedMillis = childUuidMost;
                    events.add(entry);
                }

                cursor.moveToNext();
            }

            cursor.close();
        }

        return events;
    }

    /**
     * Returns the child's latest event of every category-2 type, as entryType 6 entries.
     */
    public final ArrayList getCategoryTwoEvents(long childUuidLeast, long childUuidMost) {
        ArrayList events = new ArrayList();
        SQLiteDatabase db = this.database;
        StringBuilder builder = new StringBuilder();

        // Column 4 is the type row's _id; label receives it as text below.
        builder.append("select d._id, d.start, d.type_uuid_least, d.type_uuid_most, o._id, d.amt, d.units ");
        builder.append("from data d, other o where d.type_uuid_least = o.uuid_least and d.type_uuid_most = o.uuid_most and d._id in (");
        builder.append("  select _id from  ");
        builder.append("  (  ");
        builder.append("    select max(d2.start), d2._id as _id ");
        builder.append("    from data d2, other o2  ");
        builder.append("    where d2.type_uuid_least = o2.uuid_least  ");
        builder.append("    and d2.type_uuid_most = o2.uuid_most  ");
        builder.append("    and d2.child_uuid_least = ? ");
        builder.append("    and d2.child_uuid_most = ? ");
        // Restricting by o2.category = 2 inside the subquery picks the latest row of each medicine
        // type only.
        builder.append("    and o2.category = 2 ");
        builder.append("   group by d2.type_uuid_least, d2.type_uuid_most ");
        builder.append("  ))");

        String query = builder.toString();
        Cursor cursor = db.rawQuery(query, new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost)});

        if (cursor != null) {
            cursor.moveToFirst();
            int count = cursor.getCount();

            for (int i = 0; i < count; i++) {
                TimeEntry entry = new TimeEntry();
                entry.rowId = cursor.getLong(0);
                entry.startTime = cursor.getLong(1);
                entry.entryType = 6;
                entry.pumpLeft = cursor.getLong(2);
                entry.pumpRight = cursor.getLong(3);
                // label holds the type row's _id as text here, not a name.
                entry.label = cursor.getString(4);
                entry.weight = cursor.getFloat(5);
                entry.status = cursor.getInt(6);
                entry.createdMillis = childUuidLeast;
                entry.modifiedMillis = childUuidMost;
                events.add(entry);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return events;
    }

    /**
     * Shortcut for startEvent with the Nursing pair; like startEvent it reads the latest event and
     * inserts nothing.
     */
    public final TimeEntry startDefaultEvent(long childUuidLeast, long childUuidMost) {
        return startEvent(childUuidLeast, childUuidMost, 2147483644L, 2147483640L);
    }

    /**
     * Reads the latest event of the type and links its nurse session; it does not insert a row,
     * despite its name.
     */
    public final TimeEntry startEvent(long childUuidLeast, long childUuidMost, long uuidLeast, long uuidMost) {
        TimeEntry entry = getLatestEvent(childUuidLeast, childUuidMost, uuidLeast, uuidMost, false, "");

        if (entry != null) {
            linkNurseSession(entry);
        }

        return entry;
    }

    /**
     * like startEvent, but only finished events (end not 0) count
     */
    public final TimeEntry getLastFinishedRecord(long childUuidLeast, long childUuidMost, long uuidLeast, long uuidMost) {
        // In SQL, a null end makes end!=0 null rather than true, so rows with a null end are
        // skipped as well as rows with end 0.
        TimeEntry entry = getLatestEvent(childUuidLeast, childUuidMost, uuidLeast, uuidMost, false, "and end!=0");

        if (entry != null) {
            linkNurseSession(entry);
        }

        return entry;
    }

    /**
     * linkedTimer stays null when the event belongs to no nurse row, and partnerEntry is then left
     * as it was
     */
    public final void linkNurseSession(TimeEntry ev) {
        // Either side's uuid finds the nurse row; findNurseSessionFor also sets partnerEntry on
        // both loaded sides.
        ev.linkedTimer = findNurseSessionFor(ev.uuidLeast, ev.uuidMost);

        if (ev.linkedTimer != null) {
            // side 1 links to the second entry of the session, any other side to the first
            if (ev.amount == 1) {
                // The first side is stored with extra "1" by the insert methods, or "1.0" after
                // updateNurseSession, and both read back as 1.0.
                ev.partnerEntry = ev.linkedTimer.second;
            } else {
                ev.partnerEntry = ev.linkedTimer.first;
            }
        }
    }

    /**
     * Earliest start of one type, for one child or for all children when the least half is 0; rows
     * with start -1 (unused nurse sides) are excluded.
     */
    public final long getMinStart(long childUuidLeast, long childUuidMost, long typeUuidLeast, long typeUuidMost) {
        long result = -1;
        SQLiteDatabase db = this.database;
        Cursor cursor;

        // A zero least half drops the child filter and searches every child.
        if (childUuidLeast == 0) {
            cursor = db.rawQuery("select min(start) from data where type_uuid_least = ? and type_uuid_most = ? and start != -1", new String[] {Long.toString(typeUuidLeast), Long.toString(typeUuidMost)});
        } else {
            cursor = db.rawQuery("select min(start) from data where child_uuid_least = ? and child_uuid_most = ? and type_uuid_least = ? and type_uuid_most = ? and start != -1", new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost), Long.toString(typeUuidLeast), Long.toString(typeUuidMost)});
        }

        // min() always returns one row, so result is whatever min() gives; with no matching rows
        // that value is SQL NULL.
        cursor.moveToFirst();

        if (cursor.getCount() == 1) {
            result = cursor.getLong(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Earliest start over every type, with the same zero-child and start -1 rules as getMinStart.
     */
    public final long getMinStartAll(long childUuidLeast, long childUuidMost) {
        long result = -1;
        Cursor cursor;

        if (childUuidLeast == 0) {
            cursor = this.database.rawQuery("select min(start) from data where start != -1", new String[0]);
        } else {
            cursor = this.database.rawQuery("select min(start) from data where child_uuid_least = ? and child_uuid_most = ? and start != -1", new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost)});
        }

        cursor.moveToFirst();

        if(cursor.getCount() == 1) {
            result = cursor.getLong(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Latest time of any event, taking the larger of max(start) and max(end), for one child or for
     * all when the least half is 0.
     */
    public final long getMaxTime(long childUuidLeast, long childUuidMost) {
        long result = -1;
        Cursor cursor;

        if (childUuidLeast == 0) {
            // A running event's end of 0 cannot beat a real start, so running events count through
            // their start.
            cursor = this.database.rawQuery("select max(val) from (select max(start) as val from data union select max(end) as val from data )", new String[0]);
        } else {
            cursor = this.database.rawQuery("select max(val) from (select max(start) as val from data where child_uuid_least = ? and child_uuid_most = ? union select max(end) as val from data where child_uuid_least = ? and child_uuid_most = ?)", new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost), Long.toString(childUuidLeast), Long.toString(childUuidMost)});
        }

        cursor.moveToFirst();

        if(cursor.getCount() == 1) {
            result = cursor.getLong(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Latest modified time across data, nurse, other, child and buttons; 0 when the cursor is null
     * or empty.
     */
    public final long getLastModified() {
        long nowMillis = System.currentTimeMillis();
        long result = 0;
        // reminders, child_order and stats are not part of this maximum.
        Cursor cursor = this.database.rawQuery("select max(val) from (select max(modified) as val from data union select max(modified) as val from nurse union select max(modified) as val from other union select max(modified) as val from child union select max(modified) as val from buttons )", new String[0]);

        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                result = cursor.getLong(0);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Combines count(*) subqueries over data, nurse, other and child with union and sums them; 0
     * when the cursor is null or empty.
     */
    public final int countRecords() {
        long nowMillis = System.currentTimeMillis();
        int result = 0;
        Cursor cursor = this.database.rawQuery("select sum(val) from (select count(*) as val from data union select count(*) as val from nurse union select count(*) as val from other union select count(*) as val from child )", new String[0]);

        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                result = cursor.getInt(0);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Deletes a child and its events, reminders, order row and buttons, tombstoning the child and
     * each event uuid, all in one transaction.
     */
    public final boolean deleteChildCascade(long rowId) {
        boolean result = false;
        Cursor cursor = null;
        this.database.beginTransaction();

        try {
            // getChildById leaves the cursor on the first row; with no such child, reading column
            // 4 throws and the transaction rolls back.
            cursor = getChildById(rowId);
            long uuidLeast = cursor.getLong(4);
            long uuidMost = cursor.getLong(5);
            // Only after the child row is gone are the dependent rows removed and the transaction
            // marked successful.
            result = this.database.delete("child", "_id" + "=" + rowId, null) > 0;

            if (!result) {
                Log.e("db", "Failed to delete child " + rowId);
            } else {
                this.database.execSQL("insert into deleted values (?, ?)", new String[] {Long.toString(uuidLeast), Long.toString(uuidMost)});
                // Event uuids are copied into deleted before the events are deleted; in the
                // reverse order the select would find nothing.
                this.database.execSQL("insert into deleted select uuid_least, uuid_most from data where child_uuid_least = ? and child_uuid_most = ?", new String[] {Long.toString(uuidLeast), Long.toString(uuidMost)});
                // The uuid pair is concatenated as numbers into the where clause.
                this.database.delete("data", "child_uuid_least" + "=" + uuidLeast + " and " + "child_uuid_most" + " = " + uuidMost, null);
                this.database.delete("reminders", "child_uuid_least" + "=" + uuidLeast+ " and " + "child_uuid_most" + " = " + uuidMost, null);
                this.database.delete("child_order", "child_uuid_least" + "=" + uuidLeast + " and " + "child_uuid_most" + " = " + uuidMost, null);
                this.database.delete("buttons", "child_uuid_least" + "=" + uuidLeast+ " and " + "child_uuid_most" + " = " + uuidMost, null);

                this.database.setTransactionSuccessful();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            this.database.endTransaction();
        }

        return result;
    }

    /**
     * Deletes a type, tombstones it and its events, deletes those events and resets buttons that
     * pointed at it, all in one transaction.
     */
    public final boolean deleteTypeCascade(long typeUuidLeast, long typeUuidMost) {
        boolean result = false;
        this.database.beginTransaction();

        try {
            // Nothing further happens unless the type row existed; the transaction then ends
            // without being marked and changes nothing.
            result = this.database.delete(
                    "other",
                    "uuid_least" + "=" + typeUuidLeast + " and " + "uuid_most" + " = " + typeUuidMost,
                    null) > 0;
            String[] args = {Long.toString(typeUuidLeast), Long.toString(typeUuidMost)};

            if (result) {
                this.database.execSQL("insert into deleted values (?, ?)", args);
                // Event uuids are tombstoned before the events are deleted, for the same reason as
                // in deleteChildCascade.
                this.database.execSQL("insert into deleted select uuid_least, uuid_most from data where type_uuid_least = ? and type_uuid_most = ?", args);
                this.database.delete("data", "type_uuid_least" + "=" + typeUuidLeast + " and " + "type_uuid_most" + " = " + typeUuidMost, null);
                // Buttons using the deleted type are found so each can be put back to its default
                // type at the same position.
                Cursor cursor = this.database.rawQuery("select child_uuid_least, child_uuid_most, _order from buttons where type_uuid_least = ? and type_uuid_most = ?", args);

                // buttons that pointed at the deleted type get their default type again
                if (cursor != null) {
                    int count = cursor.getCount();
                    if (count > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < count; i++) {
                            long childUuidLeast = cursor.getLong(0);
                            long childUuidMost = cursor.getLong(1);
                            int order = cursor.getInt(2);
                            // args is reused with the clock for created and modified and the
                            // button's child pair for the insert placeholders.
                            args = new String[] {Long.toString(System.currentTimeMillis()), Long.toString(System.currentTimeMillis()), Long.toString(childUuidLeast), Long.toString(childUuidMost)};
                            String[] sqls = defaultButtonSql;

                            if (childUuidLeast == Long.MAX_VALUE - 1 && childUuidMost == Long.MAX_VALUE - 1) {
                                sqls = allChildButtonSql;
                            }

                            // Position order maps to index order - 1, since entry i has literal
                            // _order i + 1; a button at _order 3 of an ordinary child is rewritten
                            // from defaultButtonSql[2].
                            String sql = sqls[order - 1];
                            // The old button row is removed first so the insert does not add a
                            // second row at that position.
                            this.database.delete("buttons", "_order = ? and child_uuid_least = ? and child_uuid_most = ?", new String[] {Integer.toString(order), args[2], args[3]});
                            this.database.execSQL(sql, args);
                            cursor.moveToNext();
                        }
                    }

                    cursor.close();
                }

                this.database.setTransactionSuccessful();
            }
        } finally {
            this.database.endTransaction();
        }

        return result;
    }

    /**
     * Stores both sides of a session as data rows plus a nurse row that links them, and refreshes
     * alarms for both sides, in one transaction.
     */
    public final void insertNurseSession(MedPair session, Context context, long pumpUuidLeast, long pumpUuidMost) {
        this.database.beginTransaction();

        try {
            // an unused side is stored with -1 as start and end
            if (session.first.startTime == session.first.endTime) {
                // A side with equal start and end is unused and is stored as -1 for both; start
                // and end of 1000 become -1 and -1.
                session.first.endTime = -1;
                session.first.startTime = -1;
            }

            if (session.second.startTime == session.second.endTime) {
                session.second.endTime = -1;
                session.second.startTime = -1;
            }

            // The first side is stored with extra "1" and the second with "2"; insertEvent fills
            // each entry's uuid, which the nurse row below needs.
            session.first.rowId = insertEvent(session.first.startTime, session.first.endTime, session.first.createdMillis, session.first.modifiedMillis, Integer.toString(1), pumpUuidLeast, pumpUuidMost, session.first.note, null, session.first.weight, session.first);
            session.second.rowId = insertEvent(session.second.startTime, session.second.endTime, session.second.createdMillis, session.second.modifiedMillis, Integer.toString(2), pumpUuidLeast, pumpUuidMost, session.second.note, null, session.second.weight, session.second);
            ContentValues values = new ContentValues();
            // These uuids exist only because insertEvent wrote them into the entries, so the data
            // inserts must come first.
            values.put("left_uuid_least", session.first.uuidLeast);
            values.put("left_uuid_most", session.first.uuidMost);
            values.put("right_uuid_least", session.second.uuidLeast);
            values.put("right_uuid_most", session.second.uuidMost);
            // running takes session.flag, 1 or 0.
            values.put("running", session.flag ? 1 : 0);
            UUID uuid = UUID.randomUUID();
            values.put("uuid_least", (Long)uuid.getLeastSignificantBits());
            values.put("uuid_most", (Long)uuid.getMostSignificantBits());
            values.put("created", System.currentTimeMillis());
            values.put("modified", System.currentTimeMillis());
            session.id = this.database.insert("nurse", null, values);
            // Alarms are refreshed inside the transaction; if refreshAlarms throws, every insert
            // above rolls back.
            ReminderScheduler.refreshAlarms(session.first, context, this);
            ReminderScheduler.refreshAlarms(session.second, context, this);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Starts a session on the Nursing pair.
     */
    public final MedPair startNurse(int side, long childUuidLeast, long childUuidMost, long nowMillis, Context context) {
        return startNurseWithTypes(side, childUuidLeast, childUuidMost, nowMillis, context, 2147483644L, 2147483640L);
    }

    /**
     * Starts a new running session on the given type: the chosen side runs from nowMillis with end
     * 0 and the other side is marked unused with -1.
     */
    public final MedPair startNurseWithTypes(int side, long childUuidLeast, long childUuidMost, long nowMillis, Context context, long pumpUuidLeast, long pumpUuidMost) {
        MedPair session = new MedPair();
        // flag true is stored as running 1 in the nurse row.
        session.flag = true;
        session.first = new TimeEntry();
        session.first.createdMillis = childUuidLeast;
        session.first.modifiedMillis = childUuidMost;
        // amount 1 and 2 mark the sides, matching the extra values "1" and "2" written below.
        session.first.amount = 1.0F;
        session.first.pumpLeft = pumpUuidLeast;
        session.first.pumpRight = pumpUuidMost;
        session.second = new TimeEntry();
        session.second.createdMillis = childUuidLeast;
        session.second.modifiedMillis = childUuidMost;
        session.second.amount = 2.0F;
        session.second.pumpLeft = pumpUuidLeast;
        session.second.pumpRight = pumpUuidMost;

        // Only sides 1 and 2 set times; any other value leaves both entries' times as TimeEntry
        // initializes them.
        if (side == 1) {
            session.first.startTime = nowMillis;
            session.first.endTime = 0;
            session.second.endTime = -1;
            session.second.startTime = -1;
        } else if (side == 2) {
            session.second.startTime = nowMillis;
            session.second.endTime = 0;
            session.first.endTime = -1;
            session.first.startTime = -1;
        }

        // Both data rows and the nurse row are written in one transaction so a session never
        // exists half-stored.
        this.database.beginTransaction();
        try {
            // Each insertEvent fills the entry's uuid, which the nurse row references.
            session.first.rowId = insertEvent(
                    session.first.startTime,
                    session.first.endTime,
                    session.first.createdMillis,
                    session.first.modifiedMillis,
                    Integer.toString(1),
                    pumpUuidLeast,
                    pumpUuidMost,
                    session.first.note,
                    null, 
                    session.first.weight,
                    session.first);
            session.second.rowId = insertEvent(
                    session.second.startTime,
                    session.second.endTime,
                    session.second.createdMillis,
                    session.second.modifiedMillis,
                    Integer.toString(2),
                    pumpUuidLeast,
                    pumpUuidMost,
                    session.second.note,
                    null,
                    session.second.weight,
                    session.second);

            // Same nurse row layout as insertNurseSession.
            ContentValues values = new ContentValues();
            values.put("left_uuid_least", session.first.uuidLeast);
            values.put("left_uuid_most", session.first.uuidMost);
            values.put("right_uuid_least", session.second.uuidLeast);
            values.put("right_uuid_most", session.second.uuidMost);
            values.put("running", session.flag ? 1 : 0);
            UUID uuid = UUID.randomUUID();
            values.put("uuid_least", (Long)uuid.getLeastSignificantBits());
            values.put("uuid_most", (Long)uuid.getMostSignificantBits());
            values.put("created", System.currentTimeMillis());
            values.put("modified", System.currentTimeMillis());
            session.id = this.database.insert("nurse", null, values);
            // Alarms for both sides are refreshed before commit, as in insertNurseSession.
            ReminderScheduler.refreshAlarms(session.first, context, this);
            ReminderScheduler.refreshAlarms(session.second, context, this);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return session;
    }

    /**
     * Saves both sides and the running flag of an existing session in one transaction, then
     * refreshes alarms.
     */
    public final void updateNurseSession(MedPair session, Context context) {
        this.database.beginTransaction();

        try {
            // Sides whose start equals their end become unused (-1), as on insert.
            if (session.first.startTime == session.first.endTime) {
                session.first.endTime = -1;
                session.first.startTime = -1;
            }

            if (session.second.startTime == session.second.endTime) {
                session.second.endTime = -1;
                session.second.startTime = -1;
            }

            // extra is rewritten from Float.toString(amount), so a side inserted as "1" becomes
            // "1.0"; both read back as 1.0.
            updateEvent(session.first.rowId, 
                    session.first.createdMillis,
                    session.first.modifiedMillis,
                    Long.valueOf(session.first.startTime),
                    Long.valueOf(session.first.endTime),
                    Float.toString(session.first.amount),
                    session.first.note,
                    null, 
                    Long.valueOf(session.first.pausedAt),
                    Long.valueOf(session.first.pausedLength),
                    session.first.weight);
            updateEvent(session.second.rowId,
                    session.second.createdMillis,
                    session.second.modifiedMillis,
                    Long.valueOf(session.second.startTime),
                    Long.valueOf(session.second.endTime),
                    Float.toString(session.second.amount),
                    session.second.note,
                    null,
                    Long.valueOf(session.second.pausedAt),
                    Long.valueOf(session.second.pausedLength),
                    session.second.weight);
            // Only running and modified change on the nurse row; its side uuids stay as they were
            // inserted.
            ContentValues values = new ContentValues();
            values.put("running", session.flag ? 1 : 0);
            values.put("modified", System.currentTimeMillis());
            this.database.update("nurse", values, "_id=" + session.id, null);
            ReminderScheduler.refreshAlarms(session.first, context, this);
            ReminderScheduler.refreshAlarms(session.second, context, this);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Running session on the Nursing pair.
     */
    public final MedPair getRunningNurse(long childUuidLeast, long childUuidMost) {
        return getRunningNurseSession(childUuidLeast, childUuidMost, 2147483644L, 2147483640L);
    }

    /**
     * Finds a running nurse row whose first side belongs to the child and type, and loads both
     * sides; returns null when none.
     */
    public final MedPair getRunningNurseSession(long childUuidLeast, long childUuidMost, long pumpLeft, long pumpRight) {
        MedPair session = null;
        SQLiteDatabase db = this.database;
        // Only the left side is joined; it is present even when unused, stored with -1 times,
        // because both sides are always inserted together.
        String query = "select n._id, n.left_uuid_least, n.left_uuid_most, n.right_uuid_least, n.right_uuid_most from nurse n, data d" + 
            " where n.running = 1" + 
            " and n.left_uuid_least = d.uuid_least" + 
            " and n.left_uuid_most = d.uuid_most" + 
            " and d.child_uuid_least = ?" + 
            " and d.child_uuid_most = ?" + 
            " and d.type_uuid_least = ?" + 
            " and d.type_uuid_most = ?";

        Cursor cursor = db.rawQuery(query, new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost), Long.toString(pumpLeft), Long.toString(pumpRight)});
        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                session = new MedPair();
                session.id = cursor.getLong(0);
                long uuid_least1 = cursor.getLong(1);
                long uuid_most1 = cursor.getLong(2);
                long uuid_least2 = cursor.getLong(3);
                long uuid_most2 = cursor.getLong(4);

                // A zero least half leaves that side null instead of loading it.
                if (uuid_least1 != 0) {
                    session.first = loadEventByUuid(uuid_least1, uuid_most1);
                }

                if (uuid_least2 != 0) {
                    session.second = loadEventByUuid(uuid_least2, uuid_most2);
                }

                // Only running rows match the query, so flag is true.
                session.flag = true;
            }

            cursor.close();
        }

        return session;
    }

    /**
     * matches a nurse row by either side's uuid; when both sides load, each one's partnerEntry
     * points at the other
     */
    public final MedPair findNurseSessionFor(long uuidLeast, long uuidMost) {
        MedPair session = null;
        SQLiteDatabase db = this.database;
        // Two placeholder pairs, both bound to the same uuid, match either side.
        String query = "select _id, left_uuid_least, left_uuid_most, right_uuid_least, right_uuid_most, running from nurse where (left_uuid_least = ? and left_uuid_most = ?)or (right_uuid_least = ? and right_uuid_most = ?)";
        Cursor cursor = db.rawQuery(query, new String[] {Long.toString(uuidLeast), Long.toString(uuidMost), Long.toString(uuidLeast), Long.toString(uuidMost)});

        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                session = new MedPair();

                session.id = cursor.getLong(0);
                long uuid_least1 = cursor.getLong(1);
                long uuid_most1 = cursor.getLong(2);
                long uuid_least2 = cursor.getLong(3);
                long uuid_most2 = cursor.getLong(4);

                // Each side loads through loadEventByUuid, whose entries carry no label.
                if (uuid_least1 != 0) {
                    session.first = loadEventByUuid(uuid_least1, uuid_most1);
                }

                if (uuid_least2 != 0) {
                    session.second = loadEventByUuid(uuid_least2, uuid_most2);
                }

                // A side that failed to load leaves the other side's partnerEntry null.
                if (session.first != null) {
                    session.first.partnerEntry = session.second;
                }

                if (session.second != null) {
                    session.second.partnerEntry = session.first;
                }

                // flag mirrors the stored running column.
                session.flag = cursor.getInt(5) == 1 ? true : false;
            }

            cursor.close();
        }

        return session;
    }

    /**
     * Deletes a session's nurse row, both data rows and adds tombstones, then refreshes alarms;
     * returns false for a null session or an unknown id.
     */
    public final boolean deleteNurse(MedPair session, Context context) {
        if (session == null) {
            return false;
        }

        int result = 0;
        this.database.beginTransaction();
        Cursor cursor = null;

        try {
            // The nurse uuid is read first because the row is gone when the tombstone is written.
            cursor = this.database.rawQuery("select uuid_least, uuid_most from nurse where _id = ?", new String[] {Long.toString(session.id)});
            if (cursor == null) {
                return false;
            }

            if (cursor.getCount() == 0) {
                return false;
            }

            cursor.moveToFirst();
            long uuid_least = cursor.getLong(0);
            long uuid_most = cursor.getLong(1);
            // Uses session.id only; the data rows are removed through the rowIds held in the
            // session's sides.
            result = this.database.delete("nurse", "_id=" + session.id, null);

            if (result > 0) {
                if (session.first != null) {
                    // deleteEvent opens a nested transaction, and the outer one commits only if
                    // every nested one was marked successful; deleteEvent marks it only when it
                    // removed a row, and tombstones each side's uuid itself.
                    deleteEvent(session.first.rowId);
                }

                if (session.second != null) {
                    deleteEvent(session.second.rowId);
                }

                // The nurse row's own uuid is tombstoned here, besides the side uuids written by
                // deleteEvent.
                this.database.execSQL("insert into deleted values (?, ?)", new String[] {Long.toString(uuid_least), Long.toString(uuid_most)});
                ReminderScheduler.refreshAlarms(session.first, context, this);
                ReminderScheduler.refreshAlarms(session.second, context, this);
            }
            
            // Marked successful even when no nurse row was deleted; in that case nothing changed.
            this.database.setTransactionSuccessful();

            return result > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            this.database.endTransaction();
        }
    }

    /**
     * Stamps modified on every Journal row (pair 2147483613 on both halves) whose extra is not
     * null, across all children.
     */
    public final void markRunningModified() {
        this.database.execSQL("update data set modified = ? where type_uuid_least = ? and type_uuid_most = ? and extra is not null", new String[] {Long.toString(System.currentTimeMillis()), Long.toString(2147483613L), Long.toString(2147483613L)});
    }

    // the list holds uuid_least and uuid_most values in turn
    public final void markModified(ArrayList uuidPairs) {
        // The statement is compiled once and rebound for each pair.
        SQLiteStatement stmt = null;

        try {
            // beginTransaction sits inside the try, so endTransaction in finally runs even if
            // compiling the statement fails.
            this.database.beginTransaction();
            stmt = this.database.compileStatement("update data set modified = ? where uuid_least = ? and uuid_most = ?");
            int sz = uuidPairs.size();
            long now = System.currentTimeMillis();

            // The list alternates least and most halves as Long values: [a, b, c, d] updates (a,
            // b) then (c, d); an odd size makes get(i + 1) throw on the last step.
            for (int i = 0; i < sz; i += 2) {
                stmt.bindLong(1, now);
                stmt.bindLong(2, (Long) uuidPairs.get(i));
                stmt.bindLong(3, (Long) uuidPairs.get(i + 1));
                stmt.execute();
            }

            this.database.setTransactionSuccessful();
        } finally {
            if (stmt != null) {
                stmt.close();
            }

            this.database.endTransaction();
        }
    }

    /**
     * Finds events whose notes or type name contain text, or whose type name contains typeName,
     * and returns them as TimeEntry objects sorted by eventComparator.
     */
    public final ArrayList searchEvents(Resources resources, String text, String typeName) {
        ArrayList events = new ArrayList();
        // The text is wrapped in % for LIKE; % or _ inside it act as wildcards too.
        String query = "%" + text + "%";
        String typeQuery = "%" + typeName + "%";

        SQLiteDatabase db = this.database;
        // Inner joins with other and child, so events of deleted types or children are not found.
        String cmd = "select d._id, d.start, d.notes, d.type_uuid_least, d.type_uuid_most, o.type, o.icon, o.category, o.timed, d.end, c.color, d.extra, d.amt, d.units" +
                     " from data d, other o, child c where d.type_uuid_least = o.uuid_least" +
                     " and d.type_uuid_most = o.uuid_most" +
                     " and (d.notes like ? or " +
                     "     o.type like ? or " +
                     "     o.type like ?)" +
                     " and d.child_uuid_least = c.uuid_least" +
                     " and d.child_uuid_most = c.uuid_most";

        // text fills the notes and first type pattern, typeName the second type pattern.
        Cursor cursor = db.rawQuery(cmd, new String[] {query, query, typeQuery});

        if (cursor != null) {
            cursor.moveToFirst();
            int count = cursor.getCount();

            for (int i = 0; i < count; i++) {
                TimeEntry entry = new TimeEntry();
                entry.rowId = cursor.getLong(0);
                entry.startTime = entry.timestamp = cursor.getLong(1);
                entry.note = cursor.getString(2);
                entry.pumpLeft = cursor.getLong(3);
                entry.pumpRight = cursor.getLong(4);
                entry.label = AppUtil.toLocalizedName(resources, cursor.getString(5));
                String icon = cursor.getString(6);

                // A missing icon name falls back to "other".
                if (icon == null) {
                    icon = "other";
                }

                entry.icon = AppUtil.loadDrawable(icon, resources);
                entry.flags = cursor.getInt(7);

                entry.isDone = cursor.getInt(8) == 1;
                entry.endTime = cursor.getLong(9);
                // Here createdMillis takes the child's color (column 10), unlike the range
                // readers, which put the child uuid there.
                entry.createdMillis = cursor.getInt(10);

                if (entry.pumpLeft == 2147483646L && entry.pumpRight == 2147483642L) {
                    entry.entryType = 1;
                } else if (entry.pumpLeft == 2147483645L && entry.pumpRight == 2147483641L) {
                    entry.entryType = 3;
                } else if (entry.pumpLeft == 2147483643L && entry.pumpRight == 2147483639L) {
                    entry.entryType = 2;
                } else if (entry.pumpLeft == 2147483644L && entry.pumpRight == 2147483640L) {
                    // Unused nurse sides, with start equal to end, are skipped.
                    if(entry.startTime == entry.endTime) {
                        cursor.moveToNext();
                        continue;
                    }

                    entry.entryType = 4;
                } else if (entry.pumpLeft == 2147483612L && entry.pumpRight == 2147483612L) {
                    if(entry.startTime == entry.endTime) {
                        cursor.moveToNext();
                        continue;
                    }
                        
                    entry.entryType = 8;
                } else if (entry.pumpLeft == 2147483613L && entry.pumpLeft == 2147483613L) {
                    entry.entryType = 7;
                    entry.isDone = false;
                } else if (entry.pumpLeft == 2147483609L && entry.pumpRight == 2147483609L) {
                    entry.entryType = 9;
                    entry.isDone = false;
                } else if (entry.pumpLeft == 2147483610L && entry.pumpRight == 2147483610L) {
                    entry.entryType = 10;
                    entry.isDone = false;
                } else if (entry.pumpLeft == 2147483608L && entry.pumpRight == 2147483608L) {
                    entry.entryType = 11;
                    entry.isDone = false;
                } else if (entry.flags == 2) {
                    // Other types fall back to category: 2 makes a not-done entryType 6, 10 or 1
                    // make 5.
                    entry.entryType = 6;
                    entry.isDone = false;
                } else if (entry.flags == 10 || entry.flags == 1) {
                    entry.entryType = 5;
                }

                // quantity reads extra as int, weight takes amt and status takes units.
                entry.quantity = cursor.getInt(11);
                entry.weight = cursor.getFloat(12);
                entry.status = cursor.getInt(13);

                // Growth measurements are kept only with a nonzero amt; every other entry is kept.
                if (entry.weight != 0 || (entry.entryType != 10 && entry.entryType != 11 && entry.entryType != 9)) {
                    events.add(entry);
                }

                cursor.moveToNext();
            }

            cursor.close();
            // Sorting runs only when the cursor was non-null; a null cursor returns an empty list.
            Collections.sort(events, eventComparator);
        }

        return events;
    }

    /**
     * Groups the child's growth measurements by shared start time into DaySummary objects, newest
     * first.
     */
    public final ArrayList getChildSummaries(long childUuidLeast, long childUuidMost, Resources resources, boolean groupByDate) {
        ArrayList summaries = new ArrayList();
        SQLiteDatabase db = this.database;
        // rows that share a start time with a weight entry belong to the same measurement
        String query = "select d.type_uuid_least, d.type_uuid_most, d._id, d.start, d.units, d.amt, c.dob from data d, child c where d.child_uuid_least = ? and d.child_uuid_most = ?" +
                       " and d.child_uuid_least = c.uuid_least" +
                       " and d.child_uuid_most = c.uuid_most" +
                       " and d.start in (    select d2.start from data d2" +
                       "     where d2.type_uuid_least = ? and d2.type_uuid_most = ?)order by d.start desc";

        Cursor cursor = db.rawQuery(query, new String[] {Long.toString(childUuidLeast), Long.toString(childUuidMost), Long.toString(2147483610L), Long.toString(2147483610L)});
        if (cursor != null) {
            // lastStart -1 forces a new summary on the first row.
            long lastStart = -1;
            DaySummary summary = null;
            int count = cursor.getCount();

            if (count > 0) {
                cursor.moveToFirst();

                for (int i = 0; i < count; i++) {
                    long start = cursor.getLong(3);

                    // Rows arrive sorted by start descending, so rows with the same start are
                    // adjacent and one change of start opens a new summary.
                    if (lastStart != start) {
                        summary = new DaySummary();
                        summary.headEntry = new TimeEntry();
                        summary.headEntry.startTime = start;
                        summary.weightEntry = new TimeEntry();
                        summary.weightEntry.startTime = start;
                        summary.heightEntry = new TimeEntry();
                        summary.heightEntry.startTime = start;
                        // dayIndex is the cursor row index of the group's first row, not the
                        // summary count: rows at starts 300, 300 and 200 give dayIndex 0 and 2.
                        summary.dayIndex = i;
                        summaries.add(summary);
                        long dob = cursor.getLong(6);
                        summary.ageLabel = DateUtils2.formatAgeInMonths(resources, dob, start, false);
                        // ageMonths divides the elapsed milliseconds since dob by
                        // LookupTables.scaleFactor days in milliseconds.
                        summary.ageMonths = (start - dob) / (LookupTables.scaleFactor * 24.0 * 60.0 * 60.0 * 1000.0);
                        lastStart = start;
                    }

                    // left is the type least half and right is the row's _id, which becomes the
                    // entry's rowId.
                    long left = cursor.getLong(0);
                    long right = cursor.getLong(2);
                    int status = cursor.getInt(4);
                    float amount = cursor.getFloat(5);

                    // Only the least half is compared, since each growth pair has equal halves.
                    if(left == 2147483610L) {
                        summary.weightEntry.pumpLeft = summary.weightEntry.pumpRight = 2147483610L;
                        summary.weightEntry.weight = amount;
                        summary.weightEntry.status = status;
                        summary.weightEntry.rowId = right;
                    } else if (left == 2147483609L) {
                        summary.heightEntry.pumpLeft = summary.heightEntry.pumpRight = 2147483609L;
                        summary.heightEntry.weight = amount;
                        summary.heightEntry.status = status;
                        summary.heightEntry.rowId = right;
                    } else if (left == 2147483608L) {
                        summary.headEntry.pumpLeft = summary.headEntry.pumpRight = 2147483608L;
                        summary.headEntry.weight = amount;
                        summary.headEntry.status = status;
                        summary.headEntry.rowId = right;
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return summaries;
    }

    /**
     * Builds a DaySummary from the Weight, Height and Head Circumference rows that share one exact
     * start, or returns null when none exist.
     */
    public final DaySummary getDaySummary(long start) {
        DaySummary summary = null;
        SQLiteDatabase db = this.database;
        // Matches every row at that exact start, from any child and any type; types other than the
        // three growth pairs are ignored below.
        String query = "select _id, type_uuid_least, type_uuid_most from data where start = ?";
        Cursor cursor = db.rawQuery(query, new String[] {Long.toString(start)});

        if (cursor != null) {
            // A summary is built whenever the cursor exists and is reset to null below if no
            // measurement was found.
            summary = new DaySummary();
            cursor.moveToFirst();
            int count = cursor.getCount();

            for (int i = 0; i < count; i++) {
                long rowId = cursor.getLong(0);
                long left = cursor.getLong(1);
                long right = cursor.getLong(2);

                if (left == 2147483610L && right == 2147483610L) {
                    summary.weightEntry = getEvent(rowId);
                } else if(left == 2147483609L && right == 2147483609L) {
                    summary.heightEntry = getEvent(rowId);
                } else if(left == 2147483608L && right == 2147483608L) {
                    summary.headEntry = getEvent(rowId);
                }

                cursor.moveToNext();
            }

            cursor.close();

            // The template for missing measurements is the first found of weight, height, head.
            TimeEntry any = null;

            if (summary.weightEntry != null) {
                any = summary.weightEntry;
            } else if (summary.heightEntry != null) {
                any = summary.heightEntry;
            } else if (summary.headEntry != null) {
                any = summary.headEntry;
            } else {
                // With none of the three present the method returns null.
                summary = null;
            }

            // missing measurements are filled with empty copies of an existing one
            if (any != null) {
                // Missing measurements are copies of the template with amount 0 and rowId -1, so
                // callers can spot that no row backs them.
                if (summary.weightEntry == null) {
                    summary.weightEntry = new TimeEntry();
                    summary.weightEntry = any.copy();
                    summary.weightEntry.weight = 0;
                    summary.weightEntry.rowId = -1;
                }

                if (summary.heightEntry == null) {
                    summary.heightEntry = new TimeEntry();
                    summary.heightEntry = any.copy();
                    summary.heightEntry.weight = 0;
                    summary.heightEntry.rowId = -1;
                }

                if (summary.headEntry == null) {
                    summary.headEntry = new TimeEntry();
                    summary.headEntry = any.copy();
                    summary.headEntry.weight = 0;
                    summary.headEntry.rowId = -1;
                }
            }
        }

        return summary;
    }
}
