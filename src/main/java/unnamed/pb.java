package unnamed;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;

public class pb {
    public static boolean SecurityHandler(Context context) {
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        return manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static String CurrencySync(Context context) {
        return new ApiSession(context).getPin();
    }
}
