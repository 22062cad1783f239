package com.valrilor.myprogress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that ProgressDetailsActivity.startAlarm sets and opens that curve again,
 * with the extras the alarm carries.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent details = new Intent(context, ProgressDetailsActivity.class);
        details.putExtras(intent);
        details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(details);
    }
}
