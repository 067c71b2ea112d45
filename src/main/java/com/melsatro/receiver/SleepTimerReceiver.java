/*
 * Handles the sleep-timer broadcast by clearing the saved timer to 0 and sending ACTION_STOP to
 * MusicService.
 */
package com.melsatro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsatro.preferences.Preferences;
import com.melsatro.service.MusicService;

import static com.melsatro.Constant.ACTION_STOP;

public class SleepTimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Preferences.getInstance().storeSleepTimer(context, 0L);

        Intent i = new Intent(context, MusicService.class);

        i.setAction(ACTION_STOP);

        // startService either delivers the intent to the running service or starts it.
        context.startService(i);
    }
}
