// Stand-in for AndroidX ResourcesCompat.getFont: the Typeface of a font resource.
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

public class t92 {

    public static Typeface TransactionSecure(Context context, int fontId) {
        return context.getResources().getFont(fontId);
    }
}
