/*
 * Counts events per day, or per week when timeframe is 2, for each event row, and turns each count
 * into a per-day rate for a line chart. Each row of getSleepStartsInRange is matched to an
 * EventRow by its two uuid parts and added to that row's open TimeBucket. That count is later
 * divided by the bucket's weight in days. buildChart fills the dataset, renderer and dateFormat
 * fields that createView hands to CalendarTickIterator, so buildChart has to run on a non-empty
 * range before createView. hasData reports whether that range was empty.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;

import com.bridania.baby.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;

public final class DiaperCountChart extends BaseChart {
    private Dataset dataset;
    private ChartRenderer renderer;
    /**
     * Set to true by buildChart when the range cursor has no rows; nothing in this class sets it
     * back to false.
     */
    private boolean empty;
    /**
     * Date pattern for the x labels, chosen from timeframe in buildChart; null until a buildChart
     * call that finds data.
     */
    private String dateFormat;

    @Override
    public final boolean hasData() {
        return (!empty);
    }

    @Override
    public final GraphicalView createView(Context c) {
        // Uses the fields filled by buildChart; until a buildChart call finds data, dataset and
        // renderer are still null.
        return CalendarTickIterator.createView(c, dataset, renderer, dateFormat);
    }

    /**
     * cursor gives the event rows, one series each; startDate and endDate bound both the query and
     * the x axis; timeframe 2 switches to weekly buckets, and timeframe also picks the axis
     * labels; res gives the title strings.
     */
    public final void buildChart(BabyTrackerDatabase database, Cursor cursor, Calendar startDate,
            Calendar endDate, int timeframe, Resources res) {
        ArrayList<EventRow> eventRows = EventRow.fromCursor(cursor);

        for (int i = 0; i < eventRows.size(); i++) {
            EventRow row = eventRows.get(i);
            if (row.uuidLeast == 9223372036854775806L
                    && row.uuidMost == 9223372036854775806L) {
                // Drop the row whose ids are both Long.MAX_VALUE - 1.
                eventRows.remove(i);
                // Step back so the row that shifted into slot i is checked too; without this, the
                // second of two adjacent matching rows would stay in the list.
                i--;
            }
        }

        // Events inside the chart range.
        Cursor diaperCursor = database.getSleepStartsInRange(startDate, endDate);

        // The titles, buckets and per-row arrays below share indexes with eventRows, so each
        // series keeps its own title and color.
        String[] eventTitles = new String[eventRows.size()];
        for (int i = 0; i < eventRows.size(); i++) {
            EventRow row = eventRows.get(i);
            eventTitles[i] = row.type;
        }
        List<double[]> valuesList = new ArrayList<double[]>();
        List<Date[]> datesList = new ArrayList<Date[]>();
        Calendar timestamp = Calendar.getInstance();
        Calendar tempCal = Calendar.getInstance();
        @SuppressWarnings("unchecked")
        ArrayList<TimeBucket>[] buckets = new ArrayList[eventRows.size()];
        TimeBucket[] currentBucket = new TimeBucket[eventRows.size()];
        // Start times of each row's earliest and latest event, used only in weekly mode to shrink
        // the first and last week's weight; lastEventStart stays 0 when getLatestEvent returns
        // null.
        long[] firstEventStart = new long[eventRows.size()];
        long[] lastEventStart = new long[eventRows.size()];
        for (int i = 0; i < eventRows.size(); i++) {
            buckets[i] = new ArrayList<TimeBucket>();
            currentBucket[i] = new TimeBucket();
            // -1 marks a bucket that is not yet opened; the row's first event replaces it with
            // that event's bucket key.
            currentBucket[i].timestamp = -1;
            EventRow row = eventRows.get(i);
            firstEventStart[i] = database.getMinStart(row.uuidLeast, row.uuidMost,
                    2147483643L, 2147483639L);
            TimeEntry lastEvent = database.getLatestEvent(row.uuidLeast, row.uuidMost,
                    2147483643L, 2147483639L, false, "");
            if (lastEvent != null) {
                lastEventStart[i] = lastEvent.startTime;
            }
        }

        // Bucket length in days: 7 for timeframe 2, and 1 for every other value.
        int daysStep = 1;
        if (timeframe == 2) {
            daysStep = 7;
        }

        if (diaperCursor.getCount() == 0) {
            empty = true;
            diaperCursor.close();
        } else {
            diaperCursor.moveToFirst();
            for (int i = 0; i < diaperCursor.getCount(); i++) {
                long eventTime = diaperCursor.getLong(0);
                long uuidLeast = diaperCursor.getLong(1);
                long uuidMost = diaperCursor.getLong(2);

                // A cursor row whose uuid pair matches no EventRow is counted in series 0.
                int index = 0;
                for (int j = 0; j < eventRows.size(); j++) {
                    if (uuidLeast == eventRows.get(j).uuidLeast
                            && uuidMost == eventRows.get(j).uuidMost) {
                        index = j;
                        break;
                    }
                }

                timestamp.setTimeInMillis(eventTime);
                long diaperDate = 0;
                if (timeframe == 2) {
                    diaperDate = DateUtils2.startOfWeekMillis(timestamp);
                } else {
                    diaperDate = DateUtils2.startOfDayMillisOf(timestamp);
                }
                // Events are taken in cursor order, so they are expected in ascending time. This
                // loop closes the open bucket and opens the next one, keeping any bucket with
                // count 0 along the way, until the open bucket reaches the event's key. An event
                // whose key is not later than the open bucket is added to that bucket instead.
                while (currentBucket[index].timestamp < diaperDate) {
                    if (currentBucket[index].timestamp == -1) {
                        currentBucket[index].timestamp = diaperDate;
                        // A first week that starts before the row's first event is weighted only
                        // by the days from that event to the week's end, without rounding. An
                        // event 2.5 days before the week ends gives a weight of 2.5.
                        if (timeframe == 2
                                && diaperDate < firstEventStart[index]) {
                            tempCal.setTimeInMillis(currentBucket[index].timestamp);
                            tempCal.add(Calendar.DATE, daysStep);
                            long nextBucket = tempCal.getTimeInMillis();
                            currentBucket[index].weight = (nextBucket - firstEventStart[index])
                                    / (double) (DateUtils2.DAY_MILLIS);
                        } else {
                            currentBucket[index].weight = daysStep;
                        }
                    } else {
                        tempCal.setTimeInMillis(currentBucket[index].timestamp);
                        tempCal.add(Calendar.DATE, daysStep);
                        long nextBucket = tempCal.getTimeInMillis();
                        buckets[index].add(currentBucket[index]);
                        currentBucket[index] = new TimeBucket();
                        currentBucket[index].timestamp = nextBucket;
                        currentBucket[index].count = 0;
                        // After this second step nextBucket holds the end of the bucket just
                        // opened. A week that ends after the latest event is weighted by the days
                        // from its start to that event, rounded up.
                        tempCal.add(Calendar.DATE, daysStep);
                        nextBucket = tempCal.getTimeInMillis();
                        if (timeframe == 2
                                && nextBucket > lastEventStart[index]) {
                            currentBucket[index].weight = Math.ceil((lastEventStart[index]
                                    - currentBucket[index].timestamp) / (double) (DateUtils2.DAY_MILLIS));
                        } else {
                            currentBucket[index].weight = daysStep;
                        }
                    }
                }
                currentBucket[index].count++;

                diaperCursor.moveToNext();
            }
            diaperCursor.close();

            // The bucket still open after the last event was never added inside the loop, so it is
            // added here. Rows with no events keep timestamp -1 and get an empty series.
            for (int i = 0; i < eventRows.size(); i++) {
                if (currentBucket[i].timestamp != -1) {
                    buckets[i].add(currentBucket[i]);
                }
            }

            // minValue starts at 100 and maxValue at -1, so the first value below or above them
            // replaces them.
            int maxLength = -1;
            double maxValue = -1;
            double minValue = 100;
            for (int i = 0; i < eventRows.size(); i++) {
                int length = buckets[i].size();
                maxLength = Math.max(length, maxLength);

                Date[] dates = new Date[length];
                double[] values = new double[length];
                for (int j = 0; j < length; j++) {
                    TimeBucket bucket = buckets[i].get(j);
                    dates[j] = new Date(bucket.timestamp);
                    // Events per day for the bucket: 10 events in a 7-day bucket give 10 / 7,
                    // about 1.43.
                    values[j] = (double) bucket.count / bucket.weight;

                    if (values[j] > maxValue) {
                        maxValue = values[j];
                    }
                    if (values[j] < minValue) {
                        minValue = values[j];
                    }
                }

                datesList.add(dates);
                valuesList.add(values);
            }

            // Pads the y axis by 20% on each side of the data: values from 2 to 5 give an axis
            // from 1.6 to 6.
            double yMin = minValue * 0.8;
            double yMax = maxValue * 1.2;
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

            int[] colors = new int[eventRows.size()];
            int[] defaultColors = {
                    Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW, Color.WHITE
            };
            for (int i = 0; i < colors.length; i++) {
                // A row's units field is used as its color. A value of 0 takes the default list by
                // position, so the sixth row (i = 5) wraps back to blue.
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

            String yTitle = res.getString(R.string.count);
            String chartTitle = res.getString(R.string.diapers_per_day);

            double xMin = startDate.getTimeInMillis();
            // The x axis stops one day before endDate.
            double xMax = endDate.getTimeInMillis() - DateUtils2.DAY_MILLIS;
            setChartSettings(renderer, chartTitle, xTitle, yTitle, xMin, xMax, yMin, yMax);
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

}
