/*
 * Hosts two tab pages in one container. Switching tabs shows one fragment and hides the other, so
 * neither is rebuilt and each keeps its state. Both are added only on a fresh start. After a
 * recreation the fragment manager restores them, and the listener finds them again by their tags.
 */
package com.calroren.voice.ui.main;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calroren.voice.ui.main.fragment.MineFragment;
import com.calroren.voice.ui.main.fragment.RecorderFragment;
import com.xsky.voice.R;

/** The launcher: the recorder page and the mine page on two tabs. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With saved state the fragments already exist, and adding them again would stack
        // duplicates in the container.
        if (savedInstanceState == null) {
            Fragment mine = new MineFragment();
            // commitNow makes both fragments present before the tab listener can look them up.
            fragmentManager.beginTransaction()
                    .add(R.id.main_container, new RecorderFragment(), "record")
                    .add(R.id.main_container, mine, "mine")
                    .hide(mine)
                    .commitNow();
        }
        RadioGroup tabs = findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener((group, checkedId) -> {
            Fragment record = fragmentManager.findFragmentByTag("record");
            Fragment mine = fragmentManager.findFragmentByTag("mine");
            // Any checked id other than the mine tab shows the recorder page.
            boolean showMine = checkedId == R.id.tab_mine;
            fragmentManager.beginTransaction()
                    .show(showMine ? mine : record)
                    .hide(showMine ? record : mine)
                    .commit();
        });
    }
}
