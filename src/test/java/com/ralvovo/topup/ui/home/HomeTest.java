/*
 * Checks MainActivity's dashboard after login: the greeting, account and masked balance, the timed
 * balance reveal and the promo slides. It also covers the wallet sheet with its BDT conversion,
 * and the tiles and tabs that open other screens or fragments. Each test calls home(), which logs
 * in, builds the activity and waits until the user's name is shown, so dashboard data has arrived
 * before any check. One test swaps in a failing backend to check that a rate answer arriving after
 * leaving home opens no dialog.
 */
package com.ralvovo.topup.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvovo.topup.AppTestSupport;
import com.ralvovo.topup.R;
import com.ralvovo.topup.ui.about.AboutUsActivity;
import com.ralvovo.topup.ui.banking.BankingActivity;
import com.ralvovo.topup.ui.bill.UtilityBillActivity;
import com.ralvovo.topup.ui.customer_care.CustomerCareActivity;
import com.ralvovo.topup.ui.group_chat.GroupChatActivity;
import com.ralvovo.topup.ui.home.fragments.HistoryFragment;
import com.ralvovo.topup.ui.loan.LoanActivity;
import com.ralvovo.topup.ui.mobileBanking.MobileBankingActivity;
import com.ralvovo.topup.ui.mywallet.MyWalletActivity;
import com.ralvovo.topup.ui.offers.DriveOfferActivity;
import com.ralvovo.topup.ui.offers.SpecialOffersActivity;
import com.ralvovo.topup.ui.recharge.RechargeActivity;
import com.ralvovo.topup.ui.remittance.RemittanceRequestActivity;
import com.ralvovo.topup.ui.review.ReviewActivity;
import com.ralvovo.topup.ui.tutorial.TutorialListActivity;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses Robolectric's native graphics so views get real text layout, which the getLineCount checks
 * rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTestSupport {
    private MainActivity home() {
        login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "Karim Ahmed".equals(text(activity, R.id.tvName)));
        return activity;
    }

    /**
     * Returns null while the view is absent, so the wait in home() can poll before the layout
     * exists.
     */
    private static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void dashboardShowsUserAndEyeRevealsBalanceFor3500ms() {
        MainActivity activity = home();

        // The expected greeting uses the same hour bands as the screen: 5-11 morning, 12-16
        // afternoon, 17-20 evening and otherwise night.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int greeting = hour >= 5 && hour <= 11 ? R.string.good_morning : hour >= 12 && hour <= 16 ? R.string.good_afternoon
                : hour >= 17 && hour <= 20 ? R.string.good_evening : R.string.good_night;
        assertEquals(activity.getString(greeting), text(activity, R.id.tvGreeting));
        assertEquals("1023 4567 8901", text(activity, R.id.tvAccount));
        assertEquals("AED", text(activity, R.id.tvCurrencySymbol));
        assertEquals("•••••••", text(activity, R.id.tvBalance));
        // Idling lets layout run so the line counts reflect measured text.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.tvGreeting, R.id.tvName, R.id.tabHome, R.id.tabInbox, R.id.tabScan, R.id.tabHistory, R.id.tabProfile}) {
            assertEquals(1, ((TextView) activity.findViewById(id)).getLineCount());
        }

        // The eye button reveals the balance for 3500 ms. It is still shown after 3400 ms and
        // masked again after 100 ms more.
        activity.findViewById(R.id.blcToggleBtn).performClick();
        assertEquals("1250.50", text(activity, R.id.tvBalance));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertEquals("1250.50", text(activity, R.id.tvBalance));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("•••••••", text(activity, R.id.tvBalance));

        ViewGroup slider = activity.findViewById(R.id.image_slider);
        // The slider's first child holds the container whose children are the individual slides.
        ViewGroup slides = (ViewGroup) ((ViewGroup) slider.getChildAt(0)).getChildAt(0);
        assertEquals(2, slides.getChildCount());
        // Images load asynchronously, and each slide's tag holds the URL it was loaded from.
        waitFor(() -> ((ImageView) slides.getChildAt(0)).getDrawable() != null
                && ((ImageView) slides.getChildAt(1)).getDrawable() != null);
        assertEquals(server.baseUrl() + "/images/promo_remit.png", slides.getChildAt(0).getTag());
        assertEquals(server.baseUrl() + "/images/promo_drive.png", slides.getChildAt(1).getTag());
    }

    @Test
    public void heroCardOpensWalletSheetWithBdtEquivalent() {
        MainActivity activity = home();
        activity.findViewById(R.id.heroCardLay).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Karim Ahmed", ((TextView) sheet.findViewById(R.id.tvSheetName)).getText().toString());
        assertEquals("1023 4567 8901", ((TextView) sheet.findViewById(R.id.tvSheetAccount)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((TextView) sheet.findViewById(R.id.tvSheetName)).getLineCount());
        assertEquals(1, ((TextView) sheet.findViewById(R.id.tvSheetAccount)).getLineCount());
        // The balance in the sheet uses grouping separators.
        assertEquals("AED 1,250.50", ((TextView) sheet.findViewById(R.id.tvSheetBalance)).getText().toString());
        assertEquals("Using company rate: AED 1.00 = BDT 33.25",
                ((TextView) sheet.findViewById(R.id.tvCompanyRate)).getText().toString());
        TextView bdt = sheet.findViewById(R.id.tvBdtEquivalent);
        // 1250.50 × 33.25 = 41,579.125, shown rounded as 41,579.13.
        assertEquals("BDT 41,579.13", bdt.getText().toString());
        // The caption is the first child of the same parent as the amount.
        assertEquals("Equivalent in BDT", ((TextView) ((ViewGroup) bdt.getParent()).getChildAt(0)).getText().toString());
    }

    @Test
    public void failedRateAnswerAfterLeavingHomeIsDropped() throws Exception {
        MainActivity activity = home();
        // From here the backend answers with a 500 error.
        replaceBackend(500, "{\"success\":false}");
        // The hero card starts a rate request. Switching to Profile at once leaves home before the
        // answer comes.
        activity.findViewById(R.id.heroCardLay).performClick();
        activity.findViewById(R.id.layProfile).performClick();
        activity.getFragmentManager().executePendingTransactions();
        // After switching to Profile the fragment container holds no fragment.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer));
        // Waits until the backend has answered the currency-list call. It then gives the response
        // 200 ms to reach the app and idles the main looper so any posted callback runs; no dialog
        // may appear.
        waitFor(() -> answered.contains("/api/currency-list"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tilesOpenTheirScreensAndHistoryProfileSwitchTabs() {
        MainActivity activity = home();
        // Pairs of tile id and the activity class its tap must start; Customer Care is reachable
        // from two tiles.
        Object[][] tiles = {
                {R.id.walletLay, MyWalletActivity.class}, {R.id.mBankingLay, MobileBankingActivity.class},
                {R.id.layBank, BankingActivity.class}, {R.id.layRecharge, RechargeActivity.class},
                {R.id.laySpecialOffer, SpecialOffersActivity.class}, {R.id.layDriveOffer, DriveOfferActivity.class},
                {R.id.layUtilityBill, UtilityBillActivity.class}, {R.id.layLoan, LoanActivity.class},
                {R.id.layRemittance, RemittanceRequestActivity.class}, {R.id.layCustomerCare, CustomerCareActivity.class},
                {R.id.supportLay, CustomerCareActivity.class}, {R.id.layGroupChat, GroupChatActivity.class},
                {R.id.layTutorial, TutorialListActivity.class}, {R.id.layReview, ReviewActivity.class},
                {R.id.layAbout, AboutUsActivity.class}};
        for (Object[] tile : tiles) {
            activity.findViewById((int) tile[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked on
            // its own. resolveActivity confirms the target is declared in the manifest.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
            assertNotNull(((Class<?>) tile[1]).getName(), app.getPackageManager().resolveActivity(started, 0));
        }

        // The History tile switches tabs instead of starting an activity, and highlights the
        // History tab.
        activity.findViewById(R.id.layHistory).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HistoryFragment);
        assertEquals(activity.getColor(R.color.colorPrimary), ((TextView) activity.findViewById(R.id.tabHistory)).getCurrentTextColor());

        // Returns to the home tab first, because the Profile tile is on the home screen.
        activity.switchToTab(0);
        activity.getFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.layProfile).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer));
        assertEquals(activity.getColor(R.color.colorPrimary), ((TextView) activity.findViewById(R.id.tabProfile)).getCurrentTextColor());
    }
}
