/*
 * Builds and refreshes the home-screen widget for a child. Each widget instance stores its child's
 * UUID halves in prefs under "widgetL" and "widgetM" plus its id, and updateAllWidgets and
 * updateWidgetsFor read those keys and push the RemoteViews from buildViews through
 * AppWidgetManager. buildViews loads the child row and four top buttons from the database. For
 * each button it works out a caption from the latest time entry, a click intent for its screen,
 * and an icon bitmap, which createIconBitmap draws when the button has none. Pixel sizes are
 * cached in static fields from the display density on first use, and scheduleUpdate sets a
 * one-shot alarm that broadcasts the widget-update action, a minute ahead by default.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.bridania.baby.BottleTimerActivity;
import com.bridania.baby.ChartActivity;
import com.bridania.baby.Diaper;
import com.bridania.baby.GrowthActivity;
import com.bridania.baby.JournalActivity;
import com.bridania.baby.Main4;
import com.bridania.baby.ManageChildrenActivity;
import com.bridania.baby.MedEntryActivity;
import com.bridania.baby.MedListActivity;
import com.bridania.baby.NapTimerActivity;
import com.bridania.baby.NurseTimerActivity;
import com.bridania.baby.OtherEntryActivity;
import com.bridania.baby.OtherListActivity;
import com.bridania.baby.OtherTimerActivity;
import com.bridania.baby.PumpTimerActivity;
import com.bridania.baby.R;
import com.bridania.baby.ReminderListActivity;
import com.bridania.baby.ShareActivity;
import com.bridania.baby.StatsActivity;
import com.bridania.baby.SupportActivity;
import com.bridania.baby.sync.SyncActivity;

public final class WidgetUpdater {
    /**
     * View ids of the four icon slots, indexed the same as the buttons array in buildViews.
     */
    private static final int[] iconIds = new int[] {
        R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, };
    
    /**
     * Provider whose widget ids are enumerated; both update methods touch only widgets of this
     * component.
     */
    private static final ComponentName widgetComponent = new ComponentName("com.bridania.baby", "com.bridania.baby.widget.WidgetProvider");
    /**
     * -1 means the pixel sizes below are not yet computed; the first buildViews or
     * createIconBitmap call fills all four from the display density.
     */
    private static float density = -1f;
    /**
     * Side of the square icon bitmap, 32 dp in pixels, e.g. 64 at density 2.
     */
    private static int iconSize = 0;
    /**
     * 16 dp in pixels, used as the horizontal and vertical centre when drawing icon text.
     */
    private static int textPadding = 0;
    /**
     * 24 dp in pixels; each text line must measure strictly narrower than this.
     */
    private static int maxTextWidth = 0;
    
    /**
     * Redraws every widget of the provider and returns whether at least one exists. A widget with
     * no stored child reads -1 for both halves and so gets the error layout.
     */
    public static boolean updateAllWidgets(Context context, BabyTrackerDatabase database, SharedPreferences prefs, SharedPreferences settingsPrefs) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(widgetComponent);
        
        for (int appWidgetId : appWidgetIds) {
            // Missing keys default to -1, which buildViews treats as an unconfigured widget.
            long childUuidLeast = prefs.getLong("widgetL" + appWidgetId, -1);
            long childUuidMost = prefs.getLong("widgetM" + appWidgetId, -1);
            RemoteViews remoteViews = buildViews(context, database, prefs, 
                                     settingsPrefs, childUuidLeast, childUuidMost);
            if (remoteViews != null) {
                manager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
        
        return appWidgetIds.length > 0;
    }
    
    /**
     * Redraws only the widgets whose stored child UUID equals both given halves; other widgets
     * keep their current views.
     */
    public static void updateWidgetsFor(Context context, BabyTrackerDatabase database, SharedPreferences prefs, 
            SharedPreferences settingsPrefs, long childUuidLeast, long childUuidMost) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(widgetComponent);
        
        for (int appWidgetId : appWidgetIds) {
            long widgetChildUuidLeast = prefs.getLong("widgetL" + appWidgetId, -1);
            long widgetChildUuidMost = prefs.getLong("widgetM" + appWidgetId, -1);
            
            if ((widgetChildUuidLeast == childUuidLeast) && (widgetChildUuidMost == childUuidMost)) {
                RemoteViews remoteViews = buildViews(context, database, prefs, settingsPrefs, childUuidLeast, childUuidMost);
                if (remoteViews != null) {
                    manager.updateAppWidget(appWidgetId, remoteViews);
                }
            }
        }
    }
    
    /**
     * Returns the error layout when both halves are -1 or the child row is missing, otherwise the
     * full four-button widget.
     */
    public static RemoteViews buildViews(Context context, BabyTrackerDatabase database, SharedPreferences prefs,
                                         SharedPreferences settingsPrefs, long childUuidLeast, long childUuidMost) {
        RemoteViews remoteViews = null;
        // Both halves must be -1; a UUID with only one half equal to -1 still goes to the database
        // lookup.
        if ((childUuidLeast == -1) && (childUuidMost == -1)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_error);
        } else {
            Resources resources = context.getResources();
            // One-time initialisation shared with createIconBitmap; the static values then persist
            // for the life of the process.
            if (density == -1f) {
                DisplayMetrics dm = resources.getDisplayMetrics();
                density = dm.density;
                iconSize = (int)(32 * density);
                textPadding = (int)(16 * density);
                maxTextWidth = (int)(24 * density);
            }
            
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
            
            Cursor c = null;
            try {
                c = database.getChildByUuid(childUuidLeast, childUuidMost);
                if ((c != null) && (c.getCount() > 0)) {
                    c.moveToFirst();
                    // Column 1 holds the picture URI string; null falls back to the add-picture
                    // drawable.
                    String pictureUriString = c.getString(1);
                    if (pictureUriString != null) {
                        remoteViews.setImageViewUri(R.id.childPic, Uri.parse(pictureUriString));
                    } else {
                        remoteViews.setImageViewResource(R.id.childPic, R.drawable.add_picture);
                    }
                    c.close();
                    
                    // Buttons are fetched with a 32 dp icon size; the loop below indexes 0 to 3,
                    // so at least four buttons must come back.
                    ButtonInfo[] buttons = database.getTopButtonArray(childUuidLeast, 
                            childUuidMost, context.getResources(), (int)(32 * density));
                    String[] labels = new String[4];
                    PendingIntent[] intents = new PendingIntent[4];
                    boolean[] timers = new boolean[4];
                    
                    for (int x = 0; x < 4; x++) {
                        ButtonInfo buttonInfo = buttons[x];
                        
                        TimeEntry timeEntry = database.entryForButton(buttonInfo, settingsPrefs, prefs);
                        // With no entry, the caption is the button label and a placeholder entry
                        // with endTime 1 is used, so showTimer below is false and the intent code
                        // needs no null check.
                        if (timeEntry == null) {
                            labels[x] = buttonInfo.label;
                            timeEntry = new TimeEntry();
                            timeEntry.endTime = 1;
                        } else {
                            long elapsed;
                            // Category 0 buttons pick a caption by their type UUID; any other
                            // category goes to the else branch further down.
                            if (buttonInfo.category == 0) {
                                // Nursing and pumping share elapsedText, which differs between
                                // them only in which setting chooses total time or time since end.
                                if ((buttonInfo.typeUuidLeast == 2147483644L) && (buttonInfo.typeUuidMost == 2147483640L)) {
                                    // nursing
                                    String top = elapsedText(timeEntry, false, resources, settingsPrefs);
                                    labels[x] = top;
                                } else if ((buttonInfo.typeUuidLeast == 2147483612L) && (buttonInfo.typeUuidMost == 2147483612L)) {
                                    // pumping
                                    String top = elapsedText(timeEntry, true, resources, settingsPrefs);
                                    labels[x] = top;
                                } else if ((buttonInfo.typeUuidLeast == 2147483645L) && (buttonInfo.typeUuidMost == 2147483641L)) {
                                    // bottle
                                    boolean isTotal = settingsPrefs.getString("bottleTime", "0").equals("0");
                                    String top = null;
                                    // endTime 0 means the bottle entry is still running, so the
                                    // caption counts from its start regardless of the setting.
                                    if (timeEntry.endTime == 0) {
                                        top = DateUtils2.formatDurationWords(resources, System.currentTimeMillis() -
                                                timeEntry.startTime, true);
                                    } else {
                                        // A "bottleTime" of "0" (the default) measures from the
                                        // start, any other value from the end; e.g. a bottle
                                        // started 3 h ago and ended 2.5 h ago reads about 3 h or
                                        // 2.5 h.
                                        if (isTotal) {
                                            elapsed = System.currentTimeMillis() - timeEntry.startTime;
                                        } else {
                                            elapsed = System.currentTimeMillis() - timeEntry.endTime;
                                        }
                                        // At a month (DateUtils2.MONTH_MILLIS) or more, the
                                        // duration gives way to a fixed string.
                                        if (elapsed < DateUtils2.MONTH_MILLIS) {
                                            top = DateUtils2.formatDurationWords(resources, elapsed, true);
                                        } else {
                                            top = resources.getString(R.string.top_bottle);
                                        }
                                    }

                                    labels[x] = top;
                                } else if (buttonInfo.timed) {
                                    String top = null;
                                    if (timeEntry.endTime == 0) {
                                        top = DateUtils2.formatDurationWords(resources, System.currentTimeMillis() -
                                                timeEntry.startTime, true);
                                    } else {
                                        elapsed = System.currentTimeMillis() - timeEntry.endTime;
                                        if (elapsed < DateUtils2.MONTH_MILLIS) {
                                            top = DateUtils2.formatDurationWords(resources, elapsed, true);
                                        } else {
                                            top = buttonInfo.label;
                                        }
                                    }
                                    labels[x] = top;
                                } else {
                                    // Untimed entries have no running state, so their age is
                                    // measured from startTime.
                                    elapsed = System.currentTimeMillis() - timeEntry.startTime;
                                    String top = null;
                                    if (elapsed < DateUtils2.MONTH_MILLIS) {
                                        top = DateUtils2.formatDurationWords(resources, elapsed, true);
                                    } else {
                                        top = buttonInfo.label;
                                    }
                                    labels[x] = top;
                                }
                            } else {
                                // Growth entries show the days between now and the entry via
                                // formatDaysBetween instead of a duration.
                                if ((buttonInfo.typeUuidLeast == 2147483611L) && (buttonInfo.typeUuidMost == 2147483611L)) {
                                    // growth
                                    String top = DateUtils2.formatDaysBetween(resources, System.currentTimeMillis(), timeEntry.startTime);
                                    labels[x] = top;
                                } else {
                                    elapsed = System.currentTimeMillis() - timeEntry.startTime;
                                    String top = null;
                                    if (elapsed < DateUtils2.MONTH_MILLIS) {
                                        top = DateUtils2.formatDurationWords(resources, elapsed, true);
                                    } else {
                                        top = buttonInfo.label;
                                    }
                    
                                    labels[x] = top;
                                }
                            }
                        }
                        
                        // The entry's fields are reused to carry ids: type UUID halves go into
                        // pumpLeft and pumpRight, and child halves into createdMillis and
                        // modifiedMillis, which the matching and the intent below read.
                        timeEntry.pumpLeft = buttonInfo.typeUuidLeast;
                        timeEntry.pumpRight = buttonInfo.typeUuidMost;
                        timeEntry.createdMillis = childUuidLeast;
                        timeEntry.modifiedMillis = childUuidMost;
                        // Only a timed button whose entry is still running (endTime 0) gets the
                        // highlight colour; the placeholder's endTime 1 keeps it off.
                        boolean showTimer = buttonInfo.timed && (timeEntry.endTime == 0);
                        timers[x] = showTimer;
                        
                        Class targetActivity = null;
                        // Built-in types are recognised by exact UUID pairs; anything unmatched
                        // falls back by category, 1 or 10 to the timed or entry screen depending
                        // on buttonInfo.timed, and 2 to the med entry screen.
                        if ((timeEntry.pumpLeft == 2147483646L) && (timeEntry.pumpRight == 2147483642L)) {
                            targetActivity = NapTimerActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483645L) && (timeEntry.pumpRight == 2147483641L)) {
                            targetActivity = BottleTimerActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483643L) && (timeEntry.pumpRight == 2147483639L)) {
                            targetActivity = Diaper.class;
                        } else if ((timeEntry.pumpLeft == 2147483644L) && (timeEntry.pumpRight == 2147483640L)) {
                            targetActivity = NurseTimerActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483612L) && (timeEntry.pumpRight == 2147483612L)) {
                            targetActivity = PumpTimerActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483613L) && (timeEntry.pumpRight == 2147483613L)) {
                            targetActivity = JournalActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483621L) && (timeEntry.pumpLeft == 2147483621L)) {
                            targetActivity = MedListActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483622L) && (timeEntry.pumpLeft == 2147483622L)) {
                            targetActivity = OtherListActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483620L) && (timeEntry.pumpLeft == 2147483620L)) {
                            targetActivity = ChartActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483619L) && (timeEntry.pumpLeft == 2147483619L)) {
                            targetActivity = StatsActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483616L) && (timeEntry.pumpLeft == 2147483616L)) {
                            targetActivity = ManageChildrenActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483618L) && (timeEntry.pumpLeft == 2147483618L)) {
                            targetActivity = ReminderListActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483617L) && (timeEntry.pumpLeft == 2147483617L)) {
                            targetActivity = ShareActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483615L) && (timeEntry.pumpLeft == 2147483615L)) {
                            targetActivity = SupportActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483614L) && (timeEntry.pumpLeft == 2147483614L)) {
                            targetActivity = SyncActivity.class;
                        } else if ((timeEntry.pumpLeft == 2147483611L) && (timeEntry.pumpRight == 2147483611L)) {
                            targetActivity = GrowthActivity.class;
                        } else if ((buttonInfo.category == 1) || (buttonInfo.category == 10)) {
                            targetActivity = buttonInfo.timed ? OtherTimerActivity.class : OtherEntryActivity.class;
                        } else if (buttonInfo.category == 2) {
                            targetActivity = MedEntryActivity.class;
                        }
                
                        Intent intent = new Intent(context, targetActivity);
                        // The data URI is the four halves concatenated, e.g. child 5 and 7 with
                        // type 2147483646 and 2147483642 gives "5721474836462147483642". This
                        // makes each button's intent distinct, so PendingIntent.getActivity with
                        // request code 0 does not hand back one shared intent for all four.
                        intent.setData(Uri.parse(Long.toString(timeEntry.createdMillis) + Long.toString(timeEntry.modifiedMillis) + 
                                          Long.toString(timeEntry.pumpLeft) + Long.toString(timeEntry.pumpRight)));
                        intent.putExtra("new", true);
                        intent.putExtra("childUuidLeast", timeEntry.createdMillis);
                        intent.putExtra("childUuidMost", timeEntry.modifiedMillis);
                        intent.putExtra("typeUuidLeast", timeEntry.pumpLeft);
                        intent.putExtra("typeUuidMost", timeEntry.pumpRight);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                        // PendingIntent, so refreshed ids reach the activity.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 
                                PendingIntent.FLAG_UPDATE_CURRENT);
                
                        intents[x] = pendingIntent;
                    }
                    
                    // Tapping the picture opens Main4 for this child; the data URI holds only the
                    // least-significant half, and with flags 0 an existing matching PendingIntent
                    // keeps its earlier extras.
                    Intent intent = new Intent(context, Main4.class);
                    intent.putExtra("childUuidLeast", childUuidLeast);
                    intent.putExtra("childUuidMost", childUuidMost);
                    intent.setData(Uri.parse(Long.toString(childUuidLeast)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    remoteViews.setOnClickPendingIntent(R.id.childPic, pendingIntent);
                    
                    remoteViews.setOnClickPendingIntent(R.id.icon1, intents[0]);
                    remoteViews.setOnClickPendingIntent(R.id.icon2, intents[1]);
                    remoteViews.setOnClickPendingIntent(R.id.icon3, intents[2]);
                    remoteViews.setOnClickPendingIntent(R.id.icon4, intents[3]);
                    
                    // Buttons without a bitmap get a text icon drawn from their label, and the
                    // result is stored back on the ButtonInfo.
                    for (int x = 0; x < 4; x++) {
                        if (buttons[x].bitmap == null) {
                            buttons[x].bitmap = createIconBitmap(buttons[x].label, resources);
                        }
                        remoteViews.setImageViewBitmap(iconIds[x], buttons[x].bitmap);
                    }
                    
                    remoteViews.setTextViewText(R.id.text1, labels[0]);
                    remoteViews.setTextViewText(R.id.text2, labels[1]);
                    remoteViews.setTextViewText(R.id.text3, labels[2]);
                    remoteViews.setTextViewText(R.id.text4, labels[3]);
                    
                    // Orange marks a running timer; every other caption is gray.
                    remoteViews.setTextColor(R.id.text1, (timers[0]) ? resources.getColor(R.color.orange) : 
                        resources.getColor(R.color.text_gray));
                    remoteViews.setTextColor(R.id.text2, (timers[1]) ? resources.getColor(R.color.orange) : 
                        resources.getColor(R.color.text_gray));
                    remoteViews.setTextColor(R.id.text3, (timers[2]) ? resources.getColor(R.color.orange) : 
                        resources.getColor(R.color.text_gray));
                    remoteViews.setTextColor(R.id.text4, (timers[3]) ? resources.getColor(R.color.orange) : 
                        resources.getColor(R.color.text_gray));
                } else {
                    // A missing child row for the stored UUID gives the error layout.
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_error);
                }
            } catch (SQLiteException e) {
                
            } finally {
                // Closes the cursor on every path, including when a SQLiteException is caught.
                if (c != null) {
                    c.close();
                }
            }
        }
        
        return remoteViews;
    }
    
    /**
     * Draws a label as white, centred text on a transparent iconSize square, either on one line or
     * split at the first space into two lines. The font shrinks from 18 until each line is
     * narrower than maxTextWidth.
     */
    private static Bitmap createIconBitmap(String text, Resources resources) {
        if (density == -1f) {
            DisplayMetrics dm = resources.getDisplayMetrics();
            density = dm.density;
            iconSize = (int)(32 * density);
            textPadding = (int)(16 * density);
            maxTextWidth = (int)(24 * density);
        }
        
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        
        // Only the first space splits, so "Wet Diaper Change" becomes "Wet" over "Diaper Change".
        int spaceIndex = text.indexOf(' ');
        
        String topText, bottomText;
        Paint.FontMetrics metrics = null;
        
        if (spaceIndex != -1) {
            topText = text.substring(0, spaceIndex);
            bottomText = text.substring(spaceIndex + 1);
        } else {
            topText = text;
            bottomText = null;
        }
        
        int textSize = 18;
        int dividerCount = 0;
        
        // Shrink the text until it fits; once it is too small, split the first word in half
        chooseSize:
        while (dividerCount < 4) {
            while (true) {
                int nextSize = textSize - 1;
                paint.setTextSize(textSize * density);
                metrics = paint.getFontMetrics();
                float topWidth = paint.measureText(topText);
                float bottomWidth = 0.0f;
                if (bottomText != null) {
                    bottomWidth = paint.measureText(bottomText);
                }
                // Strict less-than: a line exactly maxTextWidth wide does not fit.
                if ((topWidth < maxTextWidth) && (bottomWidth < maxTextWidth)) {
                    break chooseSize;
                }
                if (nextSize <= 8) {
                    // The second half gets the extra character for odd lengths, e.g. "Nurse"
                    // becomes "Nu" over "rse".
                    bottomText = topText.substring(topText.length() / 2);
                    topText = topText.substring(0, topText.length() / 2);
                    dividerCount++;
                    textSize = nextSize;
                    continue chooseSize;
                }
                textSize = nextSize;
            }
        }
        
        if (bottomText == null) {
            // Single line: with centre alignment x is textPadding - 1, and the baseline is shifted
            // by half of ascent plus descent (ascent is negative) so the glyphs centre vertically
            // on textPadding.
            canvas.drawText(topText, textPadding - 1, textPadding - 
                    (metrics.ascent / 2) - (metrics.descent / 2), paint);
        } else {
            // Two lines: the first baseline sits half a descent above textPadding and the second
            // one ascent height lower, stacking the lines around the centre.
            canvas.drawText(topText, textPadding - 1, textPadding - 
                    (metrics.descent / 2), paint);
            canvas.drawText(bottomText, textPadding - 1, textPadding - 
                    (metrics.ascent) + (metrics.descent / 2), paint);
        }
        
        return bitmap;
    }
    
    /**
     * Caption for nursing (isPump false) or pumping (isPump true) entries. A running timer shows
     * active time minus pauses. A finished one shows time since start or since end, chosen by the
     * "nursingTime" or "pumpingTime" setting, or a fixed string after a month.
     */
    private static String elapsedText(TimeEntry timeEntry, boolean isPump, Resources resources, SharedPreferences settingsPrefs) {
        boolean top, bottom;
        top = settingsPrefs.getString("nursingTime", "0").equals("0");
        bottom = settingsPrefs.getString("pumpingTime", "0").equals("0");
        boolean isTotal = top;
        if (isPump) isTotal = bottom;
        
        String elapsedText;
        
        if (timeEntry.endTime == 0) {
            long elapsed;
            TimeEntry inProgressTimer;
            // When a partner entry started earlier and its startTime is not -1, timing runs from
            // that partner instead; e.g. partner at 10:00 and entry at 10:15 count from 10:00.
            if ((timeEntry.partnerEntry != null) && (timeEntry.partnerEntry.startTime != -1) && 
                    (timeEntry.partnerEntry.startTime < timeEntry.startTime)) {
                inProgressTimer = timeEntry.partnerEntry;
            } else {
                inProgressTimer = timeEntry;
            }
            
            // Active time is now minus start minus the accumulated pausedLength; if the timer is
            // currently paused (pausedAt not -1), the ongoing pause is subtracted too. E.g.
            // started 30 min ago, paused 5 min earlier and paused again 2 min ago gives 23 min.
            elapsed = System.currentTimeMillis() - inProgressTimer.startTime - inProgressTimer.pausedLength;
            long pauseStart = inProgressTimer.pausedAt;
            if (pauseStart != -1) {
                elapsed -= System.currentTimeMillis() - pauseStart;
            }
            elapsedText = DateUtils2.formatDurationWords(resources, elapsed, true);
        } else {
            long elapsed;
            // A setting of "0" (the default) measures from the start of the earlier of entry and
            // partner; any other value measures from this entry's end.
            if (isTotal) {
                TimeEntry inProgressTimer;
                if ((timeEntry.partnerEntry != null) && (timeEntry.partnerEntry.startTime != -1) && 
                        (timeEntry.partnerEntry.startTime < timeEntry.startTime)) {
                    inProgressTimer = timeEntry.partnerEntry;
                } else {
                    inProgressTimer = timeEntry;
                }
                elapsed = System.currentTimeMillis() - inProgressTimer.startTime;
            } else {
                elapsed = System.currentTimeMillis() - timeEntry.endTime;
            }

            String top2 = null;
            if (elapsed < DateUtils2.MONTH_MILLIS) {
                top2 = DateUtils2.formatDurationWords(resources, elapsed, true);
            } else {
                top2 = resources.getString(R.string.top_nurse);
            }

            elapsedText = top2;
        }
        
        return elapsedText;
    }
    
    /**
     * Default delay of 60000 ms, one minute.
     */
    public static void scheduleUpdate(Context context) {
        scheduleUpdate(context, 60000L);
    }
    
    /**
     * Sets a one-shot RTC alarm, which does not wake the device, broadcasting the widget-update
     * action after the delay. Because the request code is 0 and the intent is equal each time,
     * each call replaces the alarm set before.
     */
    public static void scheduleUpdate(Context context, long miliseconds) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("com.bridania.baby.ACTION_WIDGET_UPDATE");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, 0);
        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + miliseconds, sender);
    }
}
