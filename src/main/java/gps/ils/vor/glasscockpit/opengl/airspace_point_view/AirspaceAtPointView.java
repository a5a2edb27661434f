package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.dialogs.AirspaceSelectionHandler;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * OpenGL cross-section of the airspaces at one map point, drawn by {@link AirspaceColumnRenderer}.
 * Rendering happens only on request ({@code RENDERMODE_WHEN_DIRTY}).
 *
 * <p>Touch: a one-finger drag that starts in the left {@code ZONE_FRAC} strip zooms, anywhere else
 * it scrolls up/down. A tap without movement reports the airspace under the finger; holding still
 * on an airspace opens a peek. A second finger or a cancel ends the gesture.
 */
public class AirspaceAtPointView extends GLSurfaceView
{

    /** Width of the left zoom strip as a fraction of the view width. */
    private static final float ZONE_FRAC = 0.16f;

    /** Load token: each load thread captures the current value; only the newest result is
     *  applied to the renderer, a stale result is discarded. */
    final AtomicInteger loadGeneration = new AtomicInteger();
    /** Gesture state. The first finger's start decides the gesture: inside the
     *  {@code ZONE_FRAC} strip = zoom, anywhere else = scroll up/down. */
    private static final int TOUCH_NONE = 0, TOUCH_ZOOM = 1, TOUCH_PAN = 2;
    private int   touchMode = TOUCH_NONE;
    private float downGlY;      // zoom: pointer Y in GL at touch-down
    private float lastGlY;      // scroll: previous pointer Y in GL
    private float downXpx, downYpx;   // touch-down screen position for distinguishing tap vs swipe
    boolean touchMoved = false;
    AirspaceClickListener clickListener = null;
    /** Airspace under the finger at touch-down, waiting for the peek to start. */
    AirspaceItem peekItem = null;
    /** Peek currently open. */
    boolean peekActive = false;
    /** Delayed re-render while the renderer still waits for wind data. */
    final Runnable windRetry = new WindRetryTask(this);
    int windRetryCount = 0;
    boolean windRetryPosted = false;

    /** Rain animation: one step per frame while the renderer animates rain. */
    boolean rainTickPosted = false;
    private final Runnable rainTick = new RainTickTask(this);

    private static final long RAIN_FRAME_MS = 40L;        // ~25 fps rain animation
    static final long WIND_RETRY_MS = 1000L;      // delay between wind retries
    /** Maximum number of wind retries after a render. */
    static final int WIND_RETRY_MAX = 30;
    final AirspaceColumnRenderer renderer;

    public AirspaceAtPointView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        renderer = new AirspaceColumnRenderer(context);
        // Keep the GL context alive while the activity is paused.
        setPreserveEGLContextOnPause(true);
        // RGBA8888 with alpha, no depth or stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        // Translucent surface, so the transparent area shows what lies underneath.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /** Starts an asynchronous load of the airspace column at the given position; only the
     *  newest load is applied. */
    public final void loadAirspaceAt(double latitude, double longitude, float acAlt_ft, float maxAlt_ft,
                                     AirspaceSettings ft, TimeRange aupInterval, String mapFilterKey)
    {
        // Update the aircraft altitude synchronously: the next frame uses it right away.
        renderer.setAircraftAlt(acAlt_ft);
        // Copy the filter so later changes by the caller do not affect the running load.
        final AirspaceSettings filterCopy = new AirspaceSettings(ft);
        // Incremented before the thread starts, so any older thread still running sees a mismatch
        // and drops its result.
        final int generation = loadGeneration.incrementAndGet();
        Thread t = new AirspaceLoadThread(this, latitude, longitude, maxAlt_ft,
                filterCopy, aupInterval, mapFilterKey, generation);
        // Low priority keeps the load from competing with the UI and GL threads.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
        requestRender();
    }

    /** Passes the altitude label format to the renderer. */
    public final void setFilter(String qnhUnitQnh, String qnhUnitFl, String qnhUnitFlMin, boolean soloFlagPhrases)
    {
        renderer.setQnhFormat(qnhUnitQnh, qnhUnitFl, qnhUnitFlMin, soloFlagPhrases);
    }

    /** Sets the wind validity time and restarts the wind retries. */
    public final void setWindTime(long windValidTime)
    {
        renderer.setWindValidTime(windValidTime);
        // The retry budget is reset only here, so WIND_RETRY_MAX limits retries per wind time and
        // not per render.
        windRetryCount = 0;
        requestRender();
    }

    @Override
    public final void requestRender()
    {
        // Every render request also arms one wind check 250 ms later; windRetryPosted keeps at
        // most one check or retry pending.
        super.requestRender();
        // Schedule one wind/rain check after each render request.
        if (!windRetryPosted)
        {
            windRetryPosted = true;
            postDelayed(new WindCheckTask(this), 250);
        }
        postRainTick();
    }

    /** One rain step + render, scheduled at most once at a time. */
    public final void postRainTick()
    {
        // The flag guarantees at most one pending rainTick, so repeated requests do not speed up
        // the animation.
        if (rainTickPosted) return;
        rainTickPosted = true;
        postDelayed(rainTick, RAIN_FRAME_MS);
    }

    /** True when the item's band is hidden by the map's airspace filters. */
    public final boolean selectItem(AirspaceItem item)
    {
        return renderer.isItemHidden(item);
    }

    // ---- INTERACTION: zoom strip + scroll up/down ----

    /** Touch handling: the first finger's start position decides the gesture — inside the left
     *  {@code ZONE_FRAC} strip = zoom, anywhere else = scroll up/down. A second finger cancels the
     *  gesture. A tap without movement reports the airspace under the finger to the click listener. */
    @SuppressWarnings("AccessibilityOverride")
    @Override
    public final boolean onTouchEvent(MotionEvent e)
    {
        // A zero height would divide by zero in the GL Y conversion below, so the event is left
        // unhandled.
        final int w = getWidth(), h = getHeight();
        if (h <= 0) return false;
        // GL Y runs from 1 at the top edge to 0 at the bottom, e.g. h=800 and y=200 give 0.75.
        final float glY = 1f - e.getY() / h;
        switch (e.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // With w=1000 and ZONE_FRAC=0.16, a touch-down at x<160 px zooms and anything else
                // scrolls.
                touchMode = (e.getX() < w * ZONE_FRAC) ? TOUCH_ZOOM : TOUCH_PAN;
                downGlY = glY; lastGlY = glY;
                downXpx = e.getX(); downYpx = e.getY();
                touchMoved = false;
                // Cancelling first clears peekItem and any pending peekStarter from the previous
                // touch before a new item is armed.
                cancelPeek();   // a new touch also closes an open peek
                // Possible peek: armed after the tap timeout, only in scroll mode and if there is
                // a click listener to present it.
                if (touchMode == TOUCH_PAN && clickListener != null)
                {
                    // X is passed as a fraction of the width, 0..1, so it matches the same space
                    // as glY.
                    peekItem = renderer.findItemAt(e.getX() / w, glY);
                    if (peekItem != null)
                        postDelayed(peekStarter, ViewConfiguration.getTapTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // While a peek is open the finger is not used for zoom or scroll until UP or
                // CANCEL.
                if (peekActive) return true;   // peek in progress: no scrolling or zooming
                if (!touchMoved)
                {
                    // Until the finger leaves the touch-slop square, small jitter still counts as
                    // a tap or a hold for the peek.
                    final float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(e.getX() - downXpx) > slop || Math.abs(e.getY() - downYpx) > slop)
                    {
                        touchMoved = true;
                        cancelPeek();   // real scroll: no peek during scrolling
                    }
                }
                if (touchMode == TOUCH_ZOOM)
                {
                    // Zoom is measured against the touch-down Y, not the previous event, so the
                    // drag is absolute for the whole gesture.
                    if (renderer.scaleDrag(downGlY, glY)) requestRender();
                }
                else if (touchMode == TOUCH_PAN && renderer.pan(glY - lastGlY))
                    requestRender();
                // Updated on every move, including zoom moves, so a later scroll delta never spans
                // stale positions.
                lastGlY = glY;
                return true;
            case MotionEvent.ACTION_UP:
                // Tap without movement and without an open peek: report the tapped airspace.
                if (!touchMoved && !peekActive && clickListener != null)
                {
                    AirspaceItem hit = renderer.findItemAt(e.getX() / getWidth(), glY);
                    // The listener must also implement AirspaceSelectionHandler, or this cast
                    // throws.
                    if (hit != null) ((AirspaceSelectionHandler) clickListener).onAirspaceSelected(hit);
                }
                cancelPeek();
                touchMode = TOUCH_NONE;
                // Clears the zoom anchor so the next drag starts from the current scale.
                renderer.endScaleDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:   // 2nd finger ends the gesture
                // Marking the gesture as moved keeps a later UP from reporting a tap.
                touchMoved = true;   // cancel any tap / peek too
                cancelPeek();
                touchMode = TOUCH_NONE;
                renderer.endScaleDrag();
                return true;
        }
        return super.onTouchEvent(e);
    }

    /** Starts the peek only if the touch is still held in place on the view. */
    private final Runnable peekStarter = new PeekStarter(this);

    /** Closes an open peek and removes a still-scheduled peek start. */
    public final void cancelPeek()
    {
        removeCallbacks(peekStarter);
        peekItem = null;
        if (peekActive)
        {
            peekActive = false;
            // The dismiss callback fires only when a peek was actually open, not for a merely
            // scheduled one.
            if (clickListener != null) ((AirspaceSelectionHandler) clickListener).onDismissRequested();
        }
    }

    @Override
    public final void onDetachedFromWindow()
    {
        // Removing the pending tick and clearing the flag lets a later postRainTick schedule again
        // after reattach.
        removeCallbacks(rainTick);
        rainTickPosted = false;
        super.onDetachedFromWindow();
    }

    public void setAircraftAltitude_ft(float altitude_ft)
    {
        renderer.setAircraftAlt(altitude_ft);
        requestRender();
    }

    /** The cross-section's text scale, see {@link AirspaceColumnRenderer#setTextScale}. */
    public void setTextScale(float ts)
    {
        renderer.setTextScale(ts);
        requestRender();
    }

    /** Cloud label format, passed to the renderer. */
    public void setCloudFormat(String modeForAllCloudHeights)
    {
        renderer.setCloudBaseWord(modeForAllCloudHeights);
    }

    /** Hides or shows the content drawn by the renderer. */
    public void setContentHidden(boolean hidden)
    {
        renderer.setContentHidden(hidden);
        requestRender();
    }

    public void setOnAirspaceClickListener(AirspaceClickListener clickListener)
    {
        this.clickListener = clickListener;
    }
}
