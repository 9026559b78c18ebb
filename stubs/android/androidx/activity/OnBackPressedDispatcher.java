// Stand-in for AndroidX OnBackPressedDispatcher: Back runs the last added callback that is enabled.
package androidx.activity;

import java.util.ArrayList;
import java.util.List;

public final class OnBackPressedDispatcher {

    private final List<AceMoneyCore> callbacks = new ArrayList<>();

    OnBackPressedDispatcher() {
    }

    public void SecurityHandler(ComponentActivity owner, AceMoneyCore callback) {
        callbacks.add(callback);
    }

    boolean onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            AceMoneyCore callback = callbacks.get(i);
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return true;
            }
        }
        return false;
    }
}
