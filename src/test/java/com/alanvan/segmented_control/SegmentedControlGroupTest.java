package com.alanvan.segmented_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** What the callers rely on: a tap reports the segment index; setSelectedIndex selects without a report. */
@RunWith(RobolectricTestRunner.class)
public class SegmentedControlGroupTest {

    @Test
    public void tapReportsIndexAndSetSelectedIndexDoesNot() {
        Context context = RuntimeEnvironment.getApplication();
        SegmentedControlGroup group = new SegmentedControlGroup(context);
        SegmentedControlButton utc = new SegmentedControlButton(context);
        SegmentedControlButton local = new SegmentedControlButton(context);
        group.addView(utc);
        group.addView(local);
        List<Integer> reported = new ArrayList<>();
        group.setOnSelectedOptionChangeCallback(index -> { reported.add(index); return Unit.INSTANCE; });

        group.setSelectedIndex(1, false);
        assertTrue(reported.isEmpty());
        assertTrue(local.isSelected());
        assertFalse(utc.isSelected());

        utc.performClick();
        assertEquals(List.of(0), reported);
        assertEquals(0, group.getSelectedIndex());
        assertTrue(utc.isSelected());
        assertFalse(local.isSelected());
    }
}
