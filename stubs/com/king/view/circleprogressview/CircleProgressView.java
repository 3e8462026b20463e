/*
 * Stand-in for the circle progress view library, which can't be had here: an arc drawn for the
 * progress (0 to 100), which showAnimation moves, telling the listener of each step. One animation
 * runs at a time: a new one stops the one still running.
 */
package com.king.view.circleprogressview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    public interface OnChangeListener {
        void onProgressChanged(float currentProgress, float targetProgress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private OnChangeListener onChangeListener;
    private ValueAnimator animator;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void showAnimation(int from, final int to, int duration) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(from, to).setDuration(duration);
        animator.addUpdateListener(animation -> {
            setProgress((Integer) animation.getAnimatedValue());
            if (onChangeListener != null) onChangeListener.onProgressChanged(progress, to);
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
