/*
 * Shows the About screen with an up arrow, fills in the installed version name and opens
 * ThankYouActivity from its button.
 */
package com.melsatro.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.abstract_class.BaseActivity;

/**
 * The app's name and version, and the way to the translators' thanks.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.about);
        setSupportActionBar(toolbar);
        // Not null here, because the toolbar was just set as the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Looks up this app's own package; if that fails, the stack trace is printed and the
        // version text keeps its layout value.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.textVersion)).setText(getString(R.string.version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.btnThankYou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new ThankYouActivity on top of this one.
                startActivity(new Intent(AboutActivity.this, ThankYouActivity.class));
            }
        });
    }
}
