/*
 * Chooses which dialog to show from the stored fire time. A time still in the future means a timer
 * is pending, so the dialog shows that time in the device's time format and offers to turn it off.
 * Otherwise a list of durations sets a new wakeup alarm. Preferences holds the fire time so the
 * next opening can tell a timer is pending, and the 0 stored on turn-off sends the next opening to
 * the list.
 */
package com.melsatro.dialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.R;
import com.melsatro.preferences.Preferences;
import com.melsatro.receiver.SleepTimerReceiver;

import java.util.Date;

/**
 * Sets an alarm that fires SleepTimerReceiver after the chosen minutes, or turns off the one that
 * is set.
 */
public class SleepTimerDialog {

    public void showSleepTimerDialog(final Activity activity) {
        final AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long time = Preferences.getInstance().loadSleepTimer(activity);

        if (time > System.currentTimeMillis()) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.sleep_timer)
                    .content(activity.getString(R.string.sleep_timer_set, DateFormat.getTimeFormat(activity).format(new Date(time))))
                    .positiveText(R.string.turn_off)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            alarmManager.cancel(getAlarmIntent(activity));
                            Preferences.getInstance().storeSleepTimer(activity, 0L);
                        }
                    })
                    .show();
            // The negative button has no callback, so cancelling leaves the timer as it is.
            return;
        }

        // Read in the same order as sleep_timer_options, so the tapped row's position picks its
        // minute count.
        final int[] minutes = activity.getResources().getIntArray(R.array.sleep_timer_minutes);
        new MaterialDialog.Builder(activity)
                .title(R.string.sleep_timer)
                .items(R.array.sleep_timer_options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Converts minutes to milliseconds. Example: 30 minutes gives now plus
                        // 1,800,000 ms.
                        long fireTime = System.currentTimeMillis() + minutes[position] * 60000L;
                        alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, getAlarmIntent(activity));
                        Preferences.getInstance().storeSleepTimer(activity, fireTime);
                    }
                })
                .show();
    }

    /**
     * Built with the same request code, target and flags each time, so the PendingIntent used to
     * cancel matches the one used to set the alarm.
     */
    private PendingIntent getAlarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, SleepTimerReceiver.class), 0);
    }
}
