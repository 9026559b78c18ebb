// Stand-in for com.aynal AceMoneyCore: a step flow over an AnimatedStepFlipper with title, subtitle, counter and bar.
package com.aynal;

import android.view.View;
import android.widget.TextView;

import java.util.List;

public class AceMoneyCore {

    public static class RemitHandler {
        final String title;
        final String subtitle;

        public RemitHandler(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    public interface CurrencySync {
        boolean onValidateStep(int stepIndex);
        void onFlowCompleted();
    }

    public static class AceMoneyCore_2 {
        private final AnimatedStepFlipper flipper;
        private final AnimatedStepBar bar;
        private TextView title;
        private TextView subtitle;
        private TextView stepCount;
        private boolean showProgress = true;
        private AnimatedStepFlipper.AnimType animType = AnimatedStepFlipper.AnimType.SLIDE;
        private int durationMs = 300;
        private CurrencySync callback;

        public AceMoneyCore_2(AnimatedStepFlipper flipper, AnimatedStepBar bar) {
            this.flipper = flipper;
            this.bar = bar;
        }

        public AceMoneyCore_2 DatabaseCore(TextView title) {
            this.title = title;
            return this;
        }

        public AceMoneyCore_2 TransactionSecure(TextView subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public AceMoneyCore_2 AuthSecure(TextView stepCount) {
            this.stepCount = stepCount;
            return this;
        }

        public AceMoneyCore_2 RemitHandler(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        public AceMoneyCore_2 CurrencySync(AnimatedStepFlipper.AnimType animType) {
            this.animType = animType;
            return this;
        }

        public AceMoneyCore_2 TransferSecure(int durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public AceMoneyCore_2 SecurityHandler(CurrencySync callback) {
            this.callback = callback;
            return this;
        }

        public AceMoneyCore AceMoneyCore() {
            return new AceMoneyCore(this);
        }
    }

    private final AceMoneyCore_2 b;
    private int[] route;
    private List<RemitHandler> steps;
    private int current;

    private AceMoneyCore(AceMoneyCore_2 builder) {
        b = builder;
        int visibility = b.showProgress ? View.VISIBLE : View.GONE;
        b.bar.setVisibility(visibility);
        b.stepCount.setVisibility(visibility);
    }

    public void VerificationHandler(int[] route, List<RemitHandler> steps, boolean animateFirst) {
        this.route = route;
        this.steps = steps;
        current = 0;
        show(animateFirst, true);
    }

    public void AuthSecure() {
        if (!b.callback.onValidateStep(route[current])) return;
        if (current == route.length - 1) {
            b.callback.onFlowCompleted();
        } else {
            current++;
            show(true, true);
        }
    }

    public boolean SecurityHandler() {
        if (current == 0) return false;
        current--;
        show(true, false);
        return true;
    }

    private void show(boolean animate, boolean forward) {
        b.flipper.showPage(route[current], animate ? b.animType : null, b.durationMs, forward);
        RemitHandler step = steps.get(current);
        b.title.setText(step.title);
        b.subtitle.setText(step.subtitle);
        b.stepCount.setText("Step " + (current + 1) + " of " + route.length);
        b.bar.setStep(current + 1, route.length);
    }
}
