/*
 * Robolectric tests of one curve's details screen, each starting from a curve that the @Before
 * method stores and opens through the list. They read the points table row by row and compare it
 * with the database. They cover adding, editing and deleting points, editing and deleting the
 * curve, leaving by Back or Up, and opening the chart. The helpers rely on the table layout: each
 * point takes two children of tbPoints, the first a TableRow holding X, Y and a delete checkbox.
 */
package com.valrilor.myprogress;

import static com.valrilor.myprogress.ProgressTest.click;
import static com.valrilor.myprogress.ProgressTest.db;
import static com.valrilor.myprogress.ProgressTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProgressDetailsActivityTest {

    String curveId;
    ProgressDetailsActivity activity;

    /** A curve "Run" (x Period, y km, priority 1) with three points, opened from the list as a user does. */
    @Before
    public void openCurve() {
        // This is the same inline AsyncTask executor as in ProgressTest, so any task the screens
        // start finishes before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SQLController sql = db();
        curveId = sql.insertCurve("Run", "Period", "km", 1);
        int id = Integer.parseInt(curveId);
        // The dates go in out of order so that the newest-first display is a real check.
        sql.insertPoint(id, "2026-01-05", "5");
        sql.insertPoint(id, "2026-03-01", "7");
        sql.insertPoint(id, "2026-02-10", "6");
        sql.close();
        Progress list = Robolectric.buildActivity(Progress.class).setup().get();
        ((TableLayout) list.findViewById(R.id.tbProgress)).getChildAt(0).performClick();
        activity = Robolectric.buildActivity(ProgressDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "X|Y" of each row in the table, top first. */
    String rows() {
        TableLayout tb = activity.findViewById(R.id.tbPoints);
        StringBuilder s = new StringBuilder();
        // Stepping by 2 skips the second child that each point adds after its TableRow.
        for (int i = 0; i < tb.getChildCount(); i += 2) {
            TableRow row = (TableRow) tb.getChildAt(i);
            s.append(((TextView) row.getChildAt(0)).getText()).append('|').append(((TextView) row.getChildAt(1)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    TableRow row(int i) {
        // Point i's row is child 2i, the same step that rows() uses.
        return (TableRow) ((TableLayout) activity.findViewById(R.id.tbPoints)).getChildAt(2 * i);
    }

    String pointsInDb() {
        SQLController sql = db();
        Cursor p = sql.selectPoints(curveId);
        StringBuilder s = new StringBuilder();
        // selectPoints columns are point id, XAxis and YAxis, newest first, and reading before the
        // first move works because the cursor is already on its first row.
        for (int i = 0; i < p.getCount(); i++, p.moveToNext()) s.append(p.getString(1)).append('|').append(p.getString(2)).append(' ');
        sql.close();
        return s.toString().trim();
    }

    @Test
    public void showsTheCurveAndItsPointsNewestFirst() {
        assertEquals("Run", shown(R.id.tv_Title));
        assertEquals("X: Period", shown(R.id.tv_Xtitle));
        assertEquals("Y: km", shown(R.id.tv_Ytitle));
        assertEquals("2026-03-01|7 2026-02-10|6 2026-01-05|5", rows());
    }

    @Test
    public void addsAPointWithAPickedDate() {
        click(activity.getWindow().getDecorView(), R.id.btnAdd);
        View pw = popup();
        // The popup's label is the curve's X title plus a colon.
        assertEquals("Period:", ((TextView) pw.findViewById(R.id.tvXaxis)).getText().toString());
        click(pw, R.id.etXaxis);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 3 counts from 0, so the picked date is 2026-04-09, which goes to the top as the
        // newest point.
        picker.updateDate(2026, 3, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-04-09", ((EditText) pw.findViewById(R.id.etXaxis)).getText().toString());
        ((EditText) pw.findViewById(R.id.etYaxis)).setText("9");
        click(pw, R.id.btnSave);
        assertEquals("2026-04-09|9 2026-03-01|7 2026-02-10|6 2026-01-05|5", rows());
        // The table and the database must agree after each save.
        assertEquals(rows(), pointsInDb());

        click(activity.getWindow().getDecorView(), R.id.btnAdd);
        ((EditText) popup().findViewById(R.id.etYaxis)).setText("1");
        click(popup(), R.id.btnCancel);
        // Cancel stores nothing: the count stays at the three points plus the one saved above.
        assertEquals(4, db().selectPoints(curveId).getCount());
    }

    @Test
    public void clickingARowEditsThatPoint() {
        // Row 1 is the middle point, 2026-02-10, since rows run newest first.
        row(1).performClick();
        View pw = popup();
        assertEquals("2026-02-10", ((EditText) pw.findViewById(R.id.etXaxis)).getText().toString());
        assertEquals("6", ((EditText) pw.findViewById(R.id.etYaxis)).getText().toString());
        ((EditText) pw.findViewById(R.id.etYaxis)).setText("6.5");
        click(pw, R.id.btnSave);
        // The edit changes Y in place and leaves the order alone.
        assertEquals("2026-03-01|7 2026-02-10|6.5 2026-01-05|5", pointsInDb());
        assertEquals(pointsInDb(), rows());
    }

    @Test
    public void editsANewlyAddedCurve() {
        Progress list = Robolectric.buildActivity(Progress.class).setup().get();
        // A curve added from the list opens straight on its details, and its X title stays at the
        // popup's default, Period.
        Intent opened = ProgressTest.addCurve(list, R.id.mnAdd, "Swim", R.id.rbUrgent);
        activity = Robolectric.buildActivity(ProgressDetailsActivity.class, opened).setup().get();
        shadowOf(activity).clickMenuItem(R.id.mnEdit);
        View pw = popup();
        assertEquals("Swim", ((EditText) pw.findViewById(R.id.etTitle)).getText().toString());
        assertTrue(((RadioButton) pw.findViewById(R.id.rbUrgent)).isChecked());
        ((EditText) pw.findViewById(R.id.etTitle)).setText("Swim 2");
        ((EditText) pw.findViewById(R.id.etYtitle)).setText("laps");
        ((RadioButton) pw.findViewById(R.id.rbMinor)).setChecked(true);
        click(pw, R.id.btnSave);

        assertEquals("Swim 2", shown(R.id.tv_Title));
        assertEquals("Y: laps", shown(R.id.tv_Ytitle));
        SQLController sql = db();
        Cursor c = sql.selectCurves();
        c.moveToLast();
        assertEquals(opened.getStringExtra(Progress.ID), c.getString(0));
        // The last row is the new curve because selectCurves runs in id order, and rbMinor is
        // stored as priority 1.
        assertEquals("Swim 2|Period|laps|1", c.getString(1) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5));
        sql.close();
    }

    @Test
    public void deletesTheCheckedPoints() {
        CheckBox all = activity.findViewById(R.id.cbDelAll);
        shadowOf(activity).clickMenuItem(R.id.mnDelPoints);
        assertEquals(View.VISIBLE, all.getVisibility());
        // Delete mode shows cbDelAll and each row's checkbox, which is child 2 of the TableRow.
        assertEquals(View.VISIBLE, row(0).getChildAt(2).getVisibility());
        all.setChecked(true);
        assertTrue(((CheckBox) row(2).getChildAt(2)).isChecked());
        // Unchecking cbDelAll must clear the row boxes, or row 1 would also be deleted below.
        all.setChecked(false);
        ((CheckBox) row(0).getChildAt(2)).setChecked(true);
        ((CheckBox) row(2).getChildAt(2)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.mnDelete);
        click(popup(), R.id.btnYes);
        // Rows 0 and 2 are the newest and oldest points, which leaves only the middle one.
        assertEquals("2026-02-10|6", pointsInDb());
        assertEquals(pointsInDb(), rows());
        assertEquals(View.GONE, all.getVisibility());
    }

    @Test
    public void yesWithNoneCheckedNoAndCancelLeaveDeleteModeDeletingNothing() {
        CheckBox all = activity.findViewById(R.id.cbDelAll);
        for (int leave : new int[] {R.id.btnYes, R.id.btnNo, R.id.mnCancel}) {
            shadowOf(activity).clickMenuItem(R.id.mnDelPoints);
            ((CheckBox) row(0).getChildAt(2)).setChecked(leave != R.id.btnYes);
            if (leave == R.id.mnCancel) {
                shadowOf(activity).clickMenuItem(leave);
            } else {
                shadowOf(activity).clickMenuItem(R.id.mnDelete);
                click(popup(), leave);
            }
            // Every way out hides the checkboxes and clears them for the next round.
            assertEquals(View.GONE, all.getVisibility());
            assertEquals(View.GONE, row(0).getChildAt(2).getVisibility());
            assertFalse(((CheckBox) row(0).getChildAt(2)).isChecked());
        }
        assertEquals(3, db().selectPoints(curveId).getCount());
    }

    @Test
    public void deletesTheCurveAndReturnsToTheList() {
        shadowOf(activity).clickMenuItem(R.id.mnDelProgress);
        click(popup(), R.id.btnYes);
        assertEquals(0, db().selectCurves().getCount());
        // After deleting the curve, the screen starts the list.
        assertEquals(Progress.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAndUpReturnToTheListAndATapClosesTheKeyboard() {
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(Progress.class.getName(), back.getComponent().getClassName());
        // Back here starts the list with FLAG_ACTIVITY_CLEAR_TASK, unlike on the list itself,
        // where Back finishes.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Up is handed to the system with the parent that the manifest declares.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(Progress.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());

        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        imm.showSoftInput(content, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        content.performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void showOpensTheChartForThisCurve() {
        click(activity.getWindow().getDecorView(), R.id.btnShow);
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), chart.getComponent().getClassName());
        // Id and Title are the extras that ChartActivity reads in onCreate.
        assertEquals(curveId, chart.getStringExtra("Id"));
        assertEquals("Run", chart.getStringExtra("Title"));
    }

    @Test
    public void pointRulesOrderUpdateAndDelete() {
        SQLController sql = db();
        Cursor p = sql.selectPoints(curveId);
        // Column 0 of selectPoints is the point id that updatePoint and deletePoint take.
        String newest = p.getString(0);
        p.moveToNext();
        String middle = p.getString(0);
        p.moveToNext();
        String oldest = p.getString(0);
        // Moving the oldest point to 2026-04-01 makes it the newest, so it jumps to the top.
        sql.updatePoint(oldest, "2026-04-01", "8");
        assertEquals("2026-04-01|8 2026-03-01|7 2026-02-10|6", pointsInDb());
        // deletePoint takes several ids joined by commas.
        sql.deletePoint(newest + "," + oldest);
        assertEquals("2026-02-10|6", pointsInDb());
        sql.deleteCurve(curveId);
        assertEquals(0, sql.selectCurves().getCount());
        // deleteCurve removes the curve but not its points, so the middle point is still found by
        // the old curve id.
        assertEquals(middle, sql.selectPoints(curveId).getString(0));
        sql.close();
    }
}
