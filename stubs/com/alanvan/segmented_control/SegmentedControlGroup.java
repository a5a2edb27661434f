package com.alanvan.segmented_control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for com.alanvan.segmented_control.SegmentedControlGroup (segmented control library, not on
 * Maven Central): a horizontal row of SegmentedControlButton children of equal width, one of them
 * selected. A tap on a button selects it and passes its index to the callback; setSelectedIndex
 * selects without calling the callback.
 */
public class SegmentedControlGroup extends LinearLayout {

    private Function1<? super Integer, ?> onSelectedOptionChangeCallback;
    private int selectedIndex = -1;

    public SegmentedControlGroup(Context context) {
        this(context, null);
    }

    public SegmentedControlGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnSelectedOptionChangeCallback(Function1<? super Integer, ?> callback) {
        onSelectedOptionChangeCallback = callback;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Selects the button at index (no animation here); the callback is not called. */
    public void setSelectedIndex(int index, boolean shouldAnimate) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        lp.width = 0;
        lp.weight = 1;
        child.setLayoutParams(lp);
        child.setOnClickListener(v -> {
            int index = indexOfChild(v);
            setSelectedIndex(index, true);
            if (onSelectedOptionChangeCallback != null) {
                onSelectedOptionChangeCallback.invoke(index);
            }
        });
        child.setSelected(indexOfChild(child) == selectedIndex);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }
}
