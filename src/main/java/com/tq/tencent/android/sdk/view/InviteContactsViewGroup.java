/*
 * A flow layout: onMeasure and onLayout run the same wrapping walk over the visible children, with
 * a 6 px gap after each child and between rows, so the measured size matches the positions laid
 * out. Children keep their own measured size, and GONE children take no space. The two walks must
 * stay in step, because onLayout reuses the measured widths and wraps against the final width.
 */
package com.tq.tencent.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, starting a new row when the next child doesn't
 * fit: the tips, then one chip per chosen friend.
 */
public class InviteContactsViewGroup extends ViewGroup {

    /**
     * The gap in raw pixels, not dp, used both across a row and between rows.
     */
    private static final int MARGIN = 6;

    public InviteContactsViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit nothing ever wraps, and all children share one row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child may be at most as wide as the group, or unbounded when the group is;
            // heights are always unbounded.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth, maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Wraps only when the row already holds a child, so a child wider than the row still
            // gets a row of its own. Example with maxWidth 100: widths 40 and 50 fit (x is 46
            // after the first, and 46+50=96), then x becomes 102, so a third child of width 10
            // starts row two.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + MARGIN;
                rowHeight = 0;
            }
            x += w + MARGIN;
            // widest includes the gap after the last child of the widest row.
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // resolveSize fits the result to the parent's limits: the spec's size under EXACTLY, at
        // most that size under AT_MOST.
        setMeasuredDimension(resolveSize(widest, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the laid-out width, which equals the measured one unless the parent gave
        // the group a different size.
        int maxWidth = r - l;
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + MARGIN;
                rowHeight = 0;
            }
            // Positions are relative to the group's top-left corner; padding is not applied.
            child.layout(x, y, x + w, y + h);
            x += w + MARGIN;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
