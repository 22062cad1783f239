/*
 * Robolectric tests of the export and import screen, opened from the list's menu. The round trip
 * exports two curves, deletes them, imports the file, and expects the same curves and points back,
 * apart from ids. A missing file must add nothing.
 */
package com.valrilor.myprogress;

import static com.valrilor.myprogress.ProgressTest.click;
import static com.valrilor.myprogress.ProgressTest.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpImpActivityTest {

    static ExpImpActivity openFromMenu() {
        Progress list = Robolectric.buildActivity(Progress.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.mnExpImpData);
        return Robolectric.buildActivity(ExpImpActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Every curve with its points, as selectAll joins them, without the ids. */
    static String allData() {
        SQLController sql = db();
        Cursor c = sql.selectAll();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < c.getCount(); i++, c.moveToNext()) {
            // Column 0 is skipped because imported curves get new ids.
            for (int j = 1; j < c.getColumnCount(); j++) s.append(c.getString(j)).append('|');
            s.append('\n');
        }
        sql.close();
        return s.toString();
    }

    @Test
    public void exportedCurvesComeBackOnImport() {
        SQLController sql = db();
        String run = sql.insertCurve("Run", "Period", "km", 2);
        String swim = sql.insertCurve("Swim", "Week", "laps", 0);
        sql.insertPoint(Integer.parseInt(run), "2026-01-05", "5");
        sql.insertPoint(Integer.parseInt(swim), "2026-02-01", "20");
        // Run's points are split by a Swim point, so import must regroup lines by their exported
        // curve id to rebuild two curves rather than three.
        sql.insertPoint(Integer.parseInt(run), "2026-01-07", "5.5");
        sql.close();
        String before = allData();

        ExpImpActivity activity = openFromMenu();
        View root = activity.getWindow().getDecorView();
        assertTrue(((TextView) activity.findViewById(R.id.tvFile)).getText().toString().endsWith("MyProgress.tsv"));
        click(root, R.id.btnExport);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("3 points written to "));
        sql = db();
        // Deleting the curves first means whatever matches afterwards was restored by the import.
        sql.deleteCurve(run);
        sql.deleteCurve(swim);
        sql.close();
        click(root, R.id.btnImport);
        assertEquals("2 curves and 3 points added", ShadowToast.getTextOfLatestToast());
        // Equal text means the same values in the same order as before export.
        assertEquals(before, allData());
    }

    @Test
    public void importWithNoFileAddsNothing() {
        ExpImpActivity activity = openFromMenu();
        click(activity.getWindow().getDecorView(), R.id.btnImport);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No file to import"));
        // With nothing exported first there is no file, so the early return leaves the curve table
        // empty.
        assertEquals(0, db().selectCurves().getCount());
    }
}
