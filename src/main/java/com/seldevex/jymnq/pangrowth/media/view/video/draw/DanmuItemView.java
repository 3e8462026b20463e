/*
 * Shows one scrolling message: it inflates a text layout into itself and measures itself after
 * each text change, so DanmuView can size and animate it.
 */
package com.seldevex.jymnq.pangrowth.media.view.video.draw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.seldevex.jymnq.R;

class DanmuItemView extends ConstraintLayout {
    private final TextView textView;
    /**
     * DanmuView reads this when the item's animation ends, to return the text to its queue.
     */
    public String text;

    DanmuItemView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_danmu_item, this, true);
        textView = view.findViewById(R.id.text);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        // A null text is ignored, and the previous text and size stay.
        if (text == null) return;
        this.text = text;
        if (this.textView != null) this.textView.setText(this.text);
        // measure(0, 0) passes UNSPECIFIED specs, so the view takes its full content size.
        // DanmuView reads getMeasuredWidth right after setText, before any layout pass.
        this.measure(0, 0);
    }
}
