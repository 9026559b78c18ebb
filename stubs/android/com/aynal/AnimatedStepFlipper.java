// Stand-in for com.aynal AnimatedStepFlipper: a ViewFlipper whose children are the steps' pages.
package com.aynal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class AnimatedStepFlipper extends ViewFlipper {

    public enum AnimType { SLIDE }

    public AnimatedStepFlipper(Context context) {
        super(context);
        setAnimateFirstView(true);
    }

    public AnimatedStepFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimateFirstView(true);
    }

    /** Shows page index; type null means no animation. */
    void showPage(int index, AnimType type, int durationMs, boolean forward) {
        Animation in = null;
        Animation out = null;
        if (type == AnimType.SLIDE) {
            float dir = forward ? 1f : -1f;
            in = slide(dir, 0f);
            out = slide(0f, -dir);
        }
        if (in != null) {
            in.setDuration(durationMs);
            out.setDuration(durationMs);
        }
        setInAnimation(in);
        setOutAnimation(out);
        setDisplayedChild(index);
    }

    private static Animation slide(float fromX, float toX) {
        return new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
    }
}
