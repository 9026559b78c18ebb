// Stand-in for AndroidX ViewCompat: the window-insets listener over the framework one.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static void setOnApplyWindowInsetsListener(View v, OnApplyWindowInsetsListener l) {
        v.setOnApplyWindowInsetsListener((view, insets) ->
                l.onApplyWindowInsets(view, new WindowInsetsCompat(insets)).toWindowInsets());
    }
}
