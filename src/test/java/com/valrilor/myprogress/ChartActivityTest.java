/*
 * Robolectric tests of the chart screen, reached as a user reaches it: the list, then the curve
 * details, then Show. They check four things: the date fields start at the oldest and newest
 * point, and the plotted series runs in date order. A picked range redraws only the points inside
 * it, keeping both ends. A curve without points opens on empty fields and an empty series.
 */
package com.valrilor.myprogress;

import static com.valrilor.myprogress.ProgressTest.click;
import static com.valrilor.myprogress.ProgressTest.db;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

    /** Opens the curve from the list, then its chart with the Intent that btnShow sends. */
    static ChartActivity openChart(String... points) {
        SQLController sql = db();
        int id = Integer.parseInt(sql.insertCurve("Run", "Period", "km", 0));
        // Arguments come in date, value pairs, and callers pass the dates out of order so the
        // tests can see the chart sort them.
        for (int i = 0; i < points.length; i += 2) sql.insertPoint(id, points[i], points[i + 1]);
        sql.close();
        Progress list = Robolectric.buildActivity(Progress.class).setup().get();
        ((TableLayout) list.findViewById(R.id.tbProgress)).getChildAt(0).performClick();
        ProgressDetailsActivity details = Robolectric.buildActivity(ProgressDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.btnShow).performClick();
        Intent show = shadowOf(details).getNextStartedActivity();
        return Robolectric.buildActivity(ChartActivity.class, show).setup().get();
    }

    /** "yyyy-MM-dd=Y" of each point in the chart's series, in its order. */
    static String plotted(ChartActivity chart) {
        GraphView graph = chart.findViewById(R.id.graph);
        // Exactly one series shows that BuildChart replaced the old line rather than adding to it.
        assertEquals(1, graph.getSeries().size());
        Series<?> series = graph.getSeries().get(0);
        StringBuilder s = new StringBuilder();
        for (Iterator<?> it = series.getValues(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY); it.hasNext(); ) {
            DataPointInterface p = (DataPointInterface) it.next();
            // X is milliseconds from java.sql.Date.valueOf, so turning it back into a
            // java.sql.Date prints the yyyy-MM-dd it came from. Y prints as a double, so 5 shows
            // as 5.0.
            s.append(new java.sql.Date((long) p.getX())).append('=').append(p.getY()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void opensWithAllPointsInDateOrder() {
        ChartActivity chart = openChart("2026-03-01", "7", "2026-01-05", "5", "2026-02-10", "6");
        assertEquals("Run", chart.getSupportActionBar().getTitle());
        assertEquals("2026-01-05", ChartActivity.etStartDate.getText().toString());
        assertEquals("2026-03-01", ChartActivity.etEndDate.getText().toString());
        assertEquals("2026-01-05=5.0 2026-02-10=6.0 2026-03-01=7.0", plotted(chart));
    }

    @Test
    public void redrawsOnlyThePickedRange() {
        ChartActivity chart = openChart("2026-03-01", "7", "2026-01-05", "5", "2026-02-10", "6", "2026-02-20", "4");
        View root = chart.getWindow().getDecorView();
        click(root, R.id.etStartDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 1 is February and the field shows 2026-02-10.
        picker.updateDate(2026, 1, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-02-10", ChartActivity.etStartDate.getText().toString());
        // BuildChart reads only the field text, so setting it directly has the same effect as
        // picking the end date.
        ChartActivity.etEndDate.setText("2026-02-20");
        click(root, R.id.btnShow);
        // Of the four points, 2026-01-05 and 2026-03-01 fall outside the range, and both bounds
        // are kept.
        assertEquals("2026-02-10=6.0 2026-02-20=4.0", plotted(chart));
    }

    @Test
    public void aCurveWithNoPointsOpensOnAnEmptyChart() {
        ChartActivity chart = openChart();
        assertEquals("", ChartActivity.etStartDate.getText().toString());
        assertEquals("", plotted(chart));
    }
}
