/*
 * After the list draws its rows, dispatchDraw walks back from the first visible position to the
 * nearest position the adapter marks as pinned, and draws that row's view again over the top of
 * the list. Nothing extra is drawn when the adapter is not a PinnedSectionListAdapter, when the
 * list has no children, or when the first row sits fully at the top.
 */
package com.tormedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 列表：滚动时把最近一个已滚过的置顶行（适配器的 isPinnedSection）画在列表顶部
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isPinnedSection(int position);
    }

    /**
     * Passed back as convertView on each draw, so the adapter can rebind one view instead of
     * creating a new one every frame.
     */
    private View pinnedView;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        if (first == 0 && getChildAt(0).getTop() >= 0) {
            return;
        }
        // Searching downward from first finds the header of the section the top row belongs to.
        // Example: with headers at 0 and 10 and first at 14, position 10 is drawn.
        for (int pos = first; pos >= 0; pos--) {
            if (pos < adapter.getCount() && ((PinnedSectionListAdapter) adapter).isPinnedSection(pos)) {
                pinnedView = adapter.getView(pos, pinnedView, this);
                // The width matches the list exactly and the height comes from the content,
                // because this view is never added to the list's hierarchy.
                pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                pinnedView.layout(0, 0, getWidth(), pinnedView.getMeasuredHeight());
                canvas.save();
                canvas.translate(getPaddingLeft(), getPaddingTop());
                pinnedView.draw(canvas);
                canvas.restore();
                return;
            }
        }
    }
}
