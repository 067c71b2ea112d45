/*
 * Counts calls in a private preferences file and shows a rating dialog on every third one.
 * Choosing "rate" or "never" sets a done flag, and once that flag is set later calls return at
 * once without counting. Choosing "later" stores nothing, so the count keeps going and the dialog
 * comes back three calls later.
 */
package com.melsatro.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.R;

/**
 * Asks for a rating on every third call, until the user rates or refuses.
 */
public class RateHelper {

    private static final String PREFERENCE_NAME = "RatePreference";
    private static final int CALLS_BETWEEN_DIALOGS = 3;

    public static void showRateDialogIfNecessary(final Activity activity) {
        final SharedPreferences pref = activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Set by the rate and never buttons; once true, the count stops growing.
        if (pref.getBoolean("Done", false)) return;

        // Example: calls 1 and 2 only store the count; call 3 shows the dialog. If "later" is
        // chosen, calls 4 and 5 return and call 6 shows it again.
        int count = pref.getInt("Count", 0) + 1;
        pref.edit().putInt("Count", count).apply();
        if (count % CALLS_BETWEEN_DIALOGS != 0) return;

        new MaterialDialog.Builder(activity)
                .title(R.string.rate_title)
                .content(R.string.rate_content)
                .positiveText(R.string.rate)
                .neutralText(R.string.later)
                .negativeText(R.string.never)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The flag is saved before the store is opened, so the dialog is not shown
                        // again whatever the launch does.
                        pref.edit().putBoolean("Done", true).apply();
                        String packageName = activity.getPackageName();
                        try {
                            // Tries the store app's details page first; if no app can handle it,
                            // the same page opens on the web.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        pref.edit().putBoolean("Done", true).apply();
                    }
                })
                .show();
    }
}
