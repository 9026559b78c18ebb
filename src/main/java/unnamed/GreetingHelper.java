/*
 * Picks a greeting from the device's local hour: 5–11 is morning, 12–16 afternoon and 17–20
 * evening. Every other hour, such as 4 or 21, gets the night greeting.
 */
package unnamed;

import android.content.Context;

import com.ralvovo.topup.R;

import java.util.Calendar;

public class GreetingHelper {
    public static String getGreeting(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour <= 11) return context.getString(R.string.good_morning);
        if (hour >= 12 && hour <= 16) return context.getString(R.string.good_afternoon);
        if (hour >= 17 && hour <= 20) return context.getString(R.string.good_evening);
        return context.getString(R.string.good_night);
    }
}
