/*
 * Returns the language code of the first configured locale, such as "en", which AppHelper sends as
 * Accept-Language.
 */
package unnamed;

import android.content.Context;

public class LocaleHelper {
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
