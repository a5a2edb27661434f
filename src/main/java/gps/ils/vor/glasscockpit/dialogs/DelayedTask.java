/*
 * Shows a small undecorated dialog in place of an Android Toast, with at most one shown at a time
 * through the static shownToast. showToast creates and shows it and starts a timer that dismisses
 * it. The user can drag it up or down, and the timer pauses during the drag and restarts on
 * release. The toast's edge and distance are stored per orientation in shared preferences, and
 * onCreate reads them back to place the next toast. A tap without a drag dismisses it.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class DelayedTask extends Dialog {
    /**
     * Toast.LENGTH_LONG maps to 3500 ms, and every other duration value maps to 2000 ms.
     */
    private static final int LENGTH_SHORT_MS = 2000;
    private static final int LENGTH_LONG_MS = 3500;

    /**
     * Both keys get a "_land" or "_port" suffix, so each orientation has its own stored position.
     */
    private static final String KEY_ANCHOR_TOP = "ToastAnchorTop";
    private static final String KEY_EDGE_OFFSET_K = "ToastEdgeOffsetK";
    /**
     * Read only when no per-orientation anchor has been stored yet.
     */
    private static final String OLD_KEY_ON_TOP = "toastOnTop";
    private static final int MIN_TIME_AFTER_DRAG_MS = 500;
    /**
     * Default edge offsets as fractions of screen height, used when no offset is stored.
     */
    private static final float DEF_OFFSET_K_TOP = 0.05f;
    private static final float DEF_OFFSET_K_BOTTOM = 0.06666667f;

    /**
     * The toast currently shown, replaced by showToast and cleared by dismissToast only when it
     * still refers to the dismissed instance.
     */
    private static DelayedTask shownToast = null;
    private final int screenHeight, toastHeight, dragThreshold;
    private final boolean hideUi;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int durationMs;

    private Runnable dismissRunnable = null;
    private long dismissTime = 0, remainingTime = 0;
    private float dragStartY = 0;
    private int windowStartY = 0;
    private boolean isDragging = false;

    public DelayedTask(@NonNull final Activity activity, final String message,
                       final int durationMs, final boolean hideUi) {
        super(activity);
        this.context = activity;
        this.hideUi = hideUi;
        this.durationMs = durationMs;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A non-focusable window leaves input focus with the activity, and top gravity makes
        // params.y an offset from the top edge.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        AppUtils.setFullscreenWindow(getWindow());
        View view = LayoutInflater.from(activity).inflate(R.layout.dlg_fiftoast, null);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        setContentView(view);

        // The decor view height is 0 before layout, and in that case the display height is used.
        int height = 0;
        try {
            height = activity.getWindow().getDecorView().getHeight();
        } catch (final Exception ignored) {}

        if (height <= 0) {
            height = activity.getResources().getDisplayMetrics().heightPixels;
        }
        screenHeight = height;

        // The view is measured before it is shown so its height is known for the clamping in
        // onCreate and during drags; a failed measure leaves 0.
        int toastH = 0;
        try {
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    activity.getResources().getDisplayMetrics().widthPixels,
                    View.MeasureSpec.AT_MOST);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            toastH = view.getMeasuredHeight();
        } catch (final Exception ignored) {}
        toastHeight = toastH;
        // Ten density-independent pixels in pixels, for example 27 px at density 2.75.
        dragThreshold = (int) (10f * activity.getResources().getDisplayMetrics().density);
    }

    /** Dismisses the currently shown toast dialog. */
    public static void dismissCurrent() {
        if (shownToast != null) shownToast.dismissToast();
    }

    /**
     * A drop-in replacement for Android Toast class.
     * Dismisses the currently shown Toast dialog, if there is any, and only then shows a new one.
     */
    public static boolean showToast(@NonNull final Context context, final String message,
                                    final int duration, final boolean hideUi) {
        try {
            // Returns false for a context that is not an Activity, for a finishing or destroyed
            // activity, or when showing throws.
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                if (!(activity.isFinishing() || activity.isDestroyed())) {
                    dismissCurrent();
                    final int durationMs = duration == Toast.LENGTH_LONG
                            ? LENGTH_LONG_MS : LENGTH_SHORT_MS;
                    final DelayedTask dialog = new DelayedTask(activity, message, durationMs, hideUi);
                    dialog.show();
                    // shownToast is set only after show() succeeds, so the next call dismisses
                    // this toast first.
                    shownToast = dialog;
                    dialog.startDismissTimer(durationMs);
                    return true;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public final void dismissToast() {
        cancelDismissTimer();
        try {
            dismiss();
        } catch (final Exception ignored) {}
        // A newer toast stored in shownToast is left alone.
        if (shownToast == this) shownToast = null;
    }

    private void startDismissTimer(final long delay) {
        cancelDismissTimer();
        // The deadline is kept so cancelDismissTimer can report the time left.
        dismissTime = SystemClock.elapsedRealtime() + delay;
        handler.postDelayed(dismissRunnable = new DismissToastRunnable(this), delay);
    }

    /**
     * @return time left until toast auto-dismiss in milliseconds,
     * or 0 if no dismiss timer running
     */
    public final long cancelDismissTimer() {
        // Returns 0 when no timer is set; otherwise it removes the pending dismiss and returns
        // deadline minus now.
        if (dismissRunnable == null) return 0;
        handler.removeCallbacks(dismissRunnable);
        dismissRunnable = null;
        return dismissTime - SystemClock.elapsedRealtime();
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                dragStartY = event.getRawY();
                windowStartY = getWindow().getAttributes().y;
                isDragging = false;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                final float dragDistance = event.getRawY() - dragStartY;
                // Movement is ignored until it exceeds the threshold; from then on every move
                // repositions the window, and the timer is paused once at the start of the drag.
                if (isDragging || Math.abs(dragDistance) > dragThreshold) {
                    if (!isDragging) {
                        remainingTime = cancelDismissTimer();
                        isDragging = true;
                    }
                    final WindowManager.LayoutParams params = getWindow().getAttributes();
                    int y = windowStartY + (int) dragDistance;
                    // Clamps y to 0..screenHeight-toastHeight; for example, with screen 2000 and
                    // toast 100, y -50 becomes 0 and y 1950 becomes 1900.
                    final int maxY = Math.max(0, screenHeight - toastHeight);
                    params.y = y < maxY ? Math.max(0, y) : maxY;
                    getWindow().setAttributes(params);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (isDragging) {
                    isDragging = false;
                    final int y = getWindow().getAttributes().y;
                    try {
                        // The anchor comes from the toast centre: for example, y 1500, toast 100
                        // and screen 2000 give 1550 < 1000, which is false, so the bottom edge
                        // with offset 2000-1500-100 = 400.
                        final boolean isOnTop = y + toastHeight/2 < screenHeight / 2;
                        final int edgeOffset = Math.max(0,
                                isOnTop ? y : screenHeight - y - toastHeight);

                        final String orientation = context.getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_LANDSCAPE ? "_land" : "_port";
                        final SharedPreferences.Editor editor =
                                PreferenceManager.getDefaultSharedPreferences(context).edit();
                        editor.putBoolean(KEY_ANCHOR_TOP + orientation, isOnTop);
                        // Stored as a fraction of screen height, 400/2000 = 0.2, so the position
                        // scales to a different height.
                        editor.putFloat(KEY_EDGE_OFFSET_K + orientation, edgeOffset / (float)screenHeight);
                        editor.apply();
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                    // The toast stays at least 500 ms after release, even if little or no time was
                    // left when the drag began.
                    startDismissTimer(Math.max(remainingTime, MIN_TIME_AFTER_DRAG_MS));
                } else {
                    // A tap without a drag dismisses the toast at once.
                    dismissToast();
                }
            }
            // Up and cancel fall through to here, so every touch event is consumed.
            default:return true;
        }
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String orientation = context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE ? "_land" : "_port";
        boolean isOnTop;
        float edgeOffsetK;
        // Per-orientation values take priority; otherwise the old top flag picks the default
        // offset for its edge.
        if (prefs.contains(KEY_ANCHOR_TOP + orientation)) {
            isOnTop = prefs.getBoolean(KEY_ANCHOR_TOP + orientation, false);
            edgeOffsetK = prefs.getFloat(KEY_EDGE_OFFSET_K + orientation,
                    isOnTop ? DEF_OFFSET_K_TOP : DEF_OFFSET_K_BOTTOM);
        } else {
            isOnTop = prefs.getBoolean(OLD_KEY_ON_TOP, false);
            edgeOffsetK = isOnTop ? DEF_OFFSET_K_TOP : DEF_OFFSET_K_BOTTOM;
        }
        // For example, at the bottom with screen 2000 and toast 100: the offset is (int)
        // (0.06666667*2000) = 133, so y = 2000-133-100 = 1767, inside the 0..1900 range.
        final int edgeOffset = (int) (edgeOffsetK * screenHeight);
        final int y = isOnTop ? edgeOffset : screenHeight - edgeOffset - toastHeight;
        final int maxY = Math.max(0, screenHeight - toastHeight);
        params.y = y < maxY ? Math.max(0, y) : maxY;
        getWindow().setAttributes(params);
    }

    @Override
    public final void show() {
        super.show();
        if (hideUi) FIFActivity.hideSystemUi(getWindow().getDecorView());
    }
}
