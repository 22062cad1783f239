/*
 * Robolectric tests of the list screen, plus static helpers that the other test classes import.
 * The helpers open the database on the test application, fetch the most recent popup window's
 * content, tap a view and then drain the main looper, and walk the add popup as a user would.
 * Because click drains the looper and the inline executor is set before each test, work started by
 * a tap has finished when click returns.
 */
package com.valrilor.myprogress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    /** Runs AsyncTasks at once; the next idle() of the main looper runs their onPostExecute. */
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static SQLController db() {
        // open() returns the controller itself, so the result is ready for queries.
        return new SQLController(RuntimeEnvironment.getApplication()).open();
    }

    static View popup() {
        // This returns the latest popup window, so after a second popup opens, calls return that
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, such as a dialog result or an
        // AsyncTask's onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a curve through the list screen's popup, as a user does, and returns the Intent it starts. */
    static Intent addCurve(Progress activity, int menuItem, String title, int radio) {
        shadowOf(activity).clickMenuItem(menuItem);
        View pw = popup();
        ((EditText) pw.findViewById(R.id.etTitle)).setText(title);
        ((EditText) pw.findViewById(R.id.etYtitle)).setText("km");
        click(pw, radio);
        click(pw, R.id.btnSave);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsEveryCurveWithPriorityMarksAndCaptions() {
        SQLController sql = db();
        sql.insertCurve("Run", "Period", "km", 2);
        sql.insertCurve("Swim", "Week", "laps", 0);
        sql.close();
        Progress activity = Robolectric.buildActivity(Progress.class).setup().get();
        TableLayout tb = activity.findViewById(R.id.tbProgress);
        // Each curve adds two children to tbProgress, its TableRow first, so two curves give four.
        assertEquals(4, tb.getChildCount());
        // The caption is the title, a space and the priority marks, then the axis titles on a
        // second line. Priority 2 shows two marks and priority 0 shows none, which leaves only the
        // space.
        assertEquals("Run !!\nx: Period y: km", ((TextView) ((TableRow) tb.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("Swim \nx: Week y: laps", ((TextView) ((TableRow) tb.getChildAt(2)).getChildAt(0)).getText().toString());
    }

    @Test
    public void savingTheAddPopupStoresTheCurveAndOpensIt() {
        ActivityController<Progress> controller = Robolectric.buildActivity(Progress.class).setup();
        Progress activity = controller.get();
        Intent intent = addCurve(activity, R.id.mnAdd, "Run", R.id.rbMajor);

        SQLController sql = db();
        Cursor c = sql.selectCurves();
        assertEquals(1, c.getCount());
        // rbMajor is stored as priority 2, and a curve added from the popup gets GraphId 1 and the
        // default X title Period.
        assertEquals("Run|1|Period|km|2", c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5));
        assertEquals(ProgressDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(c.getString(0), intent.getStringExtra(Progress.ID));
        assertEquals("Run", intent.getStringExtra(Progress.TITLE));
        assertEquals("Period", intent.getStringExtra(Progress.XTITLE));
        assertEquals("km", intent.getStringExtra(Progress.YTITLE));
        // Every extra is a string, including the priority and GraphId.
        assertEquals("2", intent.getStringExtra(Progress.PRIORITY));
        assertEquals("1", intent.getStringExtra(Progress.GRAPH_ID));
        sql.close();

        // Coming back to the list shows the new curve.
        controller.pause().stop().restart().start().resume();
        assertEquals(2, ((TableLayout) activity.findViewById(R.id.tbProgress)).getChildCount());
    }

    @Test
    public void cancelStoresNothingAndTheNextPopupStartsAtNoPriority() {
        Progress activity = Robolectric.buildActivity(Progress.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.mnAddBar);
        View pw = popup();
        // mnAddBar opens the same add popup, with Period already in the X title.
        assertEquals("Period", ((EditText) pw.findViewById(R.id.etXtitle)).getText().toString());
        click(pw, R.id.rbUrgent);
        click(pw, R.id.btnCancel);
        SQLController sql = db();
        assertEquals(0, sql.selectCurves().getCount());

        shadowOf(activity).clickMenuItem(R.id.mnAdd);
        // Cancel does not carry the choice over: the next popup starts on rbWithout, which is
        // stored as priority 0.
        assertTrue(((RadioButton) popup().findViewById(R.id.rbWithout)).isChecked());
        // Saving with an empty title still stores a curve.
        click(popup(), R.id.btnSave);
        Cursor c = sql.selectCurves();
        assertEquals(1, c.getCount());
        assertEquals("0", c.getString(5));
        sql.close();
    }

    @Test
    public void clickingARowOpensThatCurve() {
        SQLController sql = db();
        sql.insertCurve("Run", "Period", "km", 1);
        String id = sql.insertCurve("Swim", "Week", "laps", 3);
        sql.close();
        Progress activity = Robolectric.buildActivity(Progress.class).setup().get();
        ((TableLayout) activity.findViewById(R.id.tbProgress)).getChildAt(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra(Progress.ID));
        assertEquals("Swim", intent.getStringExtra(Progress.TITLE));
        assertEquals("Week", intent.getStringExtra(Progress.XTITLE));
        assertEquals("laps", intent.getStringExtra(Progress.YTITLE));
        assertEquals("3", intent.getStringExtra(Progress.PRIORITY));
    }

    @Test
    public void menuOpensExportImportAndHelpAndBackFinishes() {
        Progress activity = Robolectric.buildActivity(Progress.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.mnExpImpData);
        assertEquals(ExpImpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.mnHelp);
        Intent help = shadowOf(activity).getNextStartedActivity();
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertTrue(((TextView) helpActivity.findViewById(R.id.tvHelp)).getText().toString().contains("Add a curve"));
        assertEquals("Help", helpActivity.getSupportActionBar().getTitle());

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back on the list finishes it, while Back on the details screen starts the list again.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void curvesKeepRisingIdsInOrderEvenAfterADelete() {
        SQLController sql = db();
        String first = sql.insertCurve("A", "x", "y", 0);
        String second = sql.insertCurve("B", "x", "y", 0);
        // Ids rise by one per insert.
        assertEquals(Long.parseLong(first) + 1, Long.parseLong(second));
        sql.deleteCurve(second);
        String third = sql.insertCurve("C", "x", "y", 0);
        // A deleted id is not handed out again, and the next one is still higher.
        assertTrue(Long.parseLong(third) > Long.parseLong(second));
        Cursor c = sql.selectCurves();
        assertEquals(2, c.getCount());
        assertEquals("A", c.getString(1));
        c.moveToNext();
        // selectCurves returns curves in id order, so A comes before C.
        assertEquals("C", c.getString(1));
        sql.close();
    }
}
