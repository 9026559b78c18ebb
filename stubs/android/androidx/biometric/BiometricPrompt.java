// Stand-in for AndroidX BiometricPrompt: hands the prompt on to the framework BiometricPrompt.
package androidx.biometric;

import android.os.CancellationSignal;

import androidx.activity.ComponentActivity;

import java.util.concurrent.Executor;

public class BiometricPrompt {

    public static final int ERROR_NEGATIVE_BUTTON = 13;

    private final ComponentActivity activity;
    private final Executor executor;
    private final AuthenticationCallback callback;

    public BiometricPrompt(ComponentActivity activity, Executor executor, AuthenticationCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    public void authenticate(PromptInfo promptInfo) {
        android.hardware.biometrics.BiometricPrompt prompt =
                new android.hardware.biometrics.BiometricPrompt.Builder(activity)
                        .setTitle(promptInfo.title)
                        .setSubtitle(promptInfo.subtitle)
                        .setNegativeButton(promptInfo.negativeText, executor, (dialog, which) ->
                                callback.onAuthenticationError(ERROR_NEGATIVE_BUTTON, promptInfo.negativeText))
                        .build();
        prompt.authenticate(new CancellationSignal(), executor,
                new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.onAuthenticationError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            android.hardware.biometrics.BiometricPrompt.AuthenticationResult result) {
                        // The framework result is dropped; AndroidX's result also carries the
                        // crypto object, which this one lacks.
                        callback.onAuthenticationSucceeded(new AuthenticationResult());
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthenticationFailed();
                    }
                });
    }

    public abstract static class AuthenticationCallback {

        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }

    public static class AuthenticationResult {

        AuthenticationResult() {
        }
    }

    public static class PromptInfo {

        private final String title;
        private final String subtitle;
        private final String negativeText;

        PromptInfo(String title, String subtitle, String negativeText) {
            this.title = title;
            this.subtitle = subtitle;
            this.negativeText = negativeText;
        }

        public static class Builder {

            private String title;
            private String subtitle;
            private String negativeText;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setSubtitle(String subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public Builder setNegativeButtonText(String negativeText) {
                this.negativeText = negativeText;
                return this;
            }

            /**
             * Checks nothing, unlike AndroidX, which throws when negative button text is empty and
             * device credential is not allowed.
             */
            public PromptInfo build() {
                return new PromptInfo(title, subtitle, negativeText);
            }
        }
    }
}
