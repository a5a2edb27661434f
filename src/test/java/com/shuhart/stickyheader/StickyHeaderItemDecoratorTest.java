package com.shuhart.stickyheader;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pinned header is the one of the section of the first visible row (callers' sectioned lists). */
@RunWith(RobolectricTestRunner.class)
public class StickyHeaderItemDecoratorTest {

    /** Rows 0 and 5 are section titles; each section has four rows under its title. */
    static final class Sections extends StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
        int boundHeader = -1;

        @Override public int getHeaderPositionForItem(int itemPosition) { return itemPosition < 5 ? 0 : 5; }
        @Override public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int headerPosition) {
            boundHeader = headerPosition;
            ((TextView) holder.itemView).setText("section " + headerPosition);
        }
        @Override public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) { return onCreateViewHolder(parent, 0); }
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView v = new TextView(parent.getContext());
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(v) { };
        }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { ((TextView) holder.itemView).setText("row " + position); }
        @Override public int getItemCount() { return 10; }
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 400, 150);
    }

    @Test
    public void pinsHeaderOfFirstVisibleSection() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new LinearLayoutManager(context));
        Sections adapter = new Sections();
        rv.setAdapter(adapter);
        StickyHeaderItemDecorator decorator = new StickyHeaderItemDecorator(adapter);
        decorator.attachToRecyclerView(rv);
        layout(rv);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 150, Bitmap.Config.ARGB_8888));

        rv.scrollToPosition(2);
        layout(rv);
        decorator.onDrawOver(canvas, rv, new RecyclerView.State());
        assertEquals(0, adapter.boundHeader);

        rv.scrollToPosition(7);
        layout(rv);
        decorator.onDrawOver(canvas, rv, new RecyclerView.State());
        assertEquals(5, adapter.boundHeader);
        assertEquals(1, rv.getItemDecorationCount());
    }
}
