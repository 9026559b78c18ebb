// Stand-in for com.aynal's step flow manager: a step flow over an AnimatedStepFlipper with title, subtitle, counter and bar.
package com.aynal;

import android.view.View;
import android.widget.TextView;

import java.util.List;

public class StepFlowManager {

    public static class StepData {
        final String title;
        final String subtitle;

        public StepData(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    public interface Callback {
        boolean onValidateStep(int stepIndex);
        void onFlowCompleted();
    }

    public static class Builder {
        private final AnimatedStepFlipper flipper;
        private final AnimatedStepBar bar;
        private TextView title;
        private TextView subtitle;
        private TextView stepCount;
        private boolean showProgress = true;
        private AnimatedStepFlipper.AnimType animType = AnimatedStepFlipper.AnimType.SLIDE;
        private int durationMs = 300;
        private Callback callback;

        public Builder(AnimatedStepFlipper flipper, AnimatedStepBar bar) {
            this.flipper = flipper;
            this.bar = bar;
        }

        public Builder setTitleView(TextView title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitleView(TextView subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setStepCountView(TextView stepCount) {
            this.stepCount = stepCount;
            return this;
        }

        public Builder setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        public Builder setAnimationType(AnimatedStepFlipper.AnimType animType) {
            this.animType = animType;
            return this;
        }

        public Builder setAnimationDuration(int durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public StepFlowManager build() {
            return new StepFlowManager(this);
        }
    }

    private final Builder b;
    private int[] route;
    private List<StepData> steps;
    private int current;

    private StepFlowManager(Builder builder) {
        b = builder;
        int visibility = b.showProgress ? View.VISIBLE : View.GONE;
        b.bar.setVisibility(visibility);
        b.stepCount.setVisibility(visibility);
    }

    public void start(int[] route, List<StepData> steps, boolean animateFirst) {
        this.route = route;
        this.steps = steps;
        current = 0;
        show(animateFirst, true);
    }

    public void next() {
        if (!b.callback.onValidateStep(route[current])) return;
        if (current == route.length - 1) {
            b.callback.onFlowCompleted();
        } else {
            current++;
            show(true, true);
        }
    }

    public boolean back() {
        if (current == 0) return false;
        current--;
        show(true, false);
        return true;
    }

    private void show(boolean animate, boolean forward) {
        b.flipper.showPage(route[current], animate ? b.animType : null, b.durationMs, forward);
        StepData step = steps.get(current);
        b.title.setText(step.title);
        b.subtitle.setText(step.subtitle);
        b.stepCount.setText("Step " + (current + 1) + " of " + route.length);
        b.bar.setStep(current + 1, route.length);
    }
}
