package com.github.ygngy.multiswipe;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for com.github.ygngy.multiswipe.MultiSwipeAdapterKt (multi-swipe library, not on Maven
 * Central): multiSwiping attaches swiping to a RecyclerView whose view holders implement MultiSwipe.
 * Dragging a row to the right shows its left swipe list, to the left its right list; the further the
 * drag, the later swipe of the list is chosen (one swipe per threshold width). Letting go past the
 * threshold calls onSwipeDone with the swipe's id and puts the row back.
 */
public final class MultiSwipeAdapterKt {
    private MultiSwipeAdapterKt() {
    }

    /**
     * @param theme          the library's theme: null, the swipe contents carry their own look
     * @param labels         the library's label flag (this stand-in draws icons only)
     * @param haptic         vibrate when a swipe becomes active
     * @param swipeThreshold fraction of the row width to drag before a swipe is active
     */
    public static ItemTouchHelper multiSwiping(RecyclerView recyclerView, Object theme, boolean labels,
                                               boolean haptic, float swipeThreshold) {
        ItemTouchHelper helper = new ItemTouchHelper(new Callback(swipeThreshold, haptic));
        helper.attachToRecyclerView(recyclerView);
        return helper;
    }

    /** The swipe of list chosen by a drag of |dX| on a row of the given width, or null. */
    static DirectionStyle swipeAt(SwipeList list, float dX, int width, float threshold) {
        if (list == null || list.size() == 0 || width <= 0) return null;
        float step = Math.max(threshold, 0.01f) * width;
        int index = (int) Math.min(list.size() - 1, Math.max(0, Math.abs(dX) / step - 1));
        return list.get(index);
    }

    static final class Callback extends ItemTouchHelper.SimpleCallback {
        private final float threshold;
        private final boolean haptic;
        private final Paint paint = new Paint();
        private DirectionStyle lastActive;

        Callback(float threshold, boolean haptic) {
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            this.threshold = threshold;
            this.haptic = haptic;
        }

        @Override
        public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
            if (!(holder instanceof MultiSwipe)) return 0;
            MultiSwipe ms = (MultiSwipe) holder;
            int dirs = 0;
            if (ms.getLeftSwipeList() != null && ms.getLeftSwipeList().size() > 0) dirs |= ItemTouchHelper.RIGHT;
            if (ms.getRightSwipeList() != null && ms.getRightSwipeList().size() > 0) dirs |= ItemTouchHelper.LEFT;
            return dirs;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder,
                              @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder holder) {
            return threshold;
        }

        @Override
        public float getSwipeEscapeVelocity(float defaultValue) {
            return Float.MAX_VALUE; // a fling alone does not choose a swipe
        }

        private SwipeList listFor(RecyclerView.ViewHolder holder, float dX) {
            MultiSwipe ms = (MultiSwipe) holder;
            return dX > 0 ? ms.getLeftSwipeList() : ms.getRightSwipeList();
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            View row = holder.itemView;
            if (holder instanceof MultiSwipe && dX != 0) {
                DirectionStyle swipe = swipeAt(listFor(holder, dX), dX, row.getWidth(), threshold);
                if (swipe != null) {
                    boolean active = Math.abs(dX) >= threshold * row.getWidth();
                    IconColorStyle style = active ? swipe.activated : swipe.normal;
                    if (style != null) {
                        if (style.state != null) {
                            style.state.progress = Math.abs(dX) / Math.max(1, row.getWidth());
                            style.state.activated = active;
                        }
                        paint.setColor(style.backgroundColor);
                        float left = dX > 0 ? row.getLeft() : row.getRight() + dX;
                        float right = dX > 0 ? row.getLeft() + dX : row.getRight();
                        c.drawRect(left, row.getTop(), right, row.getBottom(), paint);
                        Drawable d = style.icon == null ? null : style.icon.drawable;
                        if (d != null) {
                            int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : row.getHeight() / 2;
                            int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : row.getHeight() / 2;
                            int margin = Math.max(0, (row.getHeight() - h) / 2);
                            int top = row.getTop() + (row.getHeight() - h) / 2;
                            int x = dX > 0 ? row.getLeft() + margin : row.getRight() - margin - w;
                            d.setBounds(x, top, x + w, top + h);
                            d.draw(c);
                        }
                    }
                    if (active && swipe != lastActive && haptic && isCurrentlyActive) {
                        row.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                    }
                    lastActive = active ? swipe : null;
                    if (isCurrentlyActive) lastDx = dX;
                }
            }
            super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
        }

        private float lastDx;

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            if (holder instanceof MultiSwipe) {
                float dX = lastDx != 0 ? lastDx : (direction == ItemTouchHelper.RIGHT ? 1 : -1) * threshold * holder.itemView.getWidth();
                DirectionStyle swipe = swipeAt(listFor(holder, direction == ItemTouchHelper.RIGHT ? Math.abs(dX) : -Math.abs(dX)),
                        dX, holder.itemView.getWidth(), threshold);
                lastDx = 0;
                lastActive = null;
                if (swipe != null) ((MultiSwipe) holder).onSwipeDone(swipe.id);
            }
            RecyclerView.Adapter<?> adapter = holder.getBindingAdapter();
            int pos = holder.getBindingAdapterPosition();
            if (adapter != null && pos != RecyclerView.NO_POSITION) adapter.notifyItemChanged(pos);
        }
    }
}
