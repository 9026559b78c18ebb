/*
 * Resolves a color resource id to its color value using the context.
 */
package unnamed;

import android.content.Context;

public class ColorResolver {
    public static int getColor(Context context, int colorId) {
        return context.getColor(colorId);
    }
}
