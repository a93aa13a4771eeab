/*
 * Charts hours of sleep per day, or per week when timeframe is 2, for each event row. The
 * constructor reads the night window from preferences. buildChart then walks the getNapsInRange
 * rows in cursor order, matches each to an EventRow by its uuid parts and adds its duration to
 * that row's open SleepBucket. Sleep that runs past a bucket's end is carried into the next
 * bucket. The night window splits each sleep into night or nap and also decides which awake gaps
 * are counted. chartType picks one of six per-bucket series, which is stored with the renderer and
 * dateFormat for createView, so buildChart must run first.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;

import com.bridania.baby.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;

public final class SleepChart extends BaseChart {
    /**
     * The night window fields below are read by the constructor; they stay 0 when trackNightSleep
     * is false or a stored time can't be parsed.
     */
    private boolean trackNightSleep;
    private int nightStartHour;
    private int nightStartMinute;
    private int nightEndHour;
    private int nightEndMinute;
    private Dataset dataset;
    private ChartRenderer renderer;
    private String dateFormat;
    private boolean empty;

    static {
        new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    }

    /**
     * Times are stored as "hour:minute", so "19:30" sets hour 19 and minute 30. A string that does
     * not split into exactly two parts leaves both at 0, and a non-numeric part stops parsing at
     * that part.
     */
    public SleepChart(SharedPreferences prefs) {
        trackNightSleep = prefs.getBoolean("trackNightSleep", true);
        if (trackNightSleep) {
            String startTime = prefs.getString("nightStart", "0:0");
            String[] start = startTime.split(":");
            if (start != null && start.length == 2) {
                try {
                    nightStartHour = Integer.parseInt(start[0]);
                    nightStartMinute = Integer.parseInt(start[1]);
                } catch (NumberFormatException e) {
                    // Ignore a malformed time
                }
            }
            String endTime = prefs.getString("nightEnd", "0:0");
            String[] end = endTime.split(":");
            if (end != null && end.length == 2) {
                try {
                    nightEndHour = Integer.parseInt(end[0]);
                    nightEndMinute = Integer.parseInt(end[1]);
                } catch (NumberFormatException e) {
                    // Ignore a malformed time
                }
            }
        }
    }

    @Override
    public final boolean hasData() {
        return (!empty);
    }

    /**
     * chartType picks the series: 0 total sleep, 1 night sleep, 2 nap sleep per day, 3 average
     * nap, 4 average awake gap, 5 longest duration, matching the titles chosen below.
     */
    public final void buildChart(BabyTrackerDatabase database, Cursor cursor, Calendar startDate,
            Calendar endDate, int chartType, int timeframe, Resources res) {
        Cursor sleepCursor = database.getNapsInRange(startDate, endDate);

        ArrayList<EventRow> eventRows = EventRow.fromCursor(cursor);

        String[] eventTitles = new String[eventRows.size()];
        for (int i = 0; i < eventRows.size(); i++) {
            EventRow row = eventRows.get(i);
            eventTitles[i] = row.type;
        }
        List<double[]> valuesList = new ArrayList<double[]>();
        List<Date[]> datesList = new ArrayList<Date[]>();

        // First and last event start per row. Weekly mode uses both to shorten the first and last
        // week's day count, and firstEventStart also decides skipNext. lastEventStart stays 0 when
        // getLatestEvent returns null.
        long[] firstEventStart = new long[eventRows.size()];
        long[] lastEventStart = new long[eventRows.size()];

        Calendar timestamp = Calendar.getInstance();
        Calendar tempCal = Calendar.getInstance();
        @SuppressWarnings("unchecked")
        ArrayList<SleepBucket>[] buckets = new ArrayList[eventRows.size()];
        SleepBucket[] currentBucket = new SleepBucket[eventRows.size()];
        // Milliseconds of a row's latest sleep that fell past its bucket's end, moved into the
        // next bucket when that bucket opens. Each sleep overwrites it, so only the last sleep of
        // a bucket carries.
        long[] carryover = new long[eventRows.size()];
        for (int i = 0; i < eventRows.size(); i++) {
            buckets[i] = new ArrayList<SleepBucket>();
            currentBucket[i] = new SleepBucket();
            currentBucket[i].timestamp = -1;
            EventRow row = eventRows.get(i);
            firstEventStart[i] = database.getMinStart(row.uuidLeast, row.uuidMost,
                    2147483646L, 2147483642L);

            TimeEntry lastEvent = database.getLatestEvent(row.uuidLeast, row.uuidMost,
                    2147483646L, 2147483642L, false, "");
            if (lastEvent != null) {
                lastEventStart[i] = lastEvent.startTime;
            }
        }

        if (sleepCursor.getCount() == 0) {
            empty = true;
            sleepCursor.close();
        } else {
            double dayStep = 1;
            if (timeframe == 2) {
                dayStep = 7;
            }
            sleepCursor.moveToFirst();
            // empty stays true until a row with a non-zero wake time is seen. A range holding only
            // rows with wake time 0 therefore returns early below, without building a chart.
            empty = true;
            for (int c = 0; c < sleepCursor.getCount(); c++) {
                long sleepTime = sleepCursor.getLong(0);
                long wakeTime = sleepCursor.getLong(1);
                if (wakeTime == 0) {
                    sleepCursor.moveToNext();
                    continue;
                }
                empty = false;

                long uuidLeast = sleepCursor.getLong(2);
                long uuidMost = sleepCursor.getLong(3);

                // A cursor row whose uuid pair matches no EventRow is counted in series 0.
                int index = 0;
                for (int j = 0; j < eventRows.size(); j++) {
                    if (uuidLeast == eventRows.get(j).uuidLeast
                            && uuidMost == eventRows.get(j).uuidMost) {
                        index = j;
                        break;
                    }
                }

                timestamp.setTimeInMillis(sleepTime);
                long sleepDate = 0;
                if (timeframe == 2) {
                    sleepDate = DateUtils2.startOfWeekMillis(timestamp);
                } else {
                    sleepDate = DateUtils2.startOfDayMillisOf(timestamp);
                }
                // A sleep that began before the range goes into the first bucket; clippedStart
                // below then counts only the part after that bucket's start.
                if (sleepDate < startDate.getTimeInMillis()) {
                    sleepDate = startDate.getTimeInMillis();
                }
                // Closes buckets and opens the next one, keeping empty buckets, until the open
                // bucket reaches this sleep's key. A sleep whose key is not later than the open
                // bucket is added to that bucket instead.
                while (currentBucket[index].timestamp < sleepDate) {
                    if (currentBucket[index].timestamp == -1) {
                        currentBucket[index].timestamp = sleepDate;
                        // A first week that starts before the row's first event counts only the
                        // days from that event to the week's end, rounded up: 2.5 days gives 3.
                        if (timeframe == 2
                                && sleepDate < firstEventStart[index]) {
                            tempCal.setTimeInMillis(currentBucket[index].timestamp);
                            tempCal.add(Calendar.DATE, (int) dayStep);
                            long nextBucket = tempCal.getTimeInMillis();
                            currentBucket[index].days = Math
                                    .ceil((nextBucket - firstEventStart[index])
                                            / ((double) DateUtils2.DAY_MILLIS));
                        } else {
                            currentBucket[index].days = dayStep;
                        }
                    } else {
                        long bucketDate = currentBucket[index].timestamp;
                        tempCal.setTimeInMillis(currentBucket[index].timestamp);
                        tempCal.add(Calendar.DATE, (int) dayStep);
                        long nextBucket = 0;
                        if (timeframe == 2) {
                            nextBucket = DateUtils2.startOfWeekMillis(tempCal);
                        } else {
                            nextBucket = DateUtils2.startOfDayMillisOf(tempCal);
                        }
                        // The closed bucket's day count is capped at its real length rounded to
                        // whole days, so a 23-hour day (0.96 rounded) still counts as 1.
                        double weight = currentBucket[index].days;
                        weight = Math.min(weight, Math.round((nextBucket - bucketDate)
                                / (float) (DateUtils2.DAY_MILLIS)));
                        currentBucket[index].days = weight;
                        SleepBucket previousBucket = currentBucket[index];
                        buckets[index].add(currentBucket[index]);
                        currentBucket[index] = new SleepBucket();
                        currentBucket[index].timestamp = nextBucket;
                        // Carried-over sleep starts the new bucket's total and joins its night or
                        // nap total according to the previous bucket's last state. For a nap, the
                        // share past the boundary, 1 - ratio, goes to napWeight. A nap split 25/75
                        // thus adds 0.25 to the old bucket and 0.75 here.
                        currentBucket[index].totalSleep = carryover[index];
                        if (carryover[index] > 0) {
                            if (previousBucket.state == 2) {
                                currentBucket[index].napSleep += carryover[index];
                                if (previousBucket.ratio != 1) {
                                    currentBucket[index].napWeight += (1 - previousBucket.ratio);
                                }
                            } else if (previousBucket.state == 1) {
                                currentBucket[index].nightSleep += carryover[index];
                            }
                            // The new bucket inherits state and lastEnd, so the first awake gap is
                            // measured from the carried sleep's wake time. Because state is no
                            // longer 0, the midnight set-up below is skipped for this bucket.
                            currentBucket[index].state = previousBucket.state;
                            currentBucket[index].skipNext = false;
                            currentBucket[index].lastEnd = previousBucket.lastEnd;
                        }
                        carryover[index] = 0;
                        currentBucket[index].longestNap = 0;
                        // This second step gives the end of the bucket just opened. A last week
                        // ending after the row's latest event counts the days from the week's
                        // start to that event, rounded up: an event 4.2 days in gives 5.
                        tempCal.add(Calendar.DATE, (int) dayStep);
                        long bucketEnd = tempCal.getTimeInMillis();

                        if (timeframe == 2
                                && bucketEnd > lastEventStart[index]) {
                            currentBucket[index].days = Math.ceil((lastEventStart[index] - nextBucket)
                                    / (double) (DateUtils2.DAY_MILLIS));
                        } else {
                            currentBucket[index].days = dayStep;
                        }
                    }
                }

                // Any part of the sleep before the open bucket's start is left out of this bucket.
                long clippedStart = Math.max(sleepTime, currentBucket[index].timestamp);
                tempCal.setTimeInMillis(currentBucket[index].timestamp);
                tempCal.add(Calendar.DATE, (int) dayStep);
                long nextBucket = tempCal.getTimeInMillis();
                if (timeframe == 2) {
                    nextBucket = DateUtils2.startOfWeekMillis(tempCal);
                } else {
                    nextBucket = DateUtils2.startOfDayMillisOf(tempCal);
                }
                // Sleep past the end of the bucket is carried into the next one.
                carryover[index] = nextBucket - wakeTime;
                // A negative value means the wake time is past the bucket's end. Its size becomes
                // the carryover and nextBucket stays at the end, so only the part up to the end
                // counts here. Otherwise nothing carries and nextBucket becomes the wake time. For
                // example, with daily buckets a sleep from 22:00 to 06:00 gives a carryover of 6
                // hours, sleepTotal 2 hours and ratio 2/8 = 0.25.
                if (carryover[index] < 0) {
                    carryover[index] = -carryover[index];
                } else {
                    carryover[index] = 0;
                    nextBucket = wakeTime;
                }
                long totalTime = wakeTime - sleepTime;
                long sleepTotal = nextBucket - clippedStart;
                currentBucket[index].ratio = ((float) sleepTotal) / totalTime;
                // For the first sleep of a bucket that inherited nothing, lastEnd is set to
                // midnight of the sleep's day, so the first awake gap runs from midnight. skipNext
                // drops that gap when the row's first event is after that midnight. State then
                // follows whether midnight lies mostly in the night window.
                if (currentBucket[index].state == 0) {
                    Calendar endTime = Calendar.getInstance();
                    endTime.setTimeInMillis(sleepTime);
                    endTime.set(Calendar.HOUR_OF_DAY, 0);
                    endTime.set(Calendar.MINUTE, 0);
                    endTime.set(Calendar.SECOND, 0);
                    endTime.set(Calendar.MILLISECOND, 0);
                    currentBucket[index].lastEnd = endTime.getTimeInMillis();
                    if (firstEventStart[index] > currentBucket[index].lastEnd) {
                        currentBucket[index].skipNext = true;
                    }
                    if (DateUtils2.isMostlyInWindow(currentBucket[index].lastEnd,
                            currentBucket[index].lastEnd + 1, nightStartHour, nightEndHour,
                            nightStartMinute, nightEndMinute)) {
                        currentBucket[index].state = 1;
                    } else {
                        currentBucket[index].state = 2;
                    }
                }
                currentBucket[index].totalSleep += sleepTotal;

                int newState;
                // A sleep counts as night only when tracking is on and it lies mostly inside the
                // window; everything else is a nap.
                if (trackNightSleep
                        && DateUtils2.isMostlyInWindow(sleepTime, wakeTime, nightStartHour,
                                nightEndHour, nightStartMinute, nightEndMinute)) {
                    currentBucket[index].nightSleep += sleepTotal;
                    newState = 1;
                } else {
                    currentBucket[index].napCount++;
                    currentBucket[index].napSleep += sleepTotal;
                    // A nap wholly inside the bucket adds 1 to napWeight. A split nap adds only
                    // its share here, and the rest is added when its carryover lands in the next
                    // bucket.
                    if (totalTime == sleepTotal) {
                        currentBucket[index].napWeight += 1;
                    } else {
                        currentBucket[index].napWeight += currentBucket[index].ratio;
                    }
                    newState = 2;
                }

                // Compares the full, unclipped duration of every row, night or nap.
                if (totalTime > currentBucket[index].longestNap) {
                    currentBucket[index].longestNap = totalTime;
                }

                // The awake gap is counted unless skipNext is set or both the previous and this
                // sleep are night sleeps; skipNext applies to one sleep only.
                if (currentBucket[index].skipNext) {
                    currentBucket[index].skipNext = false;
                } else if (currentBucket[index].state != 1 || newState != 1) {
                    // Awake time is not counted between two night sleeps.
                    currentBucket[index].awakeCount++;
                    currentBucket[index].awakeMillis += sleepTime
                            - currentBucket[index].lastEnd;
                }
                // lastEnd and state now describe this sleep, for measuring the gap to the next
                // one.
                currentBucket[index].lastEnd = wakeTime;
                currentBucket[index].state = newState;

                sleepCursor.moveToNext();
            }
            sleepCursor.close();

            if (empty) { // no data, return
                return;
            }

            // Closes the bucket left open after the last row. Its end is first capped at endDate,
            // so a week bucket that endDate cuts 3 days in counts min(7, 3) = 3 days. Rows with no
            // sleeps keep timestamp -1 and get an empty series.
            for (int i = 0; i < eventRows.size(); i++) {
                if (currentBucket[i].timestamp != -1) {
                    long bucketDate = currentBucket[i].timestamp;
                    tempCal.setTimeInMillis(currentBucket[i].timestamp);
                    tempCal.add(Calendar.DATE, (int) dayStep);
                    long nextBucket = 0;
                    if (timeframe == 2) {
                        nextBucket = DateUtils2.startOfWeekMillis(tempCal);
                    } else {
                        nextBucket = DateUtils2.startOfDayMillisOf(tempCal);
                    }
                    if (nextBucket > endDate.getTimeInMillis()) {
                        nextBucket = endDate.getTimeInMillis();
                    }
                    double weight = currentBucket[i].days;
                    weight = Math.min(weight, Math.round((nextBucket - bucketDate)
                            / (float) (DateUtils2.DAY_MILLIS)));
                    currentBucket[i].days = weight;
                    buckets[i].add(currentBucket[i]);
                }
            }

            int maxLength = -1;
            double maxValue = -1;
            double minValue = 100;
            for (int i = 0; i < eventRows.size(); i++) {
                int length = buckets[i].size();
                maxLength = Math.max(length, maxLength);

                Date[] dates = new Date[length];
                double[] totalTimes = new double[length];
                double[] nightTimes = new double[length];
                double[] napTimes = new double[length];
                double[] awakeTimes = new double[length];
                double[] napAverage = new double[length];
                double[] longestNaps = new double[length];
                for (int j = 0; j < length; j++) {
                    SleepBucket bucket = buckets[i].get(j);
                    dates[j] = new Date(bucket.timestamp);
                    // Hours per day, rounded half-up to one decimal: 20 hours of sleep in a 3-day
                    // bucket gives 6.7.
                    totalTimes[j] = new BigDecimal(bucket.totalSleep / bucket.days
                            / DateUtils2.HOUR_MILLIS).setScale(1, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    nightTimes[j] = new BigDecimal(bucket.nightSleep / bucket.days
                            / DateUtils2.HOUR_MILLIS).setScale(1, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    napTimes[j] = new BigDecimal(bucket.napSleep / bucket.days
                            / DateUtils2.HOUR_MILLIS).setScale(1, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    // Average nap in hours: nap time divided by napWeight, where split naps count
                    // fractionally, so 3 hours over a weight of 2.5 gives 1.2. Buckets without nap
                    // time stay 0.
                    if (bucket.napSleep > 0) {
                        napAverage[j] = (bucket.napSleep / (double) DateUtils2.HOUR_MILLIS)
                                / bucket.napWeight;
                    }
                    // Average awake gap in hours; it stays 0 when no gap was counted in the
                    // bucket.
                    if (bucket.awakeCount > 0) {
                        awakeTimes[j] = ((double) bucket.awakeMillis / DateUtils2.HOUR_MILLIS)
                                / bucket.awakeCount;
                    }
                    longestNaps[j] = DateUtils2.millisToHours(bucket.longestNap);

                    // Only the series chosen by chartType feeds the y range.
                    if (chartType == 0) {
                        if (totalTimes[j] > maxValue) {
                            maxValue = totalTimes[j];
                        }
                        if (totalTimes[j] < minValue) {
                            minValue = totalTimes[j];
                        }
                    } else if (chartType == 1) {
                        if (nightTimes[j] > maxValue) {
                            maxValue = nightTimes[j];
                        }
                        if (nightTimes[j] < minValue) {
                            minValue = nightTimes[j];
                        }
                    } else if (chartType == 2) {
                        if (napTimes[j] > maxValue) {
                            maxValue = napTimes[j];
                        }
                        if (napTimes[j] < minValue) {
                            minValue = napTimes[j];
                        }
                    } else if (chartType == 3) {
                        if (napAverage[j] > maxValue) {
                            maxValue = napAverage[j];
                        }
                        if (napAverage[j] < minValue) {
                            minValue = napAverage[j];
                        }
                    } else if (chartType == 4) {
                        if (awakeTimes[j] > maxValue) {
                            maxValue = awakeTimes[j];
                        }
                        if (awakeTimes[j] < minValue) {
                            minValue = awakeTimes[j];
                        }
                    } else if (chartType == 5) {
                        if (longestNaps[j] > maxValue) {
                            maxValue = longestNaps[j];
                        }
                        if (longestNaps[j] < minValue) {
                            minValue = longestNaps[j];
                        }
                    }
                }

                datesList.add(dates);
                // A chartType outside 0 to 5 adds no values for this row, although its dates were
                // already added.
                if (chartType == 0) {
                    valuesList.add(totalTimes);
                } else if (chartType == 1) {
                    valuesList.add(nightTimes);
                } else if (chartType == 2) {
                    valuesList.add(napTimes);
                } else if (chartType == 3) {
                    valuesList.add(napAverage);
                } else if (chartType == 4) {
                    valuesList.add(awakeTimes);
                } else if (chartType == 5) {
                    valuesList.add(longestNaps);
                }
            }

            // Pads the y axis by 20%: values from 2 to 10 give an axis from 1.6 to 12.
            double yMin = minValue * 0.8;
            double yMax = maxValue * 1.2;

            int[] colors = new int[eventRows.size()];
            int[] defaultColors = {
                    Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW, Color.WHITE
            };
            for (int i = 0; i < colors.length; i++) {
                // The units field is used as the series color; 0 falls back to the default list by
                // position, wrapping after five rows.
                colors[i] = eventRows.get(i).units;
                if (eventRows.get(i).units == 0) {
                    colors[i] = defaultColors[i % defaultColors.length];
                }
            }
            PointShape pointShape = PointShape.POINT;
            // Circles replace plain points when no series has more than one bucket.
            if (maxLength == 1) {
                pointShape = PointShape.CIRCLE;
            }
            PointShape[] pointShapes = new PointShape[eventRows.size()];
            for (int i = 0; i < pointShapes.length; i++) {
                pointShapes[i] = pointShape;
            }
            renderer = buildRenderer(colors, pointShapes);

            String chartTitle;
            switch (chartType) {
                case 0:
                    chartTitle = res.getString(R.string.total_sleep_per_day);
                    break;
                case 1:
                    chartTitle = res.getString(R.string.night_sleep_per_day);
                    break;
                case 2:
                    chartTitle = res.getString(R.string.nap_sleep_per_day);
                    break;
                case 3:
                    chartTitle = res.getString(R.string.avg_nap);
                    break;
                case 4:
                    chartTitle = res.getString(R.string.avg_awake);
                    break;
                case 5:
                    chartTitle = res.getString(R.string.longest_nap);
                    break;
                default:
                    chartTitle = "";
                    break;
            }

            String xTitle = "";
            dateFormat = "MM/dd/yyyy";
            if (timeframe == 0) {
                xTitle = res.getString(R.string.day_of_week);
                dateFormat = "E";
            } else if (timeframe == 1) {
                xTitle = res.getString(R.string.day_of_month);
                dateFormat = "d";
            } else if (timeframe == 2) {
                xTitle = res.getString(R.string.month_of_year);
                dateFormat = "MMM";
            }
            double xMin = startDate.getTimeInMillis();
            // The x axis stops one day before endDate.
            double xMax = endDate.getTimeInMillis() - DateUtils2.DAY_MILLIS;
            setChartSettings(renderer, chartTitle, xTitle, res.getString(R.string.hours), xMin, xMax, yMin, yMax);
            renderer.xLabels = 6;
            renderer.yLabels = 6;
            renderer.zoomEnabled = false;

            renderer.setupXAxis();
            renderer.setupYAxis();
            renderer.setAxesColor(Color.BLACK);
            renderer.setLabelsColor(Color.BLACK);

            dataset = buildDataset(eventTitles, datesList, valuesList);
        }
    }

    @Override
    public final GraphicalView createView(Context c) {
        // Uses the dataset, renderer and dateFormat left by buildChart; a buildChart call that
        // returned early leaves them unchanged.
        return CalendarTickIterator.createView(c, dataset, renderer, dateFormat);
    }

}
