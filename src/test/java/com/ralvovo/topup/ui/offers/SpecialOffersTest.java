/*
 * Robolectric tests of the special-offers screen opened from the home tile. Every test starts with
 * openOffers, which logs in, clicks the tile, builds SpecialOffersActivity from the recorded
 * intent and waits for three titles. Tests read visible row texts through texts and reload with
 * pull's synthetic drag. Between pulls they give the backend a new reply or stop it, covering a
 * normal reload, an empty list, a malformed entry and a failed request.
 */
package com.ralvovo.topup.ui.offers;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralvovo.topup.AppTestSupport;
import com.ralvovo.topup.R;
import com.ralvovo.topup.ui.home.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpecialOffersTest extends AppTestSupport {
    /**
     * Expected titles in display order; reused after each reload to show the list came back or was
     * kept unchanged.
     */
    private static final List<String> TITLES =
            Arrays.asList("Zero fee remittance", "5% bonus on recharge", "Pay bills, win cashback");

    private SpecialOffersActivity openOffers() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.laySpecialOffer).performClick();
        // Robolectric only records the started intent, so the test builds the offers activity from
        // it by hand.
        Intent started = shadowOf(main).getNextStartedActivity();
        SpecialOffersActivity activity = Robolectric.buildActivity(SpecialOffersActivity.class, started).setup().get();
        // Offers load asynchronously; waiting for three visible titles keeps tests from reading a
        // half-filled list.
        waitFor(() -> texts(activity, R.id.tvOfferTitle).size() == 3);
        return activity;
    }

    private static List<String> texts(SpecialOffersActivity activity, int id) {
        List<String> out = new ArrayList<>();
        // Searches only under the offers list and skips views that are not visible; each match is
        // cast to TextView, so the id must name text views.
        for (View v : views(activity.findViewById(R.id.ivSpecialOffers), id)) {
            if (v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /**
     * Fakes a pull: DOWN at y=10, five MOVEs 40dp apart, then UP at the last point. That is 200dp
     * in all, past the layout's touch slop and trigger distance, so a refresh starts.
     */
    private static void pull(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float step = 40 * layout.getResources().getDisplayMetrics().density;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * step, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 10 + 5 * step, 0));
    }

    @Test
    public void homeTileListsOffersAndPullReloads() {
        SpecialOffersActivity activity = openOffers();
        assertEquals(TITLES, texts(activity, R.id.tvOfferTitle));
        assertEquals("Send money to any bank in Bangladesh with no service fee this month.",
                texts(activity, R.id.tvOfferDescription).get(0));
        assertEquals(Arrays.asList("Valid until: 31 Jan 2027", "Valid until: 31 Jan 2027", "Valid until: 31 Jan 2027"),
                texts(activity, R.id.tvOfferValidity));
        assertEquals(Arrays.asList("Remittance", "Recharge", "Bill Pay"), texts(activity, R.id.chipOfferTag));
        // The image view's tag holds its URL, built from the test server's base URL.
        assertEquals(server.baseUrl() + "/images/offer_remit.png",
                views(activity.findViewById(R.id.ivSpecialOffers), R.id.ivOfferImage).get(0).getTag());
        waitFor(() -> imagesLoaded(activity.findViewById(R.id.ivSpecialOffers), R.id.ivOfferImage));
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmptyOffers).getVisibility());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // Held across the reload; assertNotSame later shows the rows were rebuilt, not just left
        // in place.
        View firstRow = views(activity.findViewById(R.id.ivSpecialOffers), R.id.tvOfferTitle).get(0);
        pull(swipe);
        // Refreshing is already true right after release, before the reload finishes.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(TITLES, texts(activity, R.id.tvOfferTitle));
        assertNotSame(firstRow, views(activity.findViewById(R.id.ivSpecialOffers), R.id.tvOfferTitle).get(0));
    }

    @Test
    public void refreshWithNoOffersShowsEmptyText() throws Exception {
        SpecialOffersActivity activity = openOffers();
        // An empty data array must swap the list for the empty-state text.
        replaceBackend(200, "{\"success\":true,\"data\":[]}");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertTrue(texts(activity, R.id.tvOfferTitle).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyOffers).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivSpecialOffers).getVisibility());
    }

    @Test
    public void refreshWithBadEntryOrServerDownKeepsList() throws Exception {
        SpecialOffersActivity activity = openOffers();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // A data entry that is a bare number, not an offer; the old list must stay and no empty
        // text may appear.
        replaceBackend(200, "{\"success\":true,\"data\":[1]}");
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(TITLES, texts(activity, R.id.tvOfferTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmptyOffers).getVisibility());

        // Stopping the replacement backend makes the next load fail, which must show a toast and
        // keep the list.
        replacement.stop(0);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("Failed to load offers", ShadowToast.getTextOfLatestToast());
        assertEquals(TITLES, texts(activity, R.id.tvOfferTitle));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivSpecialOffers).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmptyOffers).getVisibility());
        assertFalse(swipe.isRefreshing());
    }
}
