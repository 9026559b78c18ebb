/*
 * Runs the drive-offer purchase on DriveOfferActivity: pick an operator and a package, enter an
 * 11-digit number, review the BDT price and AED deduction, then confirm with a PIN or a biometric
 * prompt. open() sets the session currency and biometric availability before the activity starts,
 * then waits for offers and a conversion rate. toReview() moves from the number page to the review
 * page. The backend's dashboard balance, read by balance(), shows whether a purchase was charged.
 * Views are found by walking the tree for a TextView id and text, then climbing to the nearest
 * ancestor with a click listener.
 */
package com.ralvovo.topup.ui.offers;

import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvovo.topup.AppTestSupport;
import com.ralvovo.topup.R;
import com.ralvovo.topup.ui.dialogs.GlobalPinDialog;
import com.ralvovo.topup.ui.dialogs.SuccessDialog;
import com.ralvovo.topup.ui.home.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriveOfferTest extends AppTestSupport {
    /**
     * Title of the Grameenphone package each test buys.
     */
    private static final String PACKAGE = "GP 2GB + 100 Min 7 Days";

    @Test
    public void buysGrameenphonePackageWithPin() throws Exception {
        DriveOfferActivity a = open(false);

        View gpChip = clickable(withText(a.findViewById(R.id.rvOperator), R.id.tvOperatorName, "Grameenphone"));
        // Grameenphone is selected on opening, so its chip uses the selected background and only
        // its two offers are listed.
        assertEquals(R.drawable.bg_method_selected, shadowOf(gpChip.getBackground()).getCreatedFromResId());
        List<TextView> titles = withId(a.findViewById(R.id.ivSpecialOffers), R.id.tvOfferTitle);
        assertEquals(2, titles.size());
        for (TextView t : titles) assertTrue(t.getText().toString().startsWith("GP "));
        // The description sits beside the title in the same parent and must list the regular
        // price, the saving and the price to pay (120 - 20 = 100).
        String desc = ((TextView) ((View) withText(a.findViewById(R.id.ivSpecialOffers), R.id.tvOfferTitle, PACKAGE)
                .getParent()).findViewById(R.id.tvOfferDescription)).getText().toString();
        assertTrue(desc, desc.contains("Regular: 120") && desc.contains("Save: 20") && desc.contains("Pay: 100"));

        // Switching to Robi reloads the offers; Grameenphone is then chosen again so its package
        // can be bought.
        clickable(withText(a.findViewById(R.id.rvOperator), R.id.tvOperatorName, "Robi")).performClick();
        waitFor(() -> withId(a.findViewById(R.id.ivSpecialOffers), R.id.tvOfferTitle).stream()
                .allMatch(t -> t.getText().toString().startsWith("Robi ")));
        assertEquals(2, withId(a.findViewById(R.id.ivSpecialOffers), R.id.tvOfferTitle).size());
        clickable(withText(a.findViewById(R.id.rvOperator), R.id.tvOperatorName, "Grameenphone")).performClick();
        waitFor(() -> !withId(a.findViewById(R.id.ivSpecialOffers), R.id.tvOfferTitle).isEmpty()
                && withId(a.findViewById(R.id.ivSpecialOffers), R.id.tvOfferTitle).get(0).getText().toString().startsWith("GP "));

        clickable(withText(a.findViewById(R.id.ivSpecialOffers), R.id.tvOfferTitle, PACKAGE)).performClick();
        assertEquals(1, page(a));
        ((EditText) a.findViewById(R.id.etWalletNumber)).setText("123");
        // Next with only three digits fails the 11-digit check: a toast appears and the page stays
        // at 1.
        a.findViewById(R.id.nextBtn).performClick();
        assertEquals("Enter a valid 11-digit number", ShadowToast.getTextOfLatestToast());
        assertEquals(1, page(a));

        toReview(a);
        assertTrue(text(a, R.id.tvOperatorNameReview).contains(PACKAGE));
        assertEquals("01712345678", text(a, R.id.tvHolderNumberReview));
        // 100 BDT at 33.25 BDT per AED is 3.0075, shown as AED 3.01.
        assertEquals("100.00 BDT", text(a, R.id.tvAmountReview));
        assertEquals("AED 3.01", text(a, R.id.tvDeductedBalanceReview));

        a.findViewById(R.id.nextBtn).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin instanceof GlobalPinDialog);
        // Content width is read before the dialog is laid out; after idling, the PIN dialog's
        // window must span that full width.
        int screenWidth = a.findViewById(android.R.id.content).getWidth();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screenWidth, pin.getWindow().getDecorView().getWidth());
        ((EditText) pin.findViewById(R.id.etPin)).setText("123456");
        pin.findViewById(R.id.btnConfirmPin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        Dialog receipt = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screenWidth, receipt.getWindow().getDecorView().getWidth());
        assertEquals("AED 3.01", ((TextView) receipt.findViewById(R.id.tvSuccessDeducted)).getText().toString());
        // The starting 1250.50 minus the 3.01 charged leaves 1247.49 on the server.
        assertEquals(1247.49, balance(), 0.001);

        // Done on the receipt finishes the activity.
        receipt.findViewById(R.id.btnDone).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPinShowsServerMessageAndBackAndCloseLeaveReview() throws Exception {
        DriveOfferActivity a = open(false);
        clickable(withText(a.findViewById(R.id.ivSpecialOffers), R.id.tvOfferTitle, PACKAGE)).performClick();
        toReview(a);

        a.findViewById(R.id.nextBtn).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.etPin)).setText("000000");
        // The server rejects this PIN and its message shows as a toast. No receipt opens, the
        // balance stays 1250.50 and review stays on page 2.
        pin.findViewById(R.id.btnConfirmPin).performClick();
        waitFor(() -> "Invalid PIN".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        assertEquals(1250.50, balance(), 0.001);
        assertEquals(2, page(a));

        // Back from review returns to the number page; only Close finishes the activity.
        a.findViewById(R.id.btnBack).performClick();
        assertEquals(1, page(a));
        assertEquals("Enter Number", text(a, R.id.tvStepTitle));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btnClose).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void biometricSuccessSubmitsSavedPin() throws Exception {
        DriveOfferActivity a = open(true);
        clickable(withText(a.findViewById(R.id.ivSpecialOffers), R.id.tvOfferTitle, PACKAGE)).performClick();
        toReview(a);

        // With biometrics available, Next shows a biometric prompt instead of the PIN dialog.
        a.findViewById(R.id.nextBtn).performClick();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(ShadowDialog.getLatestDialog() instanceof GlobalPinDialog);
        // A successful authentication completes the purchase without a PIN being typed.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        assertEquals(1247.49, balance(), 0.001);
    }

    /**
     * Sets biometric availability before login and before the activity starts. Building
     * MainActivity is what stores the user's currency, which the AED conversion needs. The wait
     * also requires offers on screen and a positive rate.
     */
    private DriveOfferActivity open(boolean biometrics) {
        ShadowBiometricManager shadow = Shadow.extract(app.getSystemService(BiometricManager.class));
        shadow.setCanAuthenticate(biometrics);
        login();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "AED".equals(new ApiSession(app).getCurrency()));
        DriveOfferActivity a = Robolectric.buildActivity(DriveOfferActivity.class).setup().get();
        waitFor(() -> !withId(a.findViewById(R.id.ivSpecialOffers), R.id.tvOfferTitle).isEmpty()
                && DriveOfferActivity.getUserCurrencyToBdtRate(a) > 0);
        return a;
    }

    /**
     * Enters a valid number and moves from page 1 to review page 2.
     */
    private static void toReview(DriveOfferActivity a) {
        ((EditText) a.findViewById(R.id.etWalletNumber)).setText("01712345678");
        a.findViewById(R.id.nextBtn).performClick();
        assertEquals(2, page(a));
    }

    private static int page(DriveOfferActivity a) {
        return ((ViewFlipper) a.findViewById(R.id.stepFlipper)).getDisplayedChild();
    }

    private static String text(DriveOfferActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Collects depth-first every view with this id, cast to TextView, so only TextView ids should
     * be passed.
     */
    private static List<TextView> withId(View root, int id) {
        List<TextView> out = new ArrayList<>();
        if (root.getId() == id) out.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(withId(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /**
     * Returns the first match whose text equals the given text exactly, or fails the test.
     */
    private static View withText(View root, int id, String text) {
        for (TextView t : withId(root, id)) if (t.getText().toString().equals(text)) return t;
        throw new AssertionError("no view shows " + text);
    }

    /**
     * Climbs from a text view to the first ancestor with a click listener, such as the card or
     * chip containing it.
     */
    private static View clickable(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /**
     * Reads the user's balance from the dashboard endpoint with the session token.
     */
    private double balance() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/dashboard").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + new ApiSession(app).getAuthToken());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("info").getDouble("balance");
        }
    }
}
