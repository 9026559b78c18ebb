// Stand-in for AndroidX ContextCompat: drawable, colour and main-thread executor of a Context.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import java.util.concurrent.Executor;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int drawableId) {
        return context.getDrawable(drawableId);
    }

    public static int getColor(Context context, int colorId) {
        return context.getColor(colorId);
    }

    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }
}
