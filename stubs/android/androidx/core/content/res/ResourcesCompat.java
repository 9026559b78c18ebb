// Stand-in for AndroidX ResourcesCompat.getFont: the Typeface of a font resource.
package androidx.core.content.res;

import android.content.Context;
import android.graphics.Typeface;

public class ResourcesCompat {

    public static Typeface getFont(Context context, int fontId) {
        return context.getResources().getFont(fontId);
    }
}
