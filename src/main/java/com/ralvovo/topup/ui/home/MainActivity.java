/*
 * Puts the five tab labels in an array whose indexes match the tab numbers, gives each a click
 * handler, and opens tab 0 on creation. switchToTab recolours every label. It then either replaces
 * the container's fragment with a new instance or, for tabs without a screen, removes whatever
 * fragment is showing. A new fragment is created on every switch, so tab state is not kept between
 * visits.
 */
package com.ralvovo.topup.ui.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ralvovo.topup.R;
import com.ralvovo.topup.ui.home.fragments.HistoryFragment;
import com.ralvovo.topup.ui.home.fragments.HomeFragment;
import com.ralvovo.topup.ui.home.fragments.InboxFragment;

import unnamed.BaseActivity;

/**
 * Hosts the home screens behind a bottom bar of five tabs: 0 Home, 1 Inbox, 2 Scan, 3 History,
 * 4 Profile. Scan and Profile have no screen, so selecting them leaves the container empty.
 */
public class MainActivity extends BaseActivity {
    private TextView[] tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        tabs = new TextView[] {
                findViewById(R.id.tabHome),
                findViewById(R.id.tabInbox),
                findViewById(R.id.tabScan),
                findViewById(R.id.tabHistory),
                findViewById(R.id.tabProfile)
        };
        for (int i = 0; i < tabs.length; i++) {
            // A fresh copy on each iteration, because the lambda must capture an effectively final
            // value.
            int index = i;
            tabs[i].setOnClickListener(v -> switchToTab(index));
        }

        switchToTab(0);
    }

    public void switchToTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            // Every tab is recoloured on each call, so only the chosen one carries the primary
            // colour; an index outside 0..4 greys them all.
            tabs[i].setTextColor(getColor(i == index ? R.color.colorPrimary : R.color.text_gray));
        }

        Fragment fragment = null;
        if (index == 0) {
            fragment = new HomeFragment();
        } else if (index == 1) {
            fragment = new InboxFragment();
        } else if (index == 3) {
            fragment = new HistoryFragment();
        }

        FragmentManager fragmentManager = getFragmentManager();
        if (fragment != null) {
            fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        } else {
            // Runs queued commits first, so findFragmentById also sees a fragment that a replace
            // from a quick earlier tap has not yet added. Without this, that fragment could stay
            // on screen.
            fragmentManager.executePendingTransactions();
            Fragment current = fragmentManager.findFragmentById(R.id.fragmentContainer);
            if (current != null) {
                fragmentManager.beginTransaction().remove(current).commit();
            }
        }
    }
}
