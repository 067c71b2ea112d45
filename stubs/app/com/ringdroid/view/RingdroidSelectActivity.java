// Stand-in for the ringtone cutter, outside code that no package registry serves: a plain screen
// with its title.
package com.ringdroid.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.melsatro.R;

public class RingdroidSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ringtone_cutter);
        TextView textView = new TextView(this);
        textView.setText(R.string.ringtone_cutter);
        setContentView(textView);
    }
}
