/*
 * Opens the SQLite file "data" at schema version 34 and builds or upgrades its tables. onCreate
 * writes the whole current schema at once: the tables data, nurse, child, other, reminders,
 * deleted, buttons, stats and child_order, their indexes, and the default rows from
 * BabyTrackerDatabase. onUpgrade instead walks every version step above the stored version in
 * ascending order, so an old database passes through each later change in turn. SQLiteOpenHelper
 * runs either method inside one transaction, so a failure in any step leaves the stored version
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context context) {
        // Raising 34 makes SQLiteOpenHelper call onUpgrade on existing files, so each raise needs
        // a matching step at the end of onUpgrade and the same change in onCreate.
        super(context, "data", null, 34);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        Log.i("db", "oncreate");
        // New installs get this schema directly and never run onUpgrade, so these statements must
        // end up matching what the upgrade steps produce; identifiers are kept as least and most
        // long pairs throughout.
        database.execSQL("create table data (_id integer primary key autoincrement, type_uuid_least long not null, type_uuid_most long not null, child_uuid_least long not null, child_uuid_most long not null, start long not null, end long,extra number, notes text, units integer, paused_at long, paused_length long, amt number, uuid_least long not null, uuid_most long not null, created long not null, modified long not null)");
        database.execSQL("create table nurse (_id integer primary key autoincrement, uuid_least long not null, uuid_most long not null, created long not null, modified long not null, left_uuid_least long not null, left_uuid_most long not null, right_uuid_least long not null, right_uuid_most long not null, running integer)");
        database.execSQL("create table child (_id integer primary key autoincrement, uuid_least long not null, uuid_most long not null, created long not null, modified long not null, name varchar(255) not null, pic varchar(255), color integer, dob long, sex integer)");
        database.execSQL("create table other (_id integer primary key autoincrement, uuid_least long not null, uuid_most long not null, created long not null, modified long not null, type text, timed integer,icon text,category integer, units integer, dose number, length long)");
        database.execSQL("create table reminders (_id integer primary key autoincrement, type_uuid_least long not null, type_uuid_most long not null, next long, length long, child_uuid_least long not null, child_uuid_most long not null, active integer,dismissed integer)");
        database.execSQL("create table deleted (uuid_least long not null, uuid_most long not null)");
        database.execSQL("create table buttons (created long not null, modified long not null, type_uuid_least long not null, type_uuid_most long not null, child_uuid_least long not null, child_uuid_most long not null, _order int not null)");
        database.execSQL("create table stats (type int not null, _order int not null,child_uuid_least long not null, child_uuid_most long not null)");
        database.execSQL("create table child_order (child_uuid_least long not null, child_uuid_most long not null,_order int not null)");
        // The start, end and composite type/child/start/end indexes serve time-range lookups; the
        // modified indexes at the end also appear in the version-25 step.
        database.execSQL("create index dataIndex3 on data (start)");
        database.execSQL("create index dataIndex4 on data (end)");
        database.execSQL("create index dataIndex5 on data (type_uuid_least, type_uuid_most, child_uuid_least, child_uuid_most, start, end)");
        database.execSQL("create index dataIndex on data (uuid_least, uuid_most)");
        database.execSQL("create index otherIndex on other (uuid_least, uuid_most)");
        database.execSQL("create index nurseIndex1 on nurse (left_uuid_least, left_uuid_most)");
        database.execSQL("create index nurseIndex2 on nurse (right_uuid_least, right_uuid_most)");
        database.execSQL("create index nurseIndex3 on nurse (uuid_least, uuid_most)");
        database.execSQL("create index remIndex on reminders (type_uuid_least, type_uuid_most)");
        database.execSQL("create index childIndex on child (uuid_least, uuid_most)");
        database.execSQL("create index dMod on data (modified)");
        database.execSQL("create index cMod on child (modified)");
        database.execSQL("create index nMod on nurse (modified)");
        database.execSQL("create index oMod on other (modified)");
        // Default rows are inserted only after every table and index exists.
        BabyTrackerDatabase.insertTimedDefaults(database);
        BabyTrackerDatabase.insertDefaultOthers(database);
        BabyTrackerDatabase.insertMedicines(database);
        Log.i("db", "done creation");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w("db", new StringBuilder().append("Upgrading database from version ").append(oldVersion).append(" to ").append(newVersion).append(".").toString());
        long startTime = System.currentTimeMillis();
        // Each block runs only when oldVersion < step <= newVersion, so the steps apply in
        // ascending order; from 30 to 34, the 31, 32, 33 and 34 blocks run.
        if (newVersion >= 19) {
            if (oldVersion < 19) {
                database.execSQL("alter table nurse add running integer");
                database.execSQL("update nurse set running = 0");
            }
        }
        if (newVersion >= 20) {
            if (oldVersion < 20) {
                // This early form of other has type_cd, type and timed only; step 24 later copies
                // it into t_other.
                database.execSQL("create table other( _id integer primary key autoincrement, type_cd int, type text, timed integer)");
                BabyTrackerDatabase.insertBathType(database);
            }
        }
        if (newVersion >= 22) {
            if (oldVersion < 22) {
                database.execSQL("alter table other add icon text");
                database.execSQL("alter table other add category integer");
                database.execSQL("alter table other add units integer");
                database.execSQL("alter table other add dose number");
                database.execSQL("alter table other add length long");
                // medicine holds dose data per type_cd until step 24 merges it into t_other and
                // drops it.
                database.execSQL("create table medicine (_id integer primary key autoincrement, type_cd int, units integer, dose number, length long)");
                BabyTrackerDatabase.insertMedicineTypes(database);
                database.execSQL("alter table data add units integer");
                BabyTrackerDatabase.fixOtherCategories(database);
                BabyTrackerDatabase.insertBasicOthers(database);
                // Reminders here are keyed by child_id and type_cd; step 24 copies them into
                // t_reminders.
                database.execSQL("create table reminders (_id integer primary key autoincrement, next long, length long, child_id long not null, type_cd int, active integer,dismissed integer)");
            }
        }
        if (newVersion >= 23) {
            if (oldVersion < 23) {
                database.execSQL("alter table data add paused_at long");
                database.execSQL("alter table data add paused_length long");
                // Existing rows get paused_at -1 instead of null.
                database.execSQL("update data set paused_at = -1");
            }
        }
        if (newVersion >= 24) {
            if (oldVersion < 24) {
                // Step 24 rebuilds the main tables: createTables makes the t_ copies, and each
                // insert fills the new uuid and time columns with zeros and copies the old integer
                // keys into the last columns.
                BabyTrackerDatabase.createTables(database);
                database.execSQL("insert into t_data select _id, 0, 0, 0, 0, start, end, extra, notes, units, paused_at, paused_length, 0, 0, 0, 0, type_cd, child_id from data");
                // The left outer join keeps types that have no medicine row; their units, dose and
                // length come through as null.
                database.execSQL("insert into t_other select o._id, 0, 0, 0, 0, o.type, o.timed, o.icon, o.category, m.units, m.dose, m.length, o.type_cd from other o left outer join medicine m on o.type_cd=m.type_cd");
                database.execSQL("insert into t_nurse select _id, 0, 0, 0, 0, 0, 0, 0, 0, running, left_id, right_id from nurse");
                database.execSQL("insert into t_child select _id, 0, 0, 0, 0, name, pic, color, dob from child");
                database.execSQL("insert into t_reminders select _id, 0, 0, next, length, 0, 0, active, dismissed, type_cd, child_id from reminders");
                // medicine is dropped only after its values have been copied into t_other.
                database.execSQL("drop table medicine");
                BabyTrackerDatabase.migrateToUuidSchema(database);
                BabyTrackerDatabase.fixOtherCategories(database);
                // deleted starts empty on upgraded databases, as it does in onCreate.
                database.execSQL("create table deleted (uuid_least long not null, uuid_most long not null)");
            }
        }
        if (newVersion >= 25) {
            // This uses == 24, not < 24, so a database coming from below 24 skips these index
            // creations in this block.
            if (oldVersion == 24) {
                database.execSQL("create index dMod on data (modified)");
                database.execSQL("create index cMod on child (modified)");
                database.execSQL("create index nMod on nurse (modified)");
                database.execSQL("create index oMod on other (modified)");
            }
        }
        if (newVersion >= 26) {
            if (oldVersion < 26) {
                // Rows whose end equals the literal shown get end 0, and modified is set to now,
                // so they count as changed.
                database.execSQL("update data set end=0,modified=? where end=86400000", new String[]{Long.toString(System.currentTimeMillis())});
            }
        }
        if (newVersion >= 27) {
            if (oldVersion < 27) {
                // Category-0 types are removed before the defaults are inserted again; buttons is
                // then created and filled for each child.
                database.execSQL("delete from Other where category=0");
                BabyTrackerDatabase.insertDefaultOthers(database);
                database.execSQL("create table buttons (created long not null, modified long not null, type_uuid_least long not null, type_uuid_most long not null, child_uuid_least long not null, child_uuid_most long not null, _order int not null)");
                BabyTrackerDatabase.insertButtonsForAllChildren(database, 0L, 0);
            }
        }
        if (newVersion >= 28) {
            if (oldVersion < 28) {
                // Adds the Journal type with a fixed uuid pair and category 13; its created and
                // modified are 0.
                database.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified) values(2147483613, 2147483613, \'Journal\', 0, \'journal\', 13,0,0,0,0,0)");
            }
        }
        if (newVersion >= 29) {
            if (oldVersion < 29) {
                // Only databases at 27 or 28 run this call; those from 26 or below already got
                // buttons from the step-27 call earlier in this same upgrade.
                if (oldVersion > 26) {
                    BabyTrackerDatabase.insertButtonsForAllChildren(database, 0L, 4);
                }
            }
        }
        if (newVersion >= 30) {
            if (oldVersion < 30) {
                database.execSQL("insert into other(uuid_least, uuid_most, type, timed, icon, category, units, dose, length, created, modified) values(2147483612, 2147483612, \'Pump\', 1, \'pump\', 0,0,0,0,0,0)");
                // The new amt column is filled from extra for one fixed type pair and then for
                // every category-2 type.
                database.execSQL("alter table data add amt number");
                database.execSQL("update data set amt = extra where type_uuid_least = 2147483645 and type_uuid_most = 2147483641");
                // Copy the amount over for every type in category 2
                Cursor cursor = database.rawQuery("select uuid_least, uuid_most from other where category=2", new String[0]);
                if (cursor != null) {
                    long count = ((long) cursor.getCount());
                    // moveToFirst and then count calls to moveToNext visit each row once; a zero
                    // count skips the loop, and the cursor is closed either way.
                    if (count > 0) {
                        cursor.moveToFirst();
                        int row = 0;
                        while (((long) row) < count) {
                            long uuidLeast = cursor.getLong(0);
                            long uuidMost = cursor.getLong(1);
                            database.execSQL("update data set amt = extra where type_uuid_least = ? and type_uuid_most = ?", new String[]{Long.toString(uuidLeast), Long.toString(uuidMost)});
                            cursor.moveToNext();
                            row++;
                        }
                    }
                    cursor.close();
                }
                // stats and child_order start empty, matching onCreate.
                database.execSQL("create table stats (type int not null, _order int not null,child_uuid_least long not null, child_uuid_most long not null)");
                database.execSQL("create table child_order (child_uuid_least long not null, child_uuid_most long not null,_order int not null)");
            }
        }
        if (newVersion >= 31) {
            if (oldVersion < 31) {
                // Every Pump type other than the fixed-id one added at step 30 is renamed, leaving
                // a single type named Pump.
                database.execSQL("update Other set type=\'Pump (old)\' where type=\'Pump\' and (uuid_least != 2147483612 or uuid_most != 2147483612)");
            }
        }
        if (newVersion >= 32) {
            if (oldVersion < 32) {
                // Copies amt back into extra for one fixed type pair, but only where extra is null
                // and amt holds a nonzero, non-empty value.
                database.execSQL("update Data set extra = amt where type_uuid_least=2147483644 and type_uuid_most=2147483640 and extra is null and amt is not null and amt != \'\' and amt != 0");
                Cursor cursor = null;
                try {
                    // count(*) returns a single row, which getCount() == 1 confirms before it is
                    // read.
                    cursor = database.rawQuery("select count(*) from child_order where child_uuid_least=9223372036854775806", new String[0]);
                    if ((cursor != null) && (cursor.getCount() == 1)) {
                        cursor.moveToFirst();
                        if ((cursor.getInt(0)) > 1) {
                            // When that child id has more than one child_order row, all of them
                            // get _order 10 and then every row except the lowest rowid is deleted;
                            // rowids 4, 7 and 9 leave only row 4.
                            database.execSQL("update child_order set _order=10 where child_uuid_least=9223372036854775806");
                            database.execSQL("delete from child_order where child_uuid_least=9223372036854775806 and rowid not in (select min(rowid) from child_order where child_uuid_least=9223372036854775806)");
                        }
                    }
                } finally {
                    // The finally block closes the cursor even if one of the statements throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        if (newVersion >= 33) {
            if (oldVersion < 33) {
                // Removes button rows whose _order is outside 0 to 11, and rows whose
                // child_uuid_least matches no child's uuid_least; only the least half is compared.
                database.execSQL("delete from buttons where _order < 0 or _order > 11");
                database.execSQL("delete from buttons where child_uuid_least not in (select uuid_least from child)");
            }
        }
        if (newVersion >= 34) {
            if (oldVersion < 34) {
                BabyTrackerDatabase.insertGrowthTypes(database);
                database.execSQL("alter table child add sex integer");
                // Only the child with the fixed id pair gets sex 2; every other child keeps null
                // in the new column.
                database.execSQL("update child set sex=2 where uuid_least = ? and uuid_most = ?", new Long[]{Long.valueOf(9223372036854775806L), Long.valueOf(9223372036854775806L)});
            }
        }
        // Logs the elapsed time of the whole upgrade in milliseconds.
        Log.w("db", new StringBuilder().append("done upgrade in ").append(System.currentTimeMillis() - startTime).toString());
        return;
    }
}
