package com.github.ygngy.multiswipe;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * What the list screens rely on: a row dragged right runs a swipe of its left list, dragged left one of
 * its right list, onSwipeDone gets that swipe's id, and a row without swipes cannot be swiped.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiSwipeAdapterKtTest {

    static DirectionStyle swipe(int id) {
        SwipeState state = new SwipeState();
        return new DirectionStyle(id, new IconColorStyle(new DrawableIcon(null), state, Color.GRAY),
                new IconColorStyle(new DrawableIcon(null), state, Color.GREEN));
    }

    static final class Row extends RecyclerView.ViewHolder implements MultiSwipe {
        final LeftSwipeList left;
        final RightSwipeList right;
        final List<Integer> done = new ArrayList<>();

        Row(View v, LeftSwipeList left, RightSwipeList right) {
            super(v);
            this.left = left;
            this.right = right;
        }

        @Override public LeftSwipeList getLeftSwipeList() { return left; }
        @Override public RightSwipeList getRightSwipeList() { return right; }
        @Override public Object onSwipeDone(int swipeId) { done.add(swipeId); return null; }
    }

    @Test
    public void swipeDirectionChoosesListAndIdReachesHolder() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView rv = new RecyclerView(context);
        MultiSwipeAdapterKt.Callback callback = new MultiSwipeAdapterKt.Callback(0.1f, false);
        View itemView = new FrameLayout(context);
        itemView.layout(0, 0, 1000, 100);
        Row row = new Row(itemView, new LeftSwipeList(swipe(2), swipe(3)), new RightSwipeList(swipe(1)));

        assertEquals(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, callback.getSwipeDirs(rv, row));
        callback.onSwiped(row, ItemTouchHelper.RIGHT);
        callback.onSwiped(row, ItemTouchHelper.LEFT);
        // dragged right past two thresholds: the second swipe of the left list
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888));
        callback.onChildDraw(canvas, rv, row, 250f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        callback.onSwiped(row, ItemTouchHelper.RIGHT);
        assertEquals(List.of(2, 1, 3), row.done);

        Row none = new Row(new FrameLayout(context), null, new RightSwipeList());
        assertEquals(0, callback.getSwipeDirs(rv, none));
    }
}
