/*
 * Drives the login screens through their real views against the backend that AppTestSupport runs
 * on port 8085, waiting on the main looper wherever a step depends on an HTTP answer. The main
 * test builds each screen from the intent the previous one started, so extras carry over, and then
 * checks what the session stored. The other tests start later in the flow and check the rejection
 * paths.
 */
package com.ralvovo.topup.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvovo.topup.AppTestSupport;
import com.ralvovo.topup.R;
import com.ralvovo.topup.ui.auth.login.LoginStepOne;
import com.ralvovo.topup.ui.auth.login.LoginStepThree;
import com.ralvovo.topup.ui.auth.login.LoginStepTwo;
import com.ralvovo.topup.ui.home.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ApiSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestSupport {

    /**
     * Navigation follows a network answer, so this waits for a recorded start. peek leaves the
     * intent in place, and get then removes it so the next call sees the following start.
     */
    private Intent startedBy(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Supplies the same two extras the launcher step passes, which skips the picker.
     */
    private LoginStepTwo stepTwo() {
        Intent intent = new Intent(app, LoginStepTwo.class)
                .putExtra("country_iso", "AE").putExtra("country_name", "United Arab Emirates");
        return Robolectric.buildActivity(LoginStepTwo.class, intent).setup().get();
    }

    @Test
    public void registeredUserLogsInFromLauncher() {
        LoginStepOne one = Robolectric.buildActivity(LoginStepOne.class).setup().get();
        one.findViewById(R.id.countryCodePicker).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Picker rows read as "name (+code)", so the row is found by its text rather than by a
        // fixed position.
        int ae = Arrays.asList(shadowOf(picker).getItems()).indexOf("United Arab Emirates (+971)");
        shadowOf(picker).clickOnItem(ae);
        one.findViewById(R.id.nextBtn).performClick();

        Intent toTwo = startedBy(one);
        assertEquals(LoginStepTwo.class.getName(), toTwo.getComponent().getClassName());
        LoginStepTwo two = Robolectric.buildActivity(LoginStepTwo.class, toTwo).setup().get();
        View next = two.findViewById(R.id.nextBtn);
        ((EditText) two.findViewById(R.id.etNumber)).setText("501234567");
        // Next is disabled right after typing; it enables only once the asynchronous check for a
        // registered number has answered.
        assertFalse(next.isEnabled());
        waitFor(next::isEnabled);
        next.performClick();

        Intent toThree = startedBy(two);
        assertEquals(LoginStepThree.class.getName(), toThree.getComponent().getClassName());
        LoginStepThree three = Robolectric.buildActivity(LoginStepThree.class, toThree).setup().get();
        ((EditText) three.findViewById(R.id.pinEt)).setText("123456");
        three.findViewById(R.id.nextBtn).performClick();

        Intent toMain = startedBy(three);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // Exact equality, so the start carries these two flags and no others, which clears the
        // back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, toMain.getFlags());
        ApiSession session = new ApiSession(app);
        assertTrue(session.getAuthToken() != null && !session.getAuthToken().isEmpty());
        // The saved base URL and endpoint map come from the login answer, so they match the test
        // server.
        assertEquals(server.baseUrl(), session.getBaseUrl());
        assertEquals("/api/dashboard", session.getEndpoint("getDashboard"));
        // Read straight from the preferences file because ApiSession has no getter for it. The
        // full international number is stored, not the typed local digits.
        assertEquals("+971501234567", app.getSharedPreferences("api_session", 0).getString("number", null));
        assertEquals("123456", session.getPin());
    }

    @Test
    public void stepTwoRejectsUnregisteredInvalidAndEmptyNumbers() {
        LoginStepTwo two = stepTwo();
        EditText number = two.findViewById(R.id.etNumber);
        TextView error = two.findViewById(R.id.errorTv);
        View next = two.findViewById(R.id.nextBtn);

        // An unregistered number is checked remotely, so the test waits and expects the server's
        // text unchanged.
        number.setText("509876543");
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No account uses this number", error.getText().toString());
        assertFalse(next.isEnabled());

        // This message is checked with no wait, so the length rule runs locally before any
        // request.
        number.setText("12");
        assertEquals(two.getString(R.string.please_enter_a_valid_mobile_number), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());

        number.setText("");
        assertEquals(two.getString(R.string.mobile_number_is_required), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(next.isEnabled());
    }

    @Test
    public void wrongPinShowsServerMessageAndSavesNoSession() {
        Intent intent = new Intent(app, LoginStepThree.class).putExtra("number", "501234567")
                .putExtra("full_number", "+971501234567").putExtra("country_iso", "AE");
        LoginStepThree three = Robolectric.buildActivity(LoginStepThree.class, intent).setup().get();
        TextView error = three.findViewById(R.id.errorTv);
        ((EditText) three.findViewById(R.id.pinEt)).setText("654321");
        // 654321 differs from the PIN 123456 that the successful login uses.
        three.findViewById(R.id.nextBtn).performClick();

        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Incorrect PIN", error.getText().toString());
        // A rejected PIN leaves no token behind and starts no screen.
        assertNull(new ApiSession(app).getAuthToken());
        assertNull(shadowOf(three).getNextStartedActivity());
    }
}
