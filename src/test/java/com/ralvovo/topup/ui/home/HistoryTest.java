/*
 * Checks the history tab of the home screen against transactions made directly on the backend.
 * Setup logs in, then posts a drive-offer purchase and a bill payment over HTTP with the session
 * token. It opens MainActivity with the intent the login started and switches to History until
 * three rows show: the two new purchases plus an Add Balance entry. Rows are found by their
 * category TextView and climbed to the clickable row view. Tapping a row opens the detail sheet
 * that the tests inspect, download from and share from.
 */
package com.ralvovo.topup.ui.home;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.ralvovo.topup.AppTestSupport;
import com.ralvovo.topup.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import unnamed.ApiSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTestSupport {
    /**
     * Bearer token of the logged-in session, reused by post() and by the download header check.
     */
    private String token;
    /**
     * Transaction id returned for the drive-offer purchase; the sheet, the receipt URL and the PDF
     * name must all carry it.
     */
    private String driveId;
    private String billId;
    private MainActivity activity;

    @Before
    public void purchaseAndOpenHistory() throws Exception {
        login();
        // Takes the intent the login flow started, so the home screen is built as it would be
        // after login.
        Intent home = shadowOf(app).getNextStartedActivity();
        token = new ApiSession(app).getAuthToken();
        driveId = post("/api/drive-purchase", new JSONObject().put("package_id", 1)
                .put("number", "01712345678").put("password", "123456")).getJSONObject("data").getString("trx_id");
        billId = post("/api/pay-bill", new JSONObject().put("biller_key", 102).put("type", "electricity")
                .put("amount", 500.0).put("password", "123456")
                .put("dynamic", new JSONObject().put("account_no", "556677"))).getJSONObject("data").getString("transaction_id");
        activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        activity.findViewById(R.id.tabHistory).performClick();
        // Rows load asynchronously, so the wait first checks that the recycler exists and then
        // counts the rows.
        waitFor(() -> activity.findViewById(R.id.itemRecycler) != null && rows().size() == 3);
    }

    @Test
    public void historyListsPurchasesAndChipsFilterThem() {
        // Rows are newest first: the bill paid last, then the drive offer, then the balance
        // top-up. The bill's 500 BDT shows as AED 15.04, which is 500 / 33.25 = 15.037 rounded.
        assertEquals("Pay Bill|556677|AED 15.04|success", row(0));
        assertEquals("Drive Offer|To 01712345678|AED 13.50|success", row(1));
        assertEquals("Add Balance|From Bank Deposit|AED 1250.50|success", row(2));

        // Chips filter the loaded list by type; Drive Offer leaves only that row.
        activity.findViewById(R.id.chipDriveOffer).performClick();
        assertEquals(1, rows().size());
        assertEquals("Drive Offer|To 01712345678|AED 13.50|success", row(0));

        // A type with no matches hides the recycler and shows the empty message instead.
        activity.findViewById(R.id.chipRemittance).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataTv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.itemRecycler).getVisibility());
        assertEquals("No transactions found", text(activity.findViewById(R.id.noDataTv)));

        // All restores every row and hides the empty message again.
        activity.findViewById(R.id.chipAll).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.noDataTv).getVisibility());
        assertEquals(3, rows().size());
    }

    @Test
    public void rowTapOpensSheetWithStatusTargetAndFee() {
        Dialog sheet = open(1);
        assertEquals("Drive Offer", text(sheet.findViewById(R.id.tvSheetType)));
        assertEquals(driveId, text(sheet.findViewById(R.id.tvSheetRefId)));
        TextView status = sheet.findViewById(R.id.tvSheetStatus);
        assertEquals("Success", text(status));
        // A successful status is drawn in the completed-green colour.
        assertEquals(activity.getColor(R.color.completed_green_text), status.getCurrentTextColor());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rlSheetTarget).getVisibility());
        assertEquals("Mobile Number", text(sheet.findViewById(R.id.tvSheetTargetLabel)));
        assertEquals("To 01712345678", text(sheet.findViewById(R.id.tvSheetTarget)));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rlSheetFee).getVisibility());
        assertEquals("Service Fee", text(sheet.findViewById(R.id.tvSheetFeeLabel)));
        assertEquals("449.00 BDT", text(sheet.findViewById(R.id.tvSheetConversion)));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.llPdfActions).getVisibility());
        sheet.dismiss();

        // The bill row labels its target as a customer number and shows the account_no sent in
        // setup.
        sheet = open(0);
        assertEquals("Customer Number", text(sheet.findViewById(R.id.tvSheetTargetLabel)));
        assertEquals("556677", text(sheet.findViewById(R.id.tvSheetTarget)));
        sheet.dismiss();

        // The Add Balance row has no target, fee or conversion, so those sections are hidden.
        sheet = open(2);
        assertEquals(View.GONE, sheet.findViewById(R.id.rlSheetTarget).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.rlSheetFee).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.rlSheetConversion).getVisibility());
    }

    @Test
    public void downloadEnqueuesReceiptAndShareOpensChooserWithCachedPdf() throws Exception {
        Dialog sheet = open(1);
        // Download closes the sheet and enqueues exactly one DownloadManager request.
        sheet.findViewById(R.id.btnDownloadPdf).performClick();
        assertFalse(sheet.isShowing());
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // The queued row's id is used to fetch the shadow request, so its URI and headers can be
        // checked.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager)
                .getRequest(queued.getLong(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))));
        // The receipt URL carries the transaction id, its type, code-key set to the app package,
        // and the app version. The request must also send the session token.
        assertEquals(server.baseUrl() + "/api/v1/transactions/" + driveId
                + "/receipt?type=drive_offer&code-key=com.ralvovo.topup&version=3.0.0", request.getUri().toString());
        assertTrue(request.getRequestHeaders().contains(Pair.create("Authorization", "Bearer " + token)));

        // The download dismissed the sheet, so a fresh one is opened before sharing. The chooser
        // starts asynchronously, so the test waits for it.
        open(1).findViewById(R.id.btnSharePdf).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The shared stream is a FileProvider URI under the receipts path, named after the
        // transaction.
        assertEquals(Uri.parse("content://com.ralvovo.topup.fileprovider/receipts/Receipt_" + driveId + ".pdf"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // The same file sits in the app cache and begins with the %PDF header.
        File pdf = new File(app.getCacheDir(), "Receipt_" + driveId + ".pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF"));
        // Querying the URI through the content resolver must report that file's name and byte
        // size.
        try (Cursor served = app.getContentResolver().query(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class),
                null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals(pdf.getName(), served.getString(served.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(pdf.length(), served.getLong(served.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    /**
     * Posts a JSON body with the session token, requires HTTP 200 and returns the parsed response.
     */
    private JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Accept", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Taps the row at that index and returns the dialog it opened, which must be showing.
     */
    private Dialog open(int index) {
        rows().get(index).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    /**
     * Joins one row's category, target, amount and status with pipes.
     */
    private String row(int index) {
        View r = rows().get(index);
        return text(r.findViewById(R.id.tvActivityCategory)) + "|" + text(r.findViewById(R.id.tvActivityTarget)) + "|"
                + text(r.findViewById(R.id.tvActivityAmount)) + "|" + text(r.findViewById(R.id.tvActivityStatus));
    }

    /**
     * Each row is found from its category TextView by walking up the parents to the first view
     * with a click listener, which is the tappable row. The order follows the recycler's children.
     */
    private List<View> rows() {
        List<View> found = new ArrayList<>();
        for (View v : views(activity.findViewById(R.id.itemRecycler), R.id.tvActivityCategory)) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            found.add(v);
        }
        return found;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
