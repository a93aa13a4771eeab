// Stand-in for aiCharts' com.artfulbits.aiCharts.ChartView (a commercial library), which is not
// served. The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package com.artfulbits.aiCharts;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.Axis;

/**
 * The chart view: its chart areas.
 */
public class ChartView extends View {
    private final ArrayList<Axis> areas = new ArrayList<Axis>();

    public ChartView(Context context) {
        super(context);
    }

    // the chart areas
    public Collection<Axis> b() {
        return areas;
    }
}
