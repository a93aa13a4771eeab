/*
 * Opens an entry screen for an "other" event type that is looked up in the database. The type row
 * comes from saved state, from the intent extras, or from the type columns of an existing event,
 * and the screen finishes when no row is found. Its values fill an OtherListItem: the start and
 * end fields serve as the parent uuid pair, the running flag decides whether the entry is timed,
 * and the label and icon style the title and image.
 */
package com.bridania.baby;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import unnamed.AppUtil;
import unnamed.OtherListItem;
import unnamed.RoundedBorderDrawable;

/**
 * Implements the UI and functionality for entering
 * other log entries.
 */
public class OtherEntryActivity extends EntryActivity {

    /**
     * Stores the other data for this activity.
     */
    private OtherListItem entry;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedState) {
        // The database is loaded before super.onCreate because the type lookups below need it.
        final Bundle b = getIntent().getExtras();
        super.loadDatabase();

        Cursor otherCursor = null;
        // Saved state takes priority, and otherId is read from it only for a new entry without an
        // event id; onSaveInstanceState writes that value.
        if (savedState != null) {
            entryId = savedState.getLong("id", -1);
            isNew = savedState.containsKey("new");

            if (isNew && entryId == -1) {
                final long otherId = savedState.getLong("otherId");
                otherCursor = database.getOtherById(otherId);
            }
        } else if (b != null) {
            entryId = b.getLong("id", -1);
            isNew = b.containsKey("new");

            // A new entry from the intent prefers the type uuid pair over a row id.
            if (isNew) {
                if (b.containsKey("typeUuidLeast")) {
                    otherCursor = database.getOtherByUuid(
                            b.getLong("typeUuidLeast"), b.getLong("typeUuidMost"));
                } else {
                    otherCursor = database.getOtherById(b.getLong("otherId"));
                }
            }
        }

        // An existing event takes its type from columns 7 and 8 of its row, which replaces any
        // earlier lookup.
        if (entryId != -1) {
            final Cursor c = database.getEventCursor(entryId);
            final long typeLeast = c.getLong(7);
            final long typeMost = c.getLong(8);
            c.close();
            otherCursor = database.getOtherByUuid(typeLeast, typeMost);
        }

        // super.onCreate still runs before finish so the activity completes creation.
        if (otherCursor == null || otherCursor.getCount() == 0) {
            // No matching other type was found.
            Log.e("other", "other not found");
            if (otherCursor != null) {
                otherCursor.close();
            }
            super.onCreate(savedState);
            finish();
        } else {
            entry = new OtherListItem();
            // Copies the type row's columns into entry; the type counts as timed only when column
            // 4 is 1.
            entry.rowId = otherCursor.getLong(0);
            entry.startTime = otherCursor.getLong(1);
            entry.endTime = otherCursor.getLong(2);
            entry.label = AppUtil.toLocalizedName(
                    getResources(), otherCursor.getString(3));
            entry.running = otherCursor.getInt(4) == 1;
            entry.iconName = otherCursor.getString(6);
            // The icon is loaded from the stored file path only when one exists.
            if (entry.iconName != null) {
                entry.icon = Drawable.createFromPath(entry.iconName);
            }
            otherCursor.close();

            super.onCreate(savedState);

            // Non-timed types label the start field as a date and time.
            if (!entry.running) {
                startTimeText.setText(R.string.date_and_time);
            }

            titleText.setText(entry.label);
            titleText.setTextColor(Color.WHITE);

            // A type whose start and end fields are both 0 gets the built-in bath icon and blue
            // bubble colours; otherwise its own icon is wrapped in a rounded border, or the image
            // is hidden when there is none.
            if (entry.startTime == 0 && entry.endTime == 0) {
                iconImage.setImageResource(R.drawable.bath);
                bubbleBackground.setBubbleColorStart(getResources().getColor(
                        R.color.blue_gradient_start));
                bubbleBackground.setBubbleColorEnd(getResources().getColor(
                        R.color.blue_gradient_end));
            } else if (entry.icon != null) {
                iconImage.setImageDrawable(new RoundedBorderDrawable(entry.icon));
            } else {
                iconImage.setImageDrawable(null);
                iconImage.setVisibility(View.GONE);
            }

            findViewById(R.id.titleBar).setBackgroundResource(R.drawable.purple_gradient);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final int getLayoutResId() {
        return R.layout.other_entry;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isTimedEntry() {
        // Timed only when the type's running flag was set.
        return entry.running;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final long getDefaultDuration() {
        // 5 minutes, that is 300000 ms.
        return (long) 5 * 60 * 1000;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getParentUuidLeast() {
        // Columns 1 and 2 of the type row, held in startTime and endTime, serve as the parent uuid
        // halves.
        return entry.startTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getParentUuidMost() {
        return entry.endTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final long getChildUuidLeast() {
        return childUuidLeast;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final long getChildUuidMost() {
        return childUuidMost;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final String getEntryLabel() {
        // Lower-cased so it reads naturally inside sentences.
        return entry.label.toLowerCase();
    }

    /**
     * Used to store/save the state of this activity so
     * it can be recovered later.
     *
     * @param state The state needing to be saved
     */
    @Override
    protected void onSaveInstanceState(final Bundle state) {
        super.onSaveInstanceState(state);

        // Only new entries store otherId, because an existing entry finds its type again through
        // its event id.
        if (isNew) {
            state.putLong("otherId", entry.rowId);
        }
    }
}
