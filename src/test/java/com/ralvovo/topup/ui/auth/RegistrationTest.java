/*
 * Walks registration from the country picker to the home screen against the test backend. It then
 * shows the new number is known by letting login step two enable Next for it. Each hop uses next,
 * which waits for the started intent, checks its target class and builds that activity from it, so
 * extras flow between steps as the app sends them. Two shorter tests start mid-flow to check the
 * taken-number message and the PIN screen's errors.
 */
package com.ralvovo.topup.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvovo.topup.AppTestSupport;
import com.ralvovo.topup.R;
import com.ralvovo.topup.ui.auth.login.LoginStepTwo;
import com.ralvovo.topup.ui.auth.registration.RegStepFive;
import com.ralvovo.topup.ui.auth.registration.RegStepOne;
import com.ralvovo.topup.ui.auth.registration.RegStepThree;
import com.ralvovo.topup.ui.auth.registration.RegStepTwo;
import com.ralvovo.topup.ui.home.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ApiSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTestSupport {
    /**
     * Expected text of the PIN-mismatch error, compared character for character with the error
     * view.
     */
    private static final String MISMATCH = "\u09aa\u09bf\u09a8 \u09ae\u09cd\u09af\u09be\u099a \u0995\u09b0\u09c7\u09a8\u09bf";

    /**
     * Fails if a different screen starts, which also fixes which steps are skipped.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * setText fires the screen's text watchers as typing would, so validation runs at once.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void newUserRegistersThroughTheStepsAndCanThenLogIn() {
        RegStepOne one = Robolectric.buildActivity(RegStepOne.class).setup().get();
        one.findViewById(R.id.countryCodePicker).performClick();
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf("Bangladesh (+880)"));
        one.findViewById(R.id.nextBtn).performClick();

        RegStepTwo two = next(one, RegStepTwo.class);
        assertTrue(((TextView) two.findViewById(R.id.tvSelectedCountry)).getText().toString().contains("Bangladesh"));
        // Unlike login step two, Next here is enabled right after typing, before any answer
        // arrives.
        type(two, R.id.etNumber, "01712345678");
        View twoNext = two.findViewById(R.id.nextBtn);
        assertTrue(twoNext.isEnabled());
        TextView error = two.findViewById(R.id.errorTv);
        // Only the server's "available" answer hides the error view again.
        error.setVisibility(View.VISIBLE);
        // Forcing VISIBLE first keeps this wait from passing on the view's starting state.
        waitFor(() -> error.getVisibility() == View.GONE);
        twoNext.performClick();

        RegStepThree three = next(two, RegStepThree.class);
        type(three, R.id.etFirstName, "Rahim");
        type(three, R.id.etLastName, "Uddin");
        three.findViewById(R.id.nextBtn).performClick();

        // Step three leads straight to RegStepFive; the helper fails if any other screen comes in
        // between.
        RegStepFive five = next(three, RegStepFive.class);
        // The first and last name arrive joined by one space.
        assertEquals("Rahim Uddin", ((TextView) five.findViewById(R.id.nameTv)).getText().toString());
        type(five, R.id.pinEt, "123456");
        type(five, R.id.conPinEt, "123456");
        View fiveNext = five.findViewById(R.id.nextBtn);
        assertTrue(fiveNext.isEnabled());
        fiveNext.performClick();

        waitFor(() -> shadowOf(five).peekNextStartedActivity() != null);
        Intent main = shadowOf(five).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Checked bit by bit, so other flags may also be set, unlike the exact check in LoginTest.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        ApiSession session = new ApiSession(app);
        assertTrue(session.getAuthToken() != null);
        assertEquals(server.baseUrl(), session.getBaseUrl());
        assertEquals("/api/dashboard", session.getEndpoint("getDashboard"));
        assertEquals("123456", session.getPin());

        // Reusing the new number in the login flow shows that the account now exists on the
        // server.
        Intent loginIntent = new Intent(app, LoginStepTwo.class).putExtra("country_iso", "BD")
                .putExtra("country_name", "Bangladesh");
        LoginStepTwo login = Robolectric.buildActivity(LoginStepTwo.class, loginIntent).setup().get();
        type(login, R.id.etNumber, "01712345678");
        waitFor(() -> login.findViewById(R.id.nextBtn).isEnabled());
    }

    @Test
    public void registeredNumberShowsServersTakenMessage() {
        Intent intent = new Intent(app, RegStepTwo.class).putExtra("country_iso", "AE")
                .putExtra("country_name", "United Arab Emirates");
        RegStepTwo two = Robolectric.buildActivity(RegStepTwo.class, intent).setup().get();
        // 501234567 in AE is the number the login tests sign in with, so it is already taken.
        type(two, R.id.etNumber, "501234567");
        TextView error = two.findViewById(R.id.errorTv);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("This number is already registered", error.getText().toString());
    }

    @Test
    public void pinMismatchBlocksNextAndRejectedRegistrationShowsFieldMessage() {
        Intent intent = new Intent(app, RegStepFive.class).putExtra("first_name", "Karim")
                .putExtra("last_name", "Ahmed").putExtra("number", "501234567")
                .putExtra("full_number", "+971501234567").putExtra("country_iso", "AE");
        RegStepFive five = Robolectric.buildActivity(RegStepFive.class, intent).setup().get();
        TextView error = five.findViewById(R.id.tvPinError);
        View nextBtn = five.findViewById(R.id.nextBtn);

        type(five, R.id.pinEt, "123456");
        // A differing confirmation shows the mismatch at once, even before it reaches six digits,
        // and disables Next.
        type(five, R.id.conPinEt, "124");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(MISMATCH, error.getText().toString());
        assertFalse(nextBtn.isEnabled());

        type(five, R.id.conPinEt, "123456");
        assertTrue(nextBtn.isEnabled());
        nextBtn.performClick();
        // The server's rejection appears in the same PIN error view and replaces the mismatch
        // text.
        waitFor(() -> "This number is already registered".equals(error.getText().toString()));
        assertEquals(View.VISIBLE, error.getVisibility());
        // A failed registration starts nothing and stores no token.
        assertTrue(shadowOf(five).peekNextStartedActivity() == null);
        assertTrue(new ApiSession(app).getAuthToken() == null);
    }
}
