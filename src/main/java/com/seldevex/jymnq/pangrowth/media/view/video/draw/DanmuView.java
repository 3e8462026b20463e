/*
 * Scrolls text messages right to left across its own width in an endless cycle. setItems fills
 * pendingTexts and starts one message once the width is known. Each message starts the next when
 * it has moved twice its own width. When it finishes, its text goes back to the tail of
 * pendingTexts, so the same texts keep looping. activeTexts holds the texts on screen. hasAnimated
 * records that at least one message has finished; after that, setItems no longer starts a chain
 * itself, and new texts only join the queue.
 */
package com.seldevex.jymnq.pangrowth.media.view.video.draw;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DanmuView extends FrameLayout {
    /**
     * Stays 0 until the first measure or global layout. New items start at this left margin, just
     * past the right edge.
     */
    private int containerWidth = 0;
    private LinkedList<String> pendingTexts = new LinkedList<>();
    private LinkedList<String> activeTexts = new LinkedList<>();
    private AtomicBoolean hasAnimated = new AtomicBoolean(false);

    DanmuView(Context context) {
        super(context);
    }

    private void addItem(final String text) {
        DanmuItemView item = new DanmuItemView(getContext());
        item.setText(text);
        // The item already measured itself in setText, so these sizes are its real content size.
        ViewGroup.MarginLayoutParams lp = new ConstraintLayout.LayoutParams(item.getMeasuredWidth(), item.getMeasuredHeight());
        lp.leftMargin = containerWidth;
        animateItem(item);
        addView(item, lp);
    }

    /**
     * Moves the item left by containerWidth plus its own width over 8000 ms at constant speed,
     * from just beyond the right edge to just beyond the left edge. nextInit is a one-element
     * array so the listener can change it; it lets each item start at most one successor.
     */
    private void animateItem(final DanmuItemView item) {
        final boolean[] nextInit = {false};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            item.animate().translationXBy(-(containerWidth + item.getMeasuredWidth())).setDuration(8000)
                    .setInterpolator(new LinearInterpolator()).setUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The animator's value runs from 0 to 1, so this product is the number
                            // of pixels moved so far. With width 1000 and item 200, the trip is
                            // 1200 px and the next message starts at 400 px, about 2.7 s in.
                            float val = (Float) animation.getAnimatedValue() * (containerWidth + item.getMeasuredWidth());
                            if (val >= item.getMeasuredWidth() * 2 && !nextInit[0]) {
                                nextInit[0] = true;
                                String text = pendingTexts.poll();
                                if (text != null) {
                                    activeTexts.add(text);
                                    addItem(text);
                                }
                            }
                        }
                    }).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!hasAnimated.get()) hasAnimated.set(true);
                    if (item.text != null) {
                        // remove drops the first equal entry. Re-adding at the tail makes this
                        // text reappear only after the others queued before it.
                        activeTexts.remove(item.text);
                        pendingTexts.add(item.text);
                    }
                    removeView(item);
                    // No bubble is left to start the next one: the chain starts again.
                    if (activeTexts.isEmpty()) {
                        String text = pendingTexts.poll();
                        if (text != null) {
                            activeTexts.add(text);
                            addItem(text);
                        }
                    }
                }
            }).start();
        }
    }

    public void setItems(ArrayList<String> data) {
        for (String text : data) {
            // Texts already in the queue or repeated within data are skipped. Texts currently on
            // screen are not in pendingTexts, so they can be queued again.
            if (!pendingTexts.contains(text)) pendingTexts.add(text);
        }
        // A width of 0 means the view has not been measured yet. Starting a message then would
        // give it a zero start margin and travel distance, so the start waits for the first
        // layout.
        if (containerWidth == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        containerWidth = getMeasuredWidth();
                        // Removing the listener makes this block run once, on the first layout.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Only starts a chain before any message has finished and while none
                        // runs. Otherwise setItems just adds to the queue.
                        if (!hasAnimated.get() && activeTexts.isEmpty()) {
                            String text = pendingTexts.poll();
                            if (text != null) {
                                activeTexts.add(text);
                                addItem(text);
                            }
                        }
                    }
                });
            }
        } else {
            if (!hasAnimated.get() && activeTexts.isEmpty()) {
                String text = pendingTexts.poll();
                if (text != null) {
                    activeTexts.add(text);
                    addItem(text);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the start margin current for items created later. Items already moving keep the
        // distance they were given.
        containerWidth = getMeasuredWidth();
    }
}
