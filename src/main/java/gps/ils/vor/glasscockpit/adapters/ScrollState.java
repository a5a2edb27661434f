/*
 * Snapshot of a list's scroll position: the index of the first visible item and the top offset of
 * the first child.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps scroll state between list view re-creations
 */
public class ScrollState {
    public int firstItemPos = 0;
    public int firstItemOffset = 0;

    public static ScrollState capture(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        View topView = recyclerView.getChildAt(0);
        ScrollState state = new ScrollState();
        state.firstItemPos = (layoutManager).findFirstVisibleItemPosition();
        // The offset is the child's top minus the top padding, and 0 when there is no child. For
        // example, a top of 4 with padding 16 gives -12.
        state.firstItemOffset = (topView == null ? 0 : topView.getTop()
                - recyclerView.getPaddingTop());
        return state;
    }
}
