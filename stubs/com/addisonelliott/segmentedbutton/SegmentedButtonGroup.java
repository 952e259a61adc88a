// Stand-in for com.addisonelliott.segmentedbutton.SegmentedButtonGroup of the SegmentedButton
// library, which no registry here serves. It is not that library: it holds only the members that
// the app calls, written from those calls. It is a LinearLayout whose children (any views, set in
// the layout) are the segments: the selected one is in the selected state, and a tap on another
// one selects it and tells the listener its position. It reads no attributes of its own.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout {

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    private int position;
    private OnPositionChangedListener onPositionChangedListener;

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setSelected(indexOfChild(child) == position);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int tapped = indexOfChild(view);
                if (tapped != position) {
                    setPosition(tapped, true);
                    if (onPositionChangedListener != null) {
                        onPositionChangedListener.onPositionChanged(tapped);
                    }
                }
            }
        });
    }

    /**
     * Selects the segment at position. The stand-in does not animate.
     */
    public void setPosition(int position, boolean animate) {
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        this.onPositionChangedListener = onPositionChangedListener;
    }
}
