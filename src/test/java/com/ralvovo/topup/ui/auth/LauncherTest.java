/*
 * Starts whatever activity the manifest marks as the launcher and checks that choosing a country
 * and pressing Next opens login step two with the country's code and name as extras.
 */
package com.ralvovo.topup.ui.auth;

import android.content.Intent;
import android.view.View;

import com.aynal.ccp.CountryCodePicker;
import com.ralvovo.topup.AppTestSupport;
import com.ralvovo.topup.R;
import com.ralvovo.topup.ui.auth.login.LoginStepTwo;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends AppTestSupport {
    @Test
    public void launcherShowsPickerAndNextOpensStepTwo() throws Exception {
        // The class is loaded by name from the launch intent, so the test follows the manifest
        // rather than a fixed class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        CountryCodePicker ccp = activity.findViewById(R.id.countryCodePicker);
        View next = activity.findViewById(R.id.nextBtn);
        assertEquals(View.VISIBLE, ccp.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        ccp.setCountryForNameCode("AE");
        next.performClick();
        // This is checked straight after the click with no waiting, so this step starts the next
        // screen without any network round trip.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginStepTwo.class.getName(), started.getComponent().getClassName());
        assertEquals("AE", started.getStringExtra("country_iso"));
        assertEquals("United Arab Emirates", started.getStringExtra("country_name"));
    }
}
