/*
 * Drives the utility-bill flow end to end against the test backend. Setup logs in, loads the
 * user's currency through the home screen, then picks Electricity and DESCO Prepaid, so each test
 * starts on the dynamic form page. The tests fill the six generated fields through their pickers,
 * enter an amount, step through the ViewFlipper pages with Next and confirm with a PIN. They then
 * read /api/history directly to check what the server recorded. Helpers find views by walking the
 * view tree, and texts() flattens a subtree into pipe-separated text that both assertions and card
 * lookup use.
 */
package com.ralvovo.topup.ui.bill;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvovo.topup.AppTestSupport;
import com.ralvovo.topup.R;
import com.ralvovo.topup.ui.dialogs.GlobalPinDialog;
import com.ralvovo.topup.ui.home.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ApiSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UtilityBillTest extends AppTestSupport {
    private UtilityBillActivity activity;

    @Before
    public void openDescoForm() {
        login();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // Building the home screen is what makes the session pick up the user's currency. The flow
        // converts BDT to AED, so the test waits until the stored currency is AED before opening
        // the bill screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "AED".equals(new ApiSession(app).getCurrency()));

        activity = Robolectric.buildActivity(UtilityBillActivity.class).setup().get();
        RecyclerView categories = activity.findViewById(R.id.rvCategories);
        // Categories arrive asynchronously, so the click waits until all four are listed. Page 0
        // is the category list, page 1 the billers and page 2 the form.
        waitFor(() -> categories.getAdapter().getItemCount() == 4);
        clickItem(categories, R.id.cardCategory, "Electricity");
        assertEquals(1, page());
        RecyclerView billers = activity.findViewById(R.id.rvBillers);
        waitFor(() -> billers.getAdapter().getItemCount() == 2);
        clickItem(billers, R.id.cardBiller, "DESCO Prepaid");
        assertEquals(2, page());
    }

    @Test
    public void paysDescoBillAndRecordsItInHistory() throws Exception {
        List<EditText> f = fields();
        assertEquals(6, f.size());
        // The first three generated fields get their input types from the biller's field
        // definitions: number, text and phone.
        assertEquals(InputType.TYPE_CLASS_NUMBER, f.get(0).getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT, f.get(1).getInputType());
        assertEquals(InputType.TYPE_CLASS_PHONE, f.get(2).getInputType());
        fill(f);
        assertEquals("2025-03-15", f.get(3).getText().toString());
        assertEquals("2025-03-15 09:30:00", f.get(4).getText().toString());
        // fill() picks item 1 of the selection dialog, which for this biller is Commercial.
        assertEquals("Commercial", f.get(5).getText().toString());
        amount("1000");
        TextView equivalent = activity.findViewById(R.id.tvEquivalentAmount);
        // The equivalent line appears only once the rate is applied. 1000 BDT at the 33.25 BDT per
        // AED shown in HomeTest is 30.075, displayed rounded as 30.08.
        waitFor(() -> equivalent.getVisibility() == View.VISIBLE);
        assertEquals("Equivalent: AED 30.08", equivalent.getText().toString());

        next();
        assertEquals(3, page());
        // The review page repeats every field as label|value pairs in form order.
        assertEquals("Meter Number|12345678|Account Holder|Karim Ahmed|Contact Phone|01712345678|Bill Month|2025-03-15|"
                        + "Meter Reading Time|2025-03-15 09:30:00|Connection Type|Commercial|",
                texts(activity.findViewById(R.id.reviewDynamicFields)));
        assertEquals("DESCO Prepaid", text(R.id.tvMfsName));
        assertEquals("BDT 1000.00", text(R.id.tvYouSend));
        assertEquals("AED 30.08", text(R.id.tvDeductedBalance));

        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // With biometrics now available, Next on the review page shows a biometric prompt whose
        // negative button offers the PIN fallback.
        next();
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals("Use PIN", prompt.getNegativeButtonText().toString());
        // The negative-button listener is read from the prompt by reflection and called directly,
        // standing in for a tap on Use PIN. Idling the looper then lets the PIN dialog open.
        DialogInterface.OnClickListener usePin =
                ReflectionHelpers.getField(ReflectionHelpers.getField(prompt, "mNegativeButtonInfo"), "listener");
        usePin.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GlobalPinDialog);
        pin("123456");
        // The payment result arrives asynchronously, so the test waits until the latest dialog is
        // the receipt with a transaction id.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvSuccessTrxId) != null);
        Dialog receipt = ShadowDialog.getLatestDialog();
        String trx = ((TextView) receipt.findViewById(R.id.tvSuccessTrxId)).getText().toString();
        assertEquals("AED 30.08", ((TextView) receipt.findViewById(R.id.tvSuccessDeducted)).getText().toString());
        assertEquals("12345678", ((TextView) receipt.findViewById(R.id.tvSuccessNumber)).getText().toString());

        // The test expects this payment at index 0 of the history. Its id must match the receipt's
        // transaction id, and both the BDT amount and the AED payment_amount are stored.
        JSONObject tx = history().getJSONObject(0);
        assertEquals(trx, tx.getString("id"));
        assertEquals("DESCO Prepaid", tx.getString("provider_name"));
        assertEquals("12345678", tx.getString("account_number"));
        assertEquals(1000.0, tx.getDouble("amount"), 0.001);
        assertEquals(30.08, tx.getDouble("payment_amount"), 0.001);
    }

    @Test
    public void emptyFieldsAndWrongPinAreRejected() throws Exception {
        List<EditText> f = fields();
        fill(f);
        // Whitespace-only text counts as empty, so Next stays on the form page and marks the field
        // as required.
        f.get(1).setText("  ");
        amount("1000");
        next();
        assertEquals(2, page());
        assertEquals("This field is required", String.valueOf(f.get(1).getError()));
        f.get(1).setText("Karim");
        // Zero is rejected by the amount check even though every field is valid.
        amount("0");
        next();
        assertEquals(2, page());
        assertEquals("Amount must be greater than zero", String.valueOf(((EditText) activity.findViewById(R.id.etAmount)).getError()));

        // Number of recorded transactions before the wrong PIN, used to prove nothing gets saved.
        int before = history().length();
        amount("1000");
        // The first Next reaches review page 3; the second opens the PIN dialog, because
        // biometrics are off in this test.
        next();
        next();
        pin("111111");
        waitFor(() -> "Invalid PIN".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvSuccessTrxId));
        assertFalse(activity.isFinishing());
        assertEquals(before, history().length());

        // Three Back clicks walk from review page 3 back to category page 0.
        for (int i = 0; i < 3; i++) activity.findViewById(R.id.btnBack).performClick();
        assertEquals(0, page());
        // After replaceBackend(500, ...) the Water billers request fails: a toast reports it and
        // the biller list stays empty.
        replaceBackend(500, "{\"success\":false}");
        clickItem(activity.findViewById(R.id.rvCategories), R.id.cardCategory, "Water");
        waitFor(() -> "Failed to load billers".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvBillers)).getAdapter().getItemCount());
    }

    /**
     * Fills the six fields in order. Three are typed, the date field uses a date picker, the
     * date-time field uses a date picker followed by a time picker, and the selection field uses a
     * list dialog. Each dialog is found as the latest shown dialog, so these steps must run in
     * this order.
     */
    private void fill(List<EditText> f) {
        f.get(0).setText("12345678");
        f.get(1).setText("Karim Ahmed");
        f.get(2).setText("01712345678");
        f.get(3).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so month 2 is March and the field shows
        // 2025-03-15.
        date.updateDate(2025, 2, 15);
        ok(date);
        f.get(4).performClick();
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2025, 2, 15);
        ok(date);
        // Confirming the date on the date-time field opens a time picker next.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        ok(time);
        f.get(5).performClick();
        AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(select).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the positive button, then idles the main looper so the picker's result is written and
     * any follow-up dialog is shown before the next lookup.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns only the direct EditText children of the form container, in layout order. Labels are
     * skipped, so indices 0 to 5 follow the biller's field order.
     */
    private List<EditText> fields() {
        LinearLayout container = activity.findViewById(R.id.dynamicFieldsContainer);
        List<EditText> list = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof EditText) list.add((EditText) container.getChildAt(i));
        }
        return list;
    }

    /**
     * Types into the latest dialog, which must be the PIN dialog, and confirms it.
     */
    private void pin(String pin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPin)).setText(pin);
        dialog.findViewById(R.id.btnConfirmPin).performClick();
    }

    private void amount(String s) {
        ((EditText) activity.findViewById(R.id.etAmount)).setText(s);
    }

    /**
     * Idles the main looper after the click so that page changes and dialogs triggered by Next are
     * visible to the assertions.
     */
    private void next() {
        activity.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int page() {
        return ((ViewFlipper) activity.findViewById(R.id.stepFlipper)).getDisplayedChild();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Flattens a subtree depth-first into each TextView's text followed by a pipe, and a TextView
     * ends its branch. For a label "Meter Number" with value "12345678" the result is "Meter
     * Number|12345678|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static void clickItem(View v, int cardId, String name) {
        // Fails with the texts of the whole list, so a missing entry shows what was listed
        // instead.
        if (!tryClick(v, cardId, name)) throw new AssertionError(name + " not listed in " + texts(v));
    }

    /**
     * Searches depth-first for a view with the card id whose flattened text has a TextView ending
     * in the name, and clicks it. If performClick returns false because no listener ran, the
     * search goes on into that view's children and the rest of the tree.
     */
    private static boolean tryClick(View v, int cardId, String name) {
        if (v.getId() == cardId && texts(v).contains(name + "|")) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tryClick(((ViewGroup) v).getChildAt(i), cardId, name)) return true;
            }
        }
        return false;
    }

    /**
     * Reads the server's recorded transactions with the session's bearer token and returns the
     * data array.
     */
    private JSONArray history() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/history").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + new ApiSession(app).getAuthToken());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
    }
}
