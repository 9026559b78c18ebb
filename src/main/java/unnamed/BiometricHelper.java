/*
 * Reports whether the device can authenticate with a strong biometric, and reads the saved PIN
 * through ApiSession, which returns empty text when no PIN was stored.
 */
package unnamed;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;

public class BiometricHelper {
    public static boolean isBiometricAvailable(Context context) {
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        return manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static String getSavedPin(Context context) {
        return new ApiSession(context).getPin();
    }
}
