// Stand-in for com.aynal AnimatedStepBar: a bar filled up to step n of m.
package com.aynal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedStepBar extends View {

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int current;
    private int total;

    public AnimatedStepBar(Context context) {
        super(context);
        init();
    }

    public AnimatedStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        filledPaint.setColor(0xFF1565C0);
        restPaint.setColor(0xFFDDDDDD);
    }

    void setStep(int current, int total) {
        this.current = current;
        this.total = total;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, restPaint);
        if (total > 0 && current > 0) {
            rect.set(0, 0, w * Math.min(current, total) / total, h);
            canvas.drawRoundRect(rect, r, r, filledPaint);
        }
    }
}
