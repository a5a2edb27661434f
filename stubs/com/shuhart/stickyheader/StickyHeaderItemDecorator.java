package com.shuhart.stickyheader;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for com.shuhart.stickyheader.StickyHeaderItemDecorator (sticky header library, not on
 * Maven Central): draws the header of the section at the top of the list over the rows, pushed up
 * by the next section's header as it scrolls in.
 */
public class StickyHeaderItemDecorator extends RecyclerView.ItemDecoration {

    private final StickyAdapter adapter;
    private RecyclerView.ViewHolder headerHolder;
    private int boundHeaderPosition = RecyclerView.NO_POSITION;

    public StickyHeaderItemDecorator(StickyAdapter adapter) {
        this.adapter = adapter;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(this);
        recyclerView.addItemDecoration(this);
        boundHeaderPosition = RecyclerView.NO_POSITION;
    }

    /** Header position of the first visible row, or NO_POSITION when the list is empty. */
    int currentHeaderPosition(RecyclerView parent) {
        if (parent.getChildCount() == 0) return RecyclerView.NO_POSITION;
        int top = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (top == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION;
        return adapter.getHeaderPositionForItem(top);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int headerPos = currentHeaderPosition(parent);
        if (headerPos == RecyclerView.NO_POSITION) return;
        if (headerHolder == null) {
            headerHolder = adapter.onCreateHeaderViewHolder(parent);
        }
        View header = headerHolder.itemView;
        if (headerPos != boundHeaderPosition || header.getWidth() != parent.getWidth()) {
            adapter.onBindHeaderViewHolder(headerHolder, headerPos);
            boundHeaderPosition = headerPos;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        // the next section's header pushes this one up
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos != RecyclerView.NO_POSITION && adapter.getHeaderPositionForItem(pos) == pos && pos != headerPos) {
                if (child.getTop() < header.getHeight()) offset = child.getTop() - header.getHeight();
                break;
            }
        }
        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
    }
}
