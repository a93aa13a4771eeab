/*
 * Shows one journal entry as a compound view: a date button, optional previous and next date
 * arrows, a notes field and a picture thumbnail, wired together in onFinishInflate. Clicks go to
 * the host activity, which scrolls its span, opens dialogs or starts an external image viewer.
 * setData loads a TimeEntry into the fields, and setPic stores the picture path in the entry's
 * label and decodes a thumbnail. saveEntry writes the entry back through ReminderScheduler.
 * setActivity must be called before any click, because every handler uses the activity.
 */
package com.bridania.baby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;

import unnamed.ActivityHost;
import unnamed.BabyTrackerDatabase;
import unnamed.BitmapUtil;
import unnamed.ExportHelper;
import unnamed.ReminderScheduler;
import unnamed.TimeEntry;

public class JournalEntry extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {   
    Calendar calendar = Calendar.getInstance();
    /**
     * True only after setPic has decoded a thumbnail from a non-null path; onClick uses it to
     * choose between viewing the picture and asking for an image source.
     */
    boolean hasPicture;
    private View prevDateView;
    private View nextDateView;
    Button dateButton;
    EditText notesField;
    private ImageView picView;
    private ActivityHost activity;
    /**
     * Entry being shown; its label holds the picture path and a rowId of -1 means it has not been
     * stored yet.
     */
    TimeEntry entryData;
    /**
     * When true, saving an existing entry resets both its start and end times to the current time.
     */
    boolean timestampOnSave;
    /**
     * Baseline for the change check in saveEntry; it must be non-null whenever entryData has a
     * stored rowId, since equals is called on it.
     */
    String originalNotes;
    String originalPicPath;

    public JournalEntry(Context context) {
        super(context);
    }

    public JournalEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * The first non-null activity sticks; later calls are ignored once one is set.
     */
    public void setActivity(ActivityHost activity){
        if (this.activity == null)
            this.activity = activity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.dateButton = (Button) findViewById(R.id.dateText);
        // The date button marks a full entry layout; only then are notesField and picView looked
        // up, and setData, setPic and saveEntry depend on both.
        if (dateButton != null) {
            dateButton.setOnClickListener(this);
            notesField = (EditText) this.findViewById(R.id.notes);
            picView = (ImageView) findViewById(R.id.pic);
            picView.setOnClickListener(this);
            picView.setOnLongClickListener(this);
            prevDateView = this.findViewById(R.id.prevDate);
            // The arrow views are optional in the layout, so each listener is attached only if the
            // view exists.
            if (prevDateView != null)
                prevDateView.setOnClickListener(this);
            nextDateView = this.findViewById(R.id.nextDate);
            if (nextDateView != null)
                nextDateView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.prevDateView)
            this.activity.getSpan().scrollToPage(0);
        else if (v == this.nextDateView)
            this.activity.getSpan().scrollToPage(2);
        else if (v == this.dateButton) {
            this.activity.showDialog(3);
        } else if (v == this.picView) {
            // Viewing needs an entry with a path, a thumbnail that decoded and available storage.
            // If a picture exists but one of these fails, a toast is shown; with no picture, the
            // image source dialog opens instead.
            if (entryData != null && entryData.label != null && hasPicture
                    && ExportHelper.isStorageAvailable(
                            this.getContext(), false)) {
                // Create intent to view image in external app.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The stored label is parsed as a URI and sent with an image MIME type to whatever
                // app handles ACTION_VIEW.
                intent.setDataAndType(Uri.parse(entryData.label),
                        "image/*");
                activity.startActivity(intent);
            } else {
                if (hasPicture) {
                    Toast.makeText(getContext(), R.string.cant_access_sd_title,
                            Toast.LENGTH_SHORT).show();
                } else {
                    activity.showDialog(DIALOG_IMAGE_SOURCE);
                }
            }
        }
    }

    /**
     * Dialog id passed to the host's showDialog to pick an image source, from both a click and a
     * long press.
     */
    private static final int DIALOG_IMAGE_SOURCE = 20;

    @Override
    public boolean onLongClick(View v) {
        if (v == picView) {
            // A long press offers a replacement source only when the entry already has a path;
            // returning true consumes the press, while false lets the normal click handling run.
            if (entryData != null && entryData.label != null) {
                activity.showDialog(DIALOG_IMAGE_SOURCE);
                return true;
            }
        }
        return false;
    }

    public final void saveEntry(BabyTrackerDatabase db) {
        if (entryData != null) {
            String notes = notesField.getText().toString();
            // A stored row is updated unless nothing changed. A new row is inserted only when
            // notes or a picture path is non-empty, and the returned id is kept in rowId so the
            // next save becomes an update.
            if (entryData.rowId != -1){
                // check whether anything actually changed - if not don't save
                if (this.originalNotes.equals(notes))
                {
                    String path1 = this.originalPicPath;
                    String path2 = entryData.label;
                    // Null and empty paths count as equal, so an original null with a current ""
                    // is unchanged, as are "a.jpg" and "a.jpg"; only an unchanged pair of notes
                    // and path skips the write.
                    if ((path1 == null || path1.equals("")) ? (path2 == null || path2.equals("")) : path1.equals(path2))
                        return;
                }
                
                // timestamp when editing, if enabled
                if (timestampOnSave)
                    entryData.startTime = entryData.endTime = System.currentTimeMillis();
                // The notes passed here come straight from the text field, not from
                // entryData.note.
                ReminderScheduler.updateEvent(entryData.rowId,
                        entryData.createdMillis, entryData.modifiedMillis,
                        entryData.startTime,
                        entryData.endTime,
                        entryData.label, entryData.pumpLeft,
                        entryData.pumpRight, notes, 
                        entryData.status, null, null,
                        0.0f, this.getContext(), db);
            }
            else if (notes.length() > 0 || (entryData.label != null && entryData.label.length() > 0)){
                entryData.rowId = ReminderScheduler.addEvent(
                        entryData.startTime, entryData.endTime,
                        entryData.createdMillis, entryData.modifiedMillis,
                        entryData.label, entryData.pumpLeft,
                        entryData.pumpRight, notes, entryData.status,
                        0.0f, this.getContext(), db);
            }
        }
    }

    /**
     * Copies the field's current text into the entry before returning it; entryData must already
     * be set.
     */
    public final TimeEntry getEntry() {
        entryData.note = notesField.getText().toString();
        return this.entryData;
    }

    public void setData(TimeEntry entry) {
        this.entryData = entry;
        // A null entry resets the thumbnail to the add-picture placeholder and clears the notes.
        if (entry == null) {
            setPic(null);
            notesField.setText("");
        } else {
            setPic(this.entryData.label);
            notesField.setText(this.entryData.note);    
        }        
    }

    public void setPic(String path) {
        // The path is stored before decoding, so saveEntry and onClick see it even when the decode
        // below fails.
        if (entryData != null)
            entryData.label = path;    

        if (path == null) {
            picView.setImageResource(R.drawable.add_picture);
            hasPicture = false;
        } else
            try {
                float density = this.getResources().getDisplayMetrics().density;
                // The thumbnail is decoded at 64 density-independent pixels: with density 2.0 that
                // is 128 pixels.
                int dimension = (int) (64 * density);
                Bitmap bitmap = BitmapUtil.decodeScaledUri(getContext(), path, dimension);
                picView.setImageBitmap(bitmap);
                hasPicture = true;
            } catch (Exception ex) {
                Log.e("Journal", "setPic()", ex);
                picView.setImageResource(R.drawable.add_picture);
                hasPicture = false;
            }
        picView.invalidate();
    }

    @Override
    public void setFocusable(boolean focusable) {
        // The container itself is never focusable; the flag goes to the arrow views, and true
        // moves focus into the notes field.
        super.setFocusable(false);
        if (nextDateView != null)
            nextDateView.setFocusable(focusable);
        if (prevDateView != null)
            prevDateView.setFocusable(focusable);
        if (focusable)
            this.notesField.requestFocus();
    }
        
}
