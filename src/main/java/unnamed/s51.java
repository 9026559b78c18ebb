package unnamed;

import android.content.Context;

public class s51 {
    public static String AceMoneyCore(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
