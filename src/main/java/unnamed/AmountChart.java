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

/**
 * Bottle-amount chart with one series per child: the amount per day, from day buckets, or from
 * week buckets when timeframe is 2. Amounts are stored in ounces and shown in ml when unitType is
 * UnitConverter.UNIT_METRIC.
 */
public final class AmountChart extends BaseChart {
    private Dataset dataset;
    private ChartRenderer renderer;
    private boolean empty;
    private String dateFormat;

    @Override
    public final boolean hasData() {
        return (!empty);
    }

    @Override
    public final GraphicalView createView(Context c) {
        return CalendarTickIterator.createView(c, dataset, renderer, dateFormat);
    }

    /**
     * Builds one series per row of cursor. Each bottle counts in the day or week it started;
     * feedings that started before startDate belong to the previous period and are left out.
     * When no bottle falls in the range, empty is set and nothing else is assigned.
     */
    public final void buildChart(BabyTrackerDatabase database, Cursor cursor, Calendar startDate,
            Calendar endDate, int timeframe, int unitType, Resources res) {
        ArrayList<EventRow> eventRows = EventRow.fromCursor(cursor);

        for (int i = 0; i < eventRows.size(); i++) {
            EventRow row = eventRows.get(i);
            if (row.uuidLeast == 9223372036854775806L
                    && row.uuidMost == 9223372036854775806L) {
                // Drop the pseudo child whose ids are both Long.MAX_VALUE - 1.
                eventRows.remove(i);
                i--;
            }
        }

        // Bottles of all children; the child arguments are not used by the query.
        Cursor amountCursor = database.getAmountEventsInRange(startDate, endDate, 0L, 0L);

        String[] eventTitles = new String[eventRows.size()];
        for (int i = 0; i < eventRows.size(); i++) {
            eventTitles[i] = eventRows.get(i).type;
        }
        List<double[]> valuesList = new ArrayList<double[]>();
        List<Date[]> datesList = new ArrayList<Date[]>();
        Calendar timestamp = Calendar.getInstance();
        Calendar tempCal = Calendar.getInstance();
        @SuppressWarnings("unchecked")
        ArrayList<ValueBucket>[] buckets = new ArrayList[eventRows.size()];
        ValueBucket[] currentBucket = new ValueBucket[eventRows.size()];
        long[] firstEventStart = new long[eventRows.size()];
        long[] lastEventStart = new long[eventRows.size()];
        for (int i = 0; i < eventRows.size(); i++) {
            buckets[i] = new ArrayList<ValueBucket>();
            currentBucket[i] = new ValueBucket();
            currentBucket[i].startTime = -1;
            EventRow row = eventRows.get(i);
            firstEventStart[i] = database.getMinStart(row.uuidLeast, row.uuidMost,
                    2147483645L, 2147483641L);
            TimeEntry lastEvent = database.getLatestEvent(row.uuidLeast, row.uuidMost,
                    2147483645L, 2147483641L, false, "");
            if (lastEvent != null) {
                lastEventStart[i] = lastEvent.startTime;
            }
        }

        int daysStep = 1;
        if (timeframe == 2) {
            daysStep = 7;
        }

        empty = true;
        amountCursor.moveToFirst();
        for (int i = 0; i < amountCursor.getCount(); i++, amountCursor.moveToNext()) {
            long eventTime = amountCursor.getLong(0);
            long uuidLeast = amountCursor.getLong(2);
            long uuidMost = amountCursor.getLong(3);
            float amount = amountCursor.getFloat(4);

            // A bottle of no listed child (or when no child is listed) is not charted.
            int index = -1;
            for (int j = 0; j < eventRows.size(); j++) {
                if (uuidLeast == eventRows.get(j).uuidLeast
                        && uuidMost == eventRows.get(j).uuidMost) {
                    index = j;
                    break;
                }
            }
            if (index == -1 || eventTime < startDate.getTimeInMillis()) {
                continue;
            }
            empty = false;

            timestamp.setTimeInMillis(eventTime);
            long bucketStart;
            if (timeframe == 2) {
                bucketStart = DateUtils2.startOfWeekMillis(timestamp);
            } else {
                bucketStart = DateUtils2.startOfDayMillisOf(timestamp);
            }
            // Advance this child's bucket up to the bottle's day or week; the buckets passed on
            // the way are closed, so a day without bottles plots as zero.
            while (currentBucket[index].startTime < bucketStart) {
                if (currentBucket[index].startTime == -1) {
                    currentBucket[index].startTime = bucketStart;
                    // A first week that begins before the child's first bottle is averaged over
                    // the days from that bottle on.
                    if (timeframe == 2 && bucketStart < firstEventStart[index]) {
                        tempCal.setTimeInMillis(bucketStart);
                        tempCal.add(Calendar.DATE, daysStep);
                        currentBucket[index].days = Math.ceil((tempCal.getTimeInMillis()
                                - firstEventStart[index]) / (double) DateUtils2.DAY_MILLIS);
                    } else {
                        currentBucket[index].days = daysStep;
                    }
                } else {
                    tempCal.setTimeInMillis(currentBucket[index].startTime);
                    tempCal.add(Calendar.DATE, daysStep);
                    buckets[index].add(currentBucket[index]);
                    currentBucket[index] = new ValueBucket();
                    currentBucket[index].startTime = tempCal.getTimeInMillis();
                    // A week that ends after the child's latest bottle is averaged over the days
                    // up to that bottle.
                    tempCal.add(Calendar.DATE, daysStep);
                    if (timeframe == 2 && tempCal.getTimeInMillis() > lastEventStart[index]) {
                        currentBucket[index].days = Math.max(1.0,
                                Math.ceil((lastEventStart[index] - currentBucket[index].startTime)
                                        / (double) DateUtils2.DAY_MILLIS));
                    } else {
                        currentBucket[index].days = daysStep;
                    }
                }
            }
            if (unitType == UnitConverter.UNIT_METRIC) {
                amount = UnitConverter.ouncesToMl(amount);
            }
            currentBucket[index].value += amount;
        }
        amountCursor.close();
        if (empty) {
            return;
        }

        for (int i = 0; i < eventRows.size(); i++) {
            if (currentBucket[i].startTime != -1) {
                buckets[i].add(currentBucket[i]);
            }
        }

        int maxLength = -1;
        double maxValue = -1;
        for (int i = 0; i < eventRows.size(); i++) {
            int length = buckets[i].size();
            maxLength = Math.max(length, maxLength);

            Date[] dates = new Date[length];
            double[] values = new double[length];
            for (int j = 0; j < length; j++) {
                ValueBucket bucket = buckets[i].get(j);
                dates[j] = new Date(bucket.startTime);
                // The amount per day: 56 oz in a full week plot as 8.0.
                values[j] = bucket.value / bucket.days;
                maxValue = Math.max(maxValue, values[j]);
            }
            datesList.add(dates);
            valuesList.add(values);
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

        int[] colors = new int[eventRows.size()];
        int[] defaultColors = {
                Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW, Color.WHITE
        };
        for (int i = 0; i < colors.length; i++) {
            colors[i] = eventRows.get(i).units;
            if (colors[i] == 0) {
                colors[i] = defaultColors[i % defaultColors.length];
            }
        }
        PointShape pointShape = PointShape.POINT;
        if (maxLength == 1) {
            pointShape = PointShape.CIRCLE;
        }
        PointShape[] pointShapes = new PointShape[eventRows.size()];
        for (int i = 0; i < pointShapes.length; i++) {
            pointShapes[i] = pointShape;
        }
        renderer = buildRenderer(colors, pointShapes);

        String unit = (unitType == UnitConverter.UNIT_METRIC) ? "ml" : "oz";
        String chartTitle = res.getString(R.string.bottle_amount_per_day) + " (" + unit + ")";
        double xMin = startDate.getTimeInMillis();
        double xMax = endDate.getTimeInMillis() - DateUtils2.DAY_MILLIS;
        // The y axis runs from 0 to 120% of the highest amount.
        setChartSettings(renderer, chartTitle, xTitle, unit, xMin, xMax, 0, maxValue * 1.2);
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
