/*
 * Sends the alarm broadcast straight to OnAlarmReceiver and checks that it starts the curve
 * details screen with the alarm's extras unchanged.
 */
package com.valrilor.myprogress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnAlarmReceiverTest {

    @Test
    public void theAlarmOpensItsCurve() {
        Application app = RuntimeEnvironment.getApplication();
        Intent alarm = new Intent(app, OnAlarmReceiver.class);
        alarm.putExtra("Id", "4");
        alarm.putExtra("Title", "Run");
        alarm.putExtra("Prioriry", "2");
        app.sendBroadcast(alarm);
        // Broadcasts reach the receiver through the main looper, so the looper must run before any
        // activity has started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ProgressDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // A receiver's context is not an Activity, so the start needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("4", opened.getStringExtra("Id"));
        assertEquals("Run", opened.getStringExtra("Title"));
        assertEquals("2", opened.getStringExtra("Prioriry"));
    }
}
