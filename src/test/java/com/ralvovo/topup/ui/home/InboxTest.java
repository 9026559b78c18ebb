/*
 * Checks the Inbox tab: after login it must list the user's notifications. With the backend
 * stopped it must show a toast, stay open, list nothing and still allow switching back to Home.
 * texts() collects every TextView text in a subtree depth-first, so each notification contributes
 * its title, body and time in that order.
 */
package com.ralvovo.topup.ui.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvovo.topup.AppTestSupport;
import com.ralvovo.topup.R;
import com.ralvovo.topup.ui.home.fragments.HomeFragment;
import com.ralvovo.topup.ui.home.fragments.InboxFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InboxTest extends AppTestSupport {
    /**
     * Appends to the given list and returns it, so the call fits inside a wait condition.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void inboxTabListsUsersNotifications() {
        login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tabInbox).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof InboxFragment);
        View list = activity.findViewById(R.id.notificationRecycle);
        // Notifications arrive asynchronously; the wait ends once the last expected title is
        // listed.
        waitFor(() -> texts(list, new ArrayList<>()).contains("Drive offers are here"));

        List<String> shown = texts(list, new ArrayList<>());
        // Three notifications, each as title, message and timestamp, in ascending time order.
        assertEquals(List.of(
                "Welcome to Ralvovo TopUp", "Send money home and recharge any Bangladeshi number in seconds.", "2026-07-20 09:00:00",
                "Balance added", "AED 1250.50 has been added to your wallet.", "2026-07-28 10:15:00",
                "Drive offers are here", "Buy Grameenphone, Robi, Banglalink and Airtel packages for your family.", "2026-07-29 18:30:00"),
                shown);
    }

    @Test
    public void serverDownShowsToastAndAppGoesOn() {
        login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stopping the server before the tab opens makes the notification request fail.
        server.stop();
        activity.findViewById(R.id.tabInbox).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The exact toast text the inbox shows when loading fails.
        assertEquals("\u09a8\u09cb\u099f\u09bf\u09ab\u09bf\u0995\u09c7\u09b6\u09a8 \u09b2\u09cb\u09a1 \u0995\u09b0\u09be \u09af\u09be\u09df\u09a8\u09bf", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(texts(activity.findViewById(R.id.notificationRecycle), new ArrayList<>()).isEmpty());

        // Home must still open after the failure.
        activity.findViewById(R.id.tabHome).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HomeFragment);
    }
}
