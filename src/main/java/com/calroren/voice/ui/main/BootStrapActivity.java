/*
 * Shows the tutorial layout and nothing else. Leaving it relies on the default back handling,
 * which finishes the activity.
 */
package com.calroren.voice.ui.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.xsky.voice.R;

/** The tutorial page; back closes it. */
public class BootStrapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot_strap);
    }
}
