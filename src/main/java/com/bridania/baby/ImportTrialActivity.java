package com.bridania.baby;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import unnamed.BabyTrackerDatabase;
import unnamed.PostAcceptTask;
import unnamed.ReminderScheduler;
import unnamed.TrialWorker;

public class ImportTrialActivity extends MyActivity implements View.OnClickListener {
	
    /**
     * Created at most once per activity instance and handed this activity; it runs on trialThread,
     * and onDestroy clears its running flag.
     */
    private TrialWorker trialWorker;
    /**
     * Replaced with a new Thread only when there is none or the previous one has ended, so one
     * activity never starts two live worker threads.
     */
    private Thread trialThread;
 	private Button acceptButton;
 	private Button declineButton;
    /**
     * Built with a reference to this activity when the instance is created; onClick posts it on
     * handler3 once the user accepts.
     */
    private Runnable postAcceptTask = new PostAcceptTask(this);
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the activity, so
     * postAcceptTask runs on that thread, not on the worker thread.
     */
    public Handler handler3 = new Handler();
    /**
     * Public and only dismissed here; onDestroy dismisses it when it is non-null, so a dialog
     * shown by other code does not outlive the activity.
     */
    public ProgressDialog progressDialog;
    /**
     * Set to true only by the accept branch of onClick; it is public so other classes holding this
     * activity can read it.
     */
    public boolean accepted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        boolean foundRealData = false;
        // A null cursor, such as when nothing answers at this authority, is handled the same as a
        // provider with no child rows.
        Cursor cursor = getContentResolver().query(Uri.parse("content://com.bridania.baby/child"), null, null, null, null);
        if(cursor != null) {
        	cursor.moveToFirst();
        	// At least one child row counts as importable data; a provider with zero children
        	// leaves foundRealData false.
        	foundRealData  = cursor.getCount() > 0;
        	cursor.close();
        }

        setContentView(R.layout.import_trial);
        TextView tv = (TextView)findViewById(R.id.title_big);
        tv.setText(R.string.import_trial_title);
        ImageView iv = (ImageView)findViewById(R.id.icon_big);
        iv.setImageResource(R.drawable.icon_from_trial);
 		acceptButton = (Button)findViewById(R.id.accept);
 		acceptButton.setOnClickListener(this);
        declineButton = (Button)findViewById(R.id.decline);
        declineButton.setOnClickListener(this);
        // With no data, only decline stays usable; INVISIBLE hides the accept button but keeps its
        // layout space, and the explanatory text is swapped for the no-data message.
        if(!foundRealData) {
        	acceptButton.setVisibility(View.INVISIBLE);
        	tv = (TextView)findViewById(R.id.trial_text);
        	tv.setText(R.string.import_no_trial_found);
        } else {
        	// The fromTrial flag is written only when child rows were found; commit writes it
        	// synchronously before the screen finishes building.
        	SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("fromTrial", 1);
            editor.commit();
        }
        // The worker and its thread start whether or not data was found, so the decline-only
        // screen also has a running worker.
        if (trialWorker == null)
            trialWorker = new TrialWorker(this);
        if (trialThread == null || !trialThread.isAlive()) {
            // running is set before start so the new thread sees it as true from its first
            // instruction; onDestroy sets it back to false.
            trialWorker.running = true;
            trialThread = new Thread(trialWorker);
            trialThread.start();
        }
		
	}

	@Override
	protected void onDestroy() {
		// Shutdown happens in three independent steps, each guarded against a null field, so it
		// also works if onCreate stopped early.
		super.onDestroy();
        if (trialWorker != null)
            trialWorker.running = false;
        // interrupt wakes the thread if it is blocked in an interruptible wait, such as a blocking
        // take on a queue, so clearing running alone is not relied on.
        if(trialThread != null)
        	trialThread.interrupt();
        if (progressDialog != null)
            progressDialog.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		// Views are compared by identity against the two buttons found in onCreate; clicks from
		// any other view are ignored.
		if(v == acceptButton) {
	        accepted = true;
	        // Both the activity field and the worker's control flag are set before the queue
	        // signal, so the worker sees accepted as true once it takes the object.
	        trialWorker.control.accepted = true;
	        // The offered Object carries no data; only its arrival in the queue matters.
	        trialWorker.queue.offer(new Object());
	        // postAcceptTask runs on handler3's thread after refreshInterval milliseconds, taken
	        // from the base activity.
	        handler3.postDelayed(postAcceptTask, refreshInterval);
		} else if(v == declineButton) {
			// Declining only finishes the activity; onDestroy then stops the worker thread and
			// nothing is imported.
			finish();
		}
	}
	
    /**
     * Static and given the activity, so it can run off the main thread while using the activity's
     * database, preferences and content resolver. Every insert shares one transaction: any
     * exception before setTransactionSuccessful makes endTransaction roll the whole import back.
     * SharedPreferences edits made during the import are outside that transaction and stay
     * committed even when the database work is rolled back.
     */
    public static void importAll(ImportTrialActivity activity) {
        SQLiteDatabase db = activity.database.getDatabase();
        db.beginTransaction();
    	try {
            Cursor cursor = null;
            SQLiteStatement stmt = null;
            // -1 means the provider reported no version and selects the legacy path below.
            int version = -1;
            Cursor c = activity.getContentResolver().query(Uri.parse("content://com.bridania.baby/version"), null, null, null, null);
            if (c != null) {
            	c.moveToFirst();
            	if(c.getCount() > 0) {
                    // The first column of the first version row is parsed as an int; for example
                    // "82" selects importVersionedData with 82, while a non-numeric value throws
                    // NumberFormatException and rolls the import back.
                    version = Integer.parseInt(c.getString(0));
            	}
            	c.close();
            }
            if(version != -1) {
            	// the trial reports a schema version, so it already uses the uuid tables
            	activity.importVersionedData(db, version);
            } else {
            	// Legacy path: tables are created, old rows are copied with their integer _id
            	// values and zeroed uuid and timestamp columns, and migrateToUuidSchema runs once
            	// every row is in place.
            	try {
                    cursor = activity.getContentResolver().query(Uri.parse("content://com.bridania.baby/child"), null, null, null, null);
                    BabyTrackerDatabase.createTables(db);
                    // _id is copied from the provider rather than generated, so the child_id
                    // values copied into t_data and t_reminders still point at the right child.
                    stmt = db.compileStatement("insert into t_child (_id, name, pic, color, dob, uuid_least, uuid_most, modified, created) values(?, ?, ?, ?, ?, 0, 0, 0, 0)");
                    if(cursor != null) {
                    	cursor.moveToFirst();
                    	int numRows = cursor.getCount();
                    	// Rows are read by fixed column position 0 to 4, walking a count of rows
                    	// with moveToNext, so the provider's column order must match these
                    	// indexes.
                    	for(int i = 0; i < numRows; i++) {
                    		long id = cursor.getLong(0);
                    		String name = cursor.getString(1);
                    		String pic = cursor.getString(2);
                    		int color = cursor.getInt(3);
                    		long dob = cursor.getLong(4);
                    		if(pic != null) {
                    			// On any copy failure copyFileFromProvider returns the string it
                    			// was given, so the provider's path is stored unchanged.
                    			pic = activity.copyFileFromProvider(pic);
                    		}
                            stmt.bindLong(1, id);
                            // bindString rejects null, so every provider child row needs a name or
                            // the import fails and is rolled back.
                            stmt.bindString(2, name);
                            if(pic == null) {
                                stmt.bindNull(3);                    			
                            } else {
                                stmt.bindString(3, pic);                    			
                            }
                            stmt.bindLong(4, color);
                            stmt.bindLong(5, dob);
                            stmt.execute();
                    		cursor.moveToNext();
                    	}
                    	cursor.close();
                    }
                    stmt.close();
                    stmt = db.compileStatement("insert into t_data (_id, start, end, child_id, extra, type_cd, notes, units, paused_at, paused_length, child_uuid_least, child_uuid_most, type_uuid_least, type_uuid_most, uuid_least, uuid_most, created, modified) " +
                    		"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, 0, 0, 0, 0, 0, 0)");
                    cursor = activity.getContentResolver().query(Uri.parse("content://com.bridania.baby/data"), null, null, null, null);
                    if(cursor != null) {
                    	int numRows;
                    	cursor.moveToFirst();
                    	numRows = cursor.getCount();
                    	// The column count tells provider layouts apart: under 8 columns units is
                    	// stored as NULL, and under 10 the pause fields default to -1 and 0. For
                    	// example, a 9-column cursor gives units from column 7 but paused_at -1
                    	// and paused_length 0.
                    	int numCols = cursor.getColumnCount();
                    	for(int i = 0; i < numRows; i++) {
                    		long start = cursor.getLong(1);
                    		long end= cursor.getLong(2);
                    		long child_id = cursor.getLong(3);
                    		String extra = cursor.getString(4);
                    		String type_cd = cursor.getString(5);
                    		String notes = cursor.getString(6);
                    		Long units = null;
                    		if(numCols >= 8) {
                    			units = (long) cursor.getInt(7);
                    		}
                    		Long paused_at = (long)-1;
                    		Long paused_length = (long)0;
                    		if(numCols >= 10) {
                    			paused_at = cursor.getLong(8);
                    			paused_length = cursor.getLong(9);
                    		}
                    		stmt.clearBindings();
                            stmt.bindLong(1, cursor.getLong(0));
                            stmt.bindLong(2, start);
                            stmt.bindLong(3, end);
                        	stmt.bindLong(4, child_id);
                        	if(extra == null) {
                        		stmt.bindNull(5);
                        	} else {
                            	stmt.bindString(5, extra);
                        	}
                        	// type_cd goes through bindString, so a null type code in a data row
                        	// throws and rolls back the import.
                        	stmt.bindString(6, type_cd);
                        	if(notes == null) {
                        		stmt.bindNull(7);
                        	}else {
                        		stmt.bindString(7, notes);
                        	}
                        	if(units == null) {
                        		stmt.bindNull(8);
                        	} else {
                        		stmt.bindLong(8, units);
                        	}
                        	stmt.bindLong(9, paused_at);
                        	stmt.bindLong(10, paused_length);
                            stmt.execute();
                    		cursor.moveToNext();
                    	}
                    	cursor.close();
                    }
                    stmt.close();
                    // Nurse rows are copied as four plain longs, with the uuid columns left at 0
                    // for the later migration.
                    stmt = db.compileStatement("insert into t_nurse (_id, left_id, right_id, running, left_uuid_least, left_uuid_most, right_uuid_least, right_uuid_most, uuid_least, uuid_most, created, modified)" +
                    		" values(?, ?, ?, ?, 0, 0, 0, 0, 0, 0, 0, 0)");
                    cursor = activity.getContentResolver().query(Uri.parse("content://com.bridania.baby/nurse"), null, null, null, null);
                    if(cursor != null) {
                    	cursor.moveToFirst();
                    	int numRows = cursor.getCount();
                    	for(int i = 0; i < numRows; i++) {
                    		stmt.bindLong(1, cursor.getLong(0));
                    		stmt.bindLong(2, cursor.getLong(1));
                    		stmt.bindLong(3, cursor.getLong(2));
                    		stmt.bindLong(4, cursor.getLong(3));
                    		stmt.execute();
                    		cursor.moveToNext();
                    	}
                    	cursor.close();
                    }
                    stmt.close();
                    stmt = db.compileStatement("insert into t_other (_id, type_cd, type, timed, icon, category, uuid_least, uuid_most, created, modified)" +
                    		" values(?, ?, ?, ?, ?, ?, 0, 0, 0, 0)");
                    cursor = activity.getContentResolver().query(Uri.parse("content://com.bridania.baby/other"), null, null, null, null);
                    // otherCursor records whether the provider answered at all, and medicineCol
                    // whether its rows have the icon column; both drive the default inserts after
                    // the copy.
                    boolean otherCursor = false;
                    boolean medicineCol = false;
                    if(cursor != null) {
                    	cursor.moveToFirst();
                    	int numRows = cursor.getCount();
                    	int columnCount = cursor.getColumnCount();
                    	otherCursor = true;
                    	for(int i = 0; i < numRows; i++) {
                    		// Provider rows whose type is Bath are skipped because a Bath row is
                    		// inserted below with fixed values; the type column must be non-null
                    		// since equals is called on it.
                    		if(!cursor.getString(2).equals("Bath")) {
	                    		stmt.bindLong(1, cursor.getLong(0));
	                    		stmt.bindString(2, cursor.getString(1));
	                    		stmt.bindString(3, cursor.getString(2));
	                    		stmt.bindLong(4, cursor.getInt(3));
	                    		// A 4-column cursor has no icon column, so the icon is stored as
	                    		// NULL.
	                    		if(columnCount == 4) {
		                    		stmt.bindNull(5);
	                    		} else {
	                    			String pic = cursor.getString(4);
	                    			if(pic == null) {
	                    				stmt.bindNull(5);
	                    			} else {
	    	                    		stmt.bindString(5, pic);	                    				
	                    			}
	                    		}
	                    		// Every copied row gets category 10; the later update gives the
	                    		// same category to timed 0 or 1 rows that still have none.
	                    		stmt.bindLong(6, 10);
	                    		stmt.execute();
	                    		cursor.moveToNext();
                    		} else {
                    			cursor.moveToNext();
                    		}
                    	}
                    	// trials with an icon column also provide medicines, reminders and settings
                    	medicineCol = columnCount != 4;
                    	cursor.close();
                    }
                    if(medicineCol) {
                        cursor = activity.getContentResolver().query(Uri.parse("content://com.bridania.baby/medicine"), null, null, null, null);
                        if(cursor != null) {
                        	// The statement is recompiled because medicine rows fill the extra
                        	// units, dose and length columns; they are stored untimed (0) with
                        	// category 2.
                        	stmt.close();
                        	stmt = db.compileStatement("insert into t_other (_id, type_cd, type, timed, icon, category, units, dose, length, uuid_least, uuid_most, created, modified)" +
                        		" values(?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, 0, 0)");
                        	cursor.moveToFirst();
                        	int numRows = cursor.getCount();
                        	for(int i = 0; i < numRows; i++) {
	                    		stmt.bindLong(1, cursor.getLong(0));
	                    		stmt.bindString(2, cursor.getString(1));
	                    		stmt.bindString(3, cursor.getString(2));
	                    		stmt.bindLong(4, 0L);
	                    		String pic = cursor.getString(3);
	                    		if(pic == null) {
	                    			stmt.bindNull(5);
	                    		} else {
	    	                    	stmt.bindString(5, pic);	                    		
	                    		}
	                    		stmt.bindLong(6, 2);
	                    		stmt.bindLong(7, cursor.getInt(4));
	                    		stmt.bindDouble(8, cursor.getDouble(5));
	                    		stmt.bindLong(9, cursor.getLong(6));
	                    		stmt.execute();
	                    		cursor.moveToNext();
                        	}
                        	cursor.close();
                        }
                        stmt.close();
                        cursor = activity.getContentResolver().query(Uri.parse("content://com.bridania.baby/reminder"), null, null, null, null);
                        if(cursor != null) {
                        	stmt.close();
                        	// Reminder rows keep the old integer child_id, matching the _id values
                        	// copied into t_child above.
                        	stmt = db.compileStatement("insert into t_reminders (_id, type_cd, next, length, child_id, active, dismissed, child_uuid_least, child_uuid_most, type_uuid_least, type_uuid_most) values(?, ?, ?, ?, ?, ?, ?, 0, 0, 0, 0)");
                        	cursor.moveToFirst();
                        	int numRows = cursor.getCount();
                        	for(int i = 0; i < numRows; i++) {
                        		stmt.bindLong(1, cursor.getLong(0));
                        		stmt.bindString(2, cursor.getString(1));
                        		stmt.bindLong(3, cursor.getLong(2));
                        		stmt.bindLong(4, cursor.getLong(3));
                        		stmt.bindLong(5, cursor.getLong(4));
                        		stmt.bindLong(6, cursor.getInt(5));
                        		stmt.bindLong(7, cursor.getInt(6));
	                    		stmt.execute();
	                    		cursor.moveToNext();
                        	}
                        	cursor.close();
                        }
                        cursor = activity.getContentResolver().query(Uri.parse("content://com.bridania.baby/setting"), null, null, null, null);
                        if(cursor != null) {
                        	cursor.moveToFirst();
                        	int numRows = cursor.getCount();
                        	// Setting values "true" and "false" become booleans and every other
                        	// value is kept as a string; for example ("k", "true") becomes
                        	// putBoolean true and ("k", "15") becomes the string "15". One commit
                        	// writes all of them after the loop.
                        	SharedPreferences.Editor editor = activity.defaultPrefs.edit();
	                    	for(int i = 0; i < numRows; i++) {
	                    		String key = cursor.getString(0);
	                    		String value = cursor.getString(1);
	                    		if("true".equals(value) || "false".equals(value)) {
	                    			editor.putBoolean(key,  Boolean.valueOf(value));
	                    		} else {
                        			editor.putString(key,  value);	                    			
	                    		}
	                    		cursor.moveToNext();
	                    	}
	                    	editor.commit();
                        	cursor.close();
                        }
                    }
                    // Fills a category only where none was set, for rows whose timed value is 0 or
                    // 1.
                    db.execSQL("update t_other set category=10 where timed in (0,1) and category is null");
                	// One timestamp is shared by the five fixed rows and concatenated into the SQL
                	// as a plain number.
                	long created = System.currentTimeMillis();
                    // These fixed rows carry fixed uuid pairs and type_cd values. The Diaper pair
                    // 2147483643/2147483639 and the Nursing pair 2147483644/2147483640 are the
                    // same pairs importVersionedData checks before parsing extra as a number.
                    db.execSQL("insert into t_other(uuid_least, uuid_most, type, timed, icon, category, created, modified, type_cd) values(2147483646, 2147483642, 'Nap', 1, 'nap_1', 0," + created + "," + created + ",2147483646)");
                    db.execSQL("insert into t_other(uuid_least, uuid_most, type, timed, icon, category, created, modified, type_cd) values(2147483645, 2147483641, 'Bottle', 1, 'bottle', 0," + created + "," + created + ",2147483645)");
                    db.execSQL("insert into t_other(uuid_least, uuid_most, type, timed, icon, category, created, modified, type_cd) values(2147483644, 2147483640, 'Nursing', 1, 'nursing', 0," + created + "," + created + ",2147483644)");
                    db.execSQL("insert into t_other(uuid_least, uuid_most, type, timed, icon, category, created, modified, type_cd) values(2147483643, 2147483639, 'Diaper', 0, 'diaper', 0," + created + "," + created + ",2147483643)");
                    db.execSQL("insert into t_other(uuid_least, uuid_most, type, timed, icon, category, created, modified, type_cd) values(0, 0, 'Bath', 0, 'bath', 1," + created + "," + created + ",0)");
                    // Runs after all legacy rows and the fixed rows are present, so the migration
                    // sees the complete data set.
                    BabyTrackerDatabase.migrateToUuidSchema(db);
                    // Three cases: with no other cursor both timed defaults and medicines are
                    // added; with a 4-column cursor categories are fixed and medicines added; with
                    // an icon column nothing is added, because medicines were already copied.
                    if(!otherCursor) {
                        BabyTrackerDatabase.insertTimedDefaults(db);
                        BabyTrackerDatabase.insertMedicines(db);
                    } else {
                    	if(!medicineCol) {
                            BabyTrackerDatabase.fixOtherCategories(db);
                            BabyTrackerDatabase.insertMedicines(db);
                    	}
                    }
                    // Buttons, pump, journal and growth types are added only on this legacy path,
                    // after the migration has produced the uuid tables.
                    BabyTrackerDatabase.insertButtonsForAllChildren(db, System.currentTimeMillis(), 0);
                    BabyTrackerDatabase.insertPumpType(db);
                    BabyTrackerDatabase.insertJournalType(db);
                    BabyTrackerDatabase.insertGrowthTypes(db);
                	} finally {
                        // Closes whatever cursor or statement was still open when an exception
                        // left a loop early.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (stmt != null) {
                            stmt.close();
                        }
                		
                	}
                }
        
            // Reached only if no exception occurred above. Once marked successful, an exception
            // from analyzing or rescheduling reminders still lets endTransaction commit the
            // imported data.
            db.setTransactionSuccessful();
            activity.database.analyzeDatabase();
            ReminderScheduler.rescheduleAll(activity, activity.database, true);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
	}
    
    /**
     * Copies from a provider whose rows already carry uuid pairs and timestamps into child, data,
     * nurse, other, reminders, button and stats tables. The version selects column layouts: sex
     * exists from 80 on, amt and stats_order from 60 on, and below 60 a numeric amount may be
     * parsed out of extra. It runs inside importAll's transaction and leaves commit or rollback to
     * it.
     */
    private void importVersionedData(SQLiteDatabase db, int version) {
        Cursor cursor = null;
        SQLiteStatement childStatement = null;
        SQLiteStatement dataStatement = null;
        SQLiteStatement childOrderStatement = null;
    	try {
            cursor = getContentResolver().query(Uri.parse("content://com.bridania.baby/child"), null, null, null, null);
            childStatement = db.compileStatement("insert into child (name, pic, color, dob, uuid_least, uuid_most, created, modified, sex) values(?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // child_order receives the loop index as _order, so children keep the provider's row
            // order as 0, 1, 2 and so on.
            childOrderStatement = db.compileStatement("insert into child_order (child_uuid_least, child_uuid_most, _order) values(?, ?, ?)");
            if(cursor != null) {
            	cursor.moveToFirst();
            	int numRows = cursor.getCount();
            	for(int i = 0; i < numRows; i++) {
            		// Column 0 is not read; a child is identified by its uuid pair from columns 1
            		// and 2, and no _id is inserted.
            		long uuid_least = cursor.getLong(1);
            		long uuid_most = cursor.getLong(2);
            		String name = cursor.getString(3);
            		String pic = cursor.getString(4);
            		int color = cursor.getInt(5);
            		long dob = cursor.getLong(6);
            		long created = cursor.getLong(7);
            		long modified = cursor.getLong(8);
            		int sex  = 0;
            		// Providers below version 80 have no sex column, so 0 is stored for them.
            		if(version >= 80) {
            		    sex = cursor.getInt(9);
            		}
            		if(pic != null) {
            			pic = copyFileFromProvider(pic);
            		}
                    childStatement.bindString(1, name);
                    if(pic == null) {
                        childStatement.bindNull(2);
                    } else {
                        childStatement.bindString(2, pic);
                    }
                    childStatement.bindLong(3, color);
                    childStatement.bindLong(4, dob);
                    childStatement.bindLong(5, uuid_least);
                    childStatement.bindLong(6, uuid_most);
                    childStatement.bindLong(7, created);
                    childStatement.bindLong(8, modified);
                    childStatement.bindLong(9, sex);
                    childStatement.execute();
                    childOrderStatement.bindLong(1, uuid_least);
                    childOrderStatement.bindLong(2, uuid_most);
                    childOrderStatement.bindLong(3, i);
                    childOrderStatement.execute();
            		cursor.moveToNext();
            	}
            	cursor.close();
            }
            childStatement.close();
            
            dataStatement = db.compileStatement("insert into data (type_uuid_least, type_uuid_most, start, end, extra, child_uuid_least, child_uuid_most, notes, units, paused_at, paused_length, uuid_least, uuid_most, created, modified, amt) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            cursor = getContentResolver().query(Uri.parse("content://com.bridania.baby/data"), null, null, null, null);
            if(cursor != null) {
            	int numRows;
            	cursor.moveToFirst();
            	numRows = cursor.getCount();
            	for(int i = 0; i < numRows; i++) {
            		long type_uuid_least = cursor.getLong(0);
            		long type_uuid_most= cursor.getLong(1);
            		long start = cursor.getLong(3);
            		long end = cursor.getLong(4);
            		String extra = cursor.getString(5);
            		// When isNumber ends up true, extra is stored as NULL and amt holds the parsed
            		// value. For example, at version 55 an extra of "120.5" on a type outside the
            		// excluded pairs gives amt 120.5 and a NULL extra. An extra of "abc" fails to
            		// parse, so amt stays 0 and the text is kept.
            		boolean isNumber = false;
            		float amt = (float)0.0;
            		// before version 60 a numeric amount was kept in extra; diaper and nursing entries are left as text
            		if(version < 60 && extra != null && !extra.equals("") && 
            				(type_uuid_least != 2147483643L || type_uuid_most != 2147483639L) && 
            				(type_uuid_least != 2147483644L || type_uuid_most != 2147483640L) &&
            				(type_uuid_least != 2147483613L || type_uuid_most != 2147483613L)) {
            			try {
                			amt= Float.parseFloat(extra);
                			isNumber = true;
            			} catch(NumberFormatException e) {
            				amt = (float)0.0;
            			}
            		}
            		long child_uuid_least= cursor.getLong(6);
            		long child_uuid_most = cursor.getLong(7);
            		String notes = cursor.getString(8);
            		Long units = (long)cursor.getInt(9);
            		Long paused_at = cursor.getLong(10);
            		Long paused_length = cursor.getLong(11);
            		// Columns are read out of order: created and modified are at 14 and 15, the
            		// row's own uuid at 12 and 13.
            		long created = cursor.getLong(14);
            		long modified = cursor.getLong(15);
            		long uuid_least = cursor.getLong(12);
            		long uuid_most = cursor.getLong(13);
            		// From version 60 on, amt comes from column 16 and extra is copied as it is.
            		if(version >= 60) {
            		    amt = cursor.getFloat(16);
            		}
            		dataStatement.clearBindings();
                    dataStatement.bindLong(1, type_uuid_least);
                    dataStatement.bindLong(2, type_uuid_most);
                    dataStatement.bindLong(3, start);
                    dataStatement.bindLong(4, end);
                	if(isNumber || extra == null) {
                		dataStatement.bindNull(5);
                	} else {
                    	dataStatement.bindString(5, extra);
                	}
                	dataStatement.bindLong(6, child_uuid_least);
                	dataStatement.bindLong(7, child_uuid_most);
                	if(notes == null) {
                		dataStatement.bindNull(8);
                	}else {
                		dataStatement.bindString(8, notes);
                	}
                	if(units == null) {
                		dataStatement.bindNull(9);
                	} else {
                		dataStatement.bindLong(9, units);
                	}
                	dataStatement.bindLong(10, paused_at);
                	dataStatement.bindLong(11, paused_length);
                	dataStatement.bindLong(12, uuid_least);
                	dataStatement.bindLong(13, uuid_most);
                	dataStatement.bindLong(14, created);
                	dataStatement.bindLong(15, modified);
                	dataStatement.bindDouble(16, amt);
                	dataStatement.execute();
            		cursor.moveToNext();
            	}
            	cursor.close();
            }
            dataStatement.close();
            
            // The same variable is reused for each table once the previous statement is closed.
            dataStatement = db.compileStatement("insert into nurse (uuid_least, uuid_most, created, modified, left_uuid_least, left_uuid_most, right_uuid_least, right_uuid_most, running) values(?, ?, ?, ?, ?, ?, ?, ?, ?)");
            cursor = getContentResolver().query(Uri.parse("content://com.bridania.baby/nurse"), null, null, null, null);
            if(cursor != null) {
            	cursor.moveToFirst();
            	int numRows = cursor.getCount();
            	for(int i = 0; i < numRows; i++) {
            		dataStatement.bindLong(1, cursor.getLong(1));
            		dataStatement.bindLong(2, cursor.getLong(2));
            		dataStatement.bindLong(3, cursor.getLong(3));
            		dataStatement.bindLong(4, cursor.getLong(4));
            		dataStatement.bindLong(5, cursor.getLong(5));
            		dataStatement.bindLong(6, cursor.getLong(6));
            		dataStatement.bindLong(7, cursor.getLong(7));
            		dataStatement.bindLong(8, cursor.getLong(8));
            		dataStatement.bindLong(9, cursor.getLong(9));
            		dataStatement.execute();
            		cursor.moveToNext();
            	}
            	cursor.close();
            }
            dataStatement.close();
            
            // Existing other rows are cleared and the Bath and default rows inserted before the
            // provider's rows, which is why provider rows typed Bath are skipped below.
            database.clearOtherData();
            BabyTrackerDatabase.insertBathOther(database.getDatabase());
            BabyTrackerDatabase.insertDefaultOthers(database.getDatabase());
            dataStatement = db.compileStatement("insert into other (uuid_least, uuid_most, type, timed, icon, created, modified, category) values(?, ?, ?, ?, ?, ?, ?, ?)");
            cursor = getContentResolver().query(Uri.parse("content://com.bridania.baby/other"), null, null, null, null);
            if(cursor != null) {
            	cursor.moveToFirst();
            	int numRows = cursor.getCount();
            	for(int i = 0; i < numRows; i++) {
            		// column 3 is the type here (1 and 2 are the uuid)
            		if("Bath".equals(cursor.getString(3))) {
            			cursor.moveToNext();
            		} else {
	            		dataStatement.bindLong(1, cursor.getLong(1));
	            		dataStatement.bindLong(2, cursor.getLong(2));
	            		dataStatement.bindString(3, cursor.getString(3));
	            		dataStatement.bindLong(4, cursor.getInt(4));
	            		String pic = cursor.getString(5);
	            		// Only values starting with "/" are treated as file paths and copied;
	            		// other icon values such as resource names are stored unchanged.
	            		if(pic != null && pic.startsWith("/")) {
	            			pic = copyFileFromProvider(pic);
	            		}
	            		if(pic == null) {
	                		dataStatement.bindNull(5);
	            		} else {
		            		dataStatement.bindString(5, pic);
	            		}
	            		dataStatement.bindLong(6, cursor.getLong(6));
	            		dataStatement.bindLong(7, cursor.getLong(7));
	            		dataStatement.bindLong(8, cursor.getLong(8));
	            		dataStatement.execute();
	            		cursor.moveToNext();
            		}
            	}
            	cursor.close();
            }
            cursor = getContentResolver().query(Uri.parse("content://com.bridania.baby/reminder"), null, null, null, null);
            if(cursor != null) {
            	// The statement is swapped only when the reminder cursor exists; otherwise the
            	// other statement stays open and the finally block closes it.
            	dataStatement.close();
            	dataStatement = db.compileStatement("insert into reminders (type_uuid_least, type_uuid_most, next, length, child_uuid_least, child_uuid_most, active, dismissed) values(?, ?, ?, ?, ?, ?, ?, ?)");
            	cursor.moveToFirst();
            	int numRows = cursor.getCount();
            	for(int i = 0; i < numRows; i++) {
            		dataStatement.bindLong(1, cursor.getLong(1));
            		dataStatement.bindLong(2, cursor.getLong(2));
            		dataStatement.bindLong(3, cursor.getLong(3));
            		dataStatement.bindLong(4, cursor.getLong(4));
            		dataStatement.bindLong(5, cursor.getLong(5));
            		dataStatement.bindLong(6, cursor.getLong(6));
            		dataStatement.bindLong(7, cursor.getInt(7));
            		dataStatement.bindLong(8, cursor.getInt(8));
            		dataStatement.execute();
            		cursor.moveToNext();
            	}
            	cursor.close();
            }
            cursor = getContentResolver().query(Uri.parse("content://com.bridania.baby/setting"), null, null, null, null);
            if(cursor != null) {
            	cursor.moveToFirst();
            	int numRows = cursor.getCount();
            	SharedPreferences.Editor editor = defaultPrefs.edit();
            	for(int i = 0; i < numRows; i++) {
            		String key = cursor.getString(0);
            		String value = cursor.getString(1);
            		// nightModeBrightness is stored as an int; for example "40" becomes putInt 40.
            		// It is checked before the boolean test, so it never becomes a string.
            		if(key.equals("nightModeBrightness")) {
            			try {
            			    editor.putInt("nightModeBrightness", Integer.parseInt(value));
            			} catch(NumberFormatException e) {
            				// unparsable brightness is skipped
            			}
            		} else if("true".equals(value) || "false".equals(value)) {
            			editor.putBoolean(key,  Boolean.valueOf(value));
            		} else {
            			editor.putString(key,  value);	                    			
            		}
            		cursor.moveToNext();
            	}
            	editor.commit();
            	cursor.close();
            }
            // Each button row is saved through database.saveButton with the child uuid passed
            // before the type uuid, the reverse of the column order read.
            cursor = getContentResolver().query(Uri.parse("content://com.bridania.baby/button"), null, null, null, null);
            if(cursor != null) {
            	cursor.moveToFirst();
            	int numRows = cursor.getCount();
            	for(int i = 0; i < numRows; i++) {
            		long type_least = cursor.getLong(0);
            		long type_most = cursor.getLong(1);
            		long child_least = cursor.getLong(2);
            		long child_most = cursor.getLong(3);
            		long created = cursor.getLong(4);
            		long modified = cursor.getLong(5);
            		int position = cursor.getInt(6);
            		database.saveButton(child_least, child_most, type_least, type_most, position, created, modified);
            		cursor.moveToNext();
            	}
            	// When exactly four button rows were imported, insertButtonsForAllChildren is also
            	// called with 4 as its last argument.
            	if(numRows == 4) {
                    BabyTrackerDatabase.insertButtonsForAllChildren(db, System.currentTimeMillis(), 4);            		
            	}
            	cursor.close();
            }

            // Providers below version 60 have no stats_order table, so it is not queried for them.
            if(version >= 60) {
		        cursor = getContentResolver().query(Uri.parse("content://com.bridania.baby/stats_order"), null, null, null, null);
		        if(cursor != null) {
		        	dataStatement.close();
		        	dataStatement = db.compileStatement("insert into stats (type, child_uuid_least, child_uuid_most, _order) values(?, ?, ?, ?)");
		        	cursor.moveToFirst();
		        	int numRows = cursor.getCount();
		        	for(int i = 0; i < numRows; i++) {
		        		int stat_type = cursor.getInt(0);
		        		long child_least = cursor.getLong(1);
		        		long child_most = cursor.getLong(2);
		        		int order = cursor.getInt(3);
		        		dataStatement.bindLong(1,  stat_type);
		        		dataStatement.bindLong(2,  child_least);
		        		dataStatement.bindLong(3,  child_most);
		        		dataStatement.bindLong(4,  order);
		        		dataStatement.execute();
		        		cursor.moveToNext();
		        	}
		        	cursor.close();
		        }
            }
            
    	} finally {
            // Closes whichever cursor and statements are still open if an exception interrupted
            // the copy.
            if (cursor != null) {
                cursor.close();
            }
            if (dataStatement != null) {
                dataStatement.close();
            }
            if (childStatement != null) {
                childStatement.close();
            }
            if (childOrderStatement != null) {
                childOrderStatement.close();
            }
    	}
    }

    /**
     * Opens the provider's file endpoint with pic as the query string, then streams the file into
     * a new file under getFilesDir and returns that file's absolute path. If the provider cannot
     * open the file or the copy fails, it returns the pic it was given, so callers store either
     * the copy or the original string, never null when pic was non-null.
     */
    private String copyFileFromProvider(String pic) {
    	Uri uri = Uri.parse("content://com.bridania.baby/file?" + pic);
    	ParcelFileDescriptor fdin;
    	try {
    		fdin = getContentResolver().openFileDescriptor(uri, "r");
    	} catch(Exception e) {
    		e.printStackTrace();
    		// Any failure to open the descriptor, such as FileNotFoundException, is logged and the
    		// input string is returned unchanged.
    		return pic;
    	}
        // A null descriptor is treated like an open failure: nothing is copied and pic is returned
        // as given.
        if(fdin == null) {
        	return pic;
        }
        FileInputStream in = null;
        OutputStream out= null;
        File file = null;
        try {
            in = new FileInputStream(fdin.getFileDescriptor());
            // The file name starts with the current time in milliseconds and is unique in the
            // files directory.
            file = File.createTempFile(Long.toString(System.currentTimeMillis()), "", getFilesDir());
            // createTempFile has already created the empty file in getFilesDir, and openFileOutput
            // opens a file of the same name in that same directory, so the bytes go into that file
            // with private access.
            out = openFileOutput(file.getName(), MODE_PRIVATE);
            // Copies in 1024-byte chunks, writing only the newSize bytes actually read; read
            // returning -1 marks end of stream.
            byte[] buffer = new byte[1024];
            int newSize = 0;
            while(true) {
    		    newSize = in.read(buffer, 0, buffer.length);
            	if(newSize == -1) {
            		break;
            	}
            	out.write(buffer, 0, newSize);
            }
            // pic is switched to the new path only after the whole file is copied. A read or
            // write error keeps the original string and removes the partial file.
            pic = file.getAbsolutePath();
    	} catch (Exception e) {
        	e.printStackTrace();
        	if(file != null) {
        		file.delete();
        	}
        } finally {
        		try{
        	    	if(in != null) {
                        in.close();
        	    	}
        	    	// The descriptor is closed after the stream built on it; the output is flushed
        	    	// and closed last, and any failure while closing is only logged.
        	    	fdin.close();
        	    	if(out != null) {
        		        out.flush();
        		        out.close();
        	    	}
        		} catch(Exception e) {
                	e.printStackTrace();
        		}
        }
        return pic;
    }

}
