/*
 * Dialog for editing two terrain clearance thresholds and the safe-terrain color. onCreate loads
 * the current values from AirDataHelper into a TerrainColorsView and wires the title bar, the
 * view's listener and two preset buttons. Presets go through setDefaults, while showColorPicker
 * opens a TerrainHeightDialog for one threshold. saveAndDismiss writes the view's values to shared
 * preferences, reloads AirDataHelper from them, requests a screen refresh and notifies the
 * optional listener. A static flag records whether a dialog has been created and not yet detached.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.dialogs.ActionHandler;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.TerrainColorsView;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public final class TerrainColorsDialog extends Dialog {
    private final boolean hideUI;
    private TerrainColorsView terrainView;
    private final Context ownerContext;
    private final ActionHandler listener;
    /**
     * One flag shared by all instances. It is set in onCreate and cleared on detach or by
     * clearOpened, so with two dialogs the first one to detach clears it for both.
     */
    private static boolean isOpened;

    public static final int DEFAULT_FLYISFUN = 0;
    public static final int DEFAULT_GARMIN = 1;

    public TerrainColorsDialog(Context context, boolean hideUI, ActionHandler listener) {
        super(context);
        ownerContext = context;
        this.hideUI = hideUI;
        this.listener = listener;
        // Back navigation registered through AppUtils dispatches action 22 for this dialog via a
        // DialogDispatchRunnable.
        AppUtils.setBackCallback(this, new DialogDispatchRunnable(22, this));
    }

    /**
     * Returns null until onCreate has inflated the layout.
     */
    public static TerrainColorsView getTerrainView(TerrainColorsDialog dialog) {
        return dialog.terrainView;
    }

    /**
     * Stores the edited terrain colors, reloads them and closes the dialog.
     */
    public static void saveAndDismiss(TerrainColorsDialog dialog) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dialog.ownerContext);
        SharedPreferences.Editor editor = prefs.edit();
        // Values are stored as strings, in the feet the view reports. The greenheight key receives
        // the view's green value and the yellowheight key its red value.
        editor.putString("greenheight", "" + dialog.terrainView.getGreenFt());
        editor.putString("yellowheight", "" + dialog.terrainView.getRedFt());
        editor.putString("safeTerrainColor", "" + dialog.terrainView.getSafeColor());
        // commit saves synchronously, before AirDataHelper reloads its settings from the same
        // preferences and before the renderer is asked to refresh.
        editor.commit();
        AirDataHelper.loadPreferences(prefs);
        GlScreenRenderer.requestRefresh();
        // The listener is optional; when it is null, the change is saved but nobody is notified.
        if (dialog.listener != null)
            dialog.listener.onChanged();
        try {
            dialog.dismiss();
        }
        catch (Exception ignored) {
        }
    }

    public static void setDefaults(TerrainColorsDialog dialog, int type) {
        // Any type other than DEFAULT_GARMIN, DEFAULT_FLYISFUN included, gets thresholds 500 and
        // 1000 with safe color 0. DEFAULT_GARMIN gets 100 and 300 with safe color 1.
        if (type != DEFAULT_GARMIN) {
            dialog.terrainView.setThresholds(500.0F, 1000.0F, 0);
            return;
        }
        dialog.terrainView.setThresholds(100.0F, 300.0F, 1);
    }

    public static void showColorPicker(TerrainColorsDialog dialog, boolean safeZone) {
        // The title follows the target. The safe zone shows the black label when the current safe
        // color is 1 and the green label otherwise; the other threshold always shows the red
        // label.
        int titleId = safeZone
                ? (dialog.terrainView.getSafeColor() == 1 ? R.string.colors_Black : R.string.colors_Green)
                : R.string.colors_Red;
        // The height dialog opens on the threshold's display value and reports the chosen value
        // through a GreenFlagListener bound to the same zone.
        new TerrainHeightDialog(dialog.ownerContext, dialog.hideUI, dialog.getContext().getString(titleId),
                dialog.terrainView.getDisplayThreshold(safeZone), new GreenFlagListener(dialog, safeZone)).show();
    }

    public final void setupDefaultButton(int vID, int drawable, final int index)
    {
        Button button = (Button)findViewById(vID);
        int padding = (int)getContext().getResources().getDimension(R.dimen.dimen5);
        // The icon size is the button's layout height minus padding on both sides, falling back to
        // dimen40 when there are no layout params or the height is not larger than twice the
        // padding. For example, a height of 60 with padding 5 gives a 50-pixel icon.
        int size = (button.getLayoutParams() != null) ? button.getLayoutParams().height : 0;
        if (size > 2 * padding)
            size -= 2 * padding;
        else
            size = (int)getContext().getResources().getDimension(R.dimen.dimen40);
        Drawable d = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), drawable);
        // If the drawable cannot be loaded, the button gets no icon but still receives its click
        // handler below.
        if (d != null) {
            d.setBounds(0,0,size,size);
            button.setCompoundDrawables(d,null,null,null);
            button.setCompoundDrawablePadding(padding);
        }

        button.setOnClickListener(new DefaultTypeClickListener(this, index));
    }

    @Override
    public final void show()
    {
        // With hideUI set, the window is made unfocusable before showing, so showing the dialog
        // does not take focus while the system UI is hidden on the decor view. Focus is restored
        // afterward so the dialog can receive input.
        if (hideUI) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            // hide system UI
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            // focusable again
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }

    @Override
    public final void onBackPressed() {
        try {
            // Exceptions from dismiss are ignored, as on the other close paths.
            dismiss();
        }
        catch (Exception ignored) {
        }
    } // onBackPressed

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The flag is set before the layout is inflated, so it is already true even if a later
        // step throws.
        isOpened = true;
        // requestWindowFeature must be called before setContentView; otherwise Android throws when
        // the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_terrain_colors);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        terrainView = (TerrainColorsView)findViewById(R.id.terrainView);
        // Set current margins in terrainView, converted from meters to feet
        terrainView.setThresholds(AirDataHelper.mYellowHeightOverTerrain/0.3048F,
                                  AirDataHelper.mGreenHeightOverTerrain/0.3048F,
                                  AirDataHelper.mSafeTerrainColor);

        terrainView.setListener(new ToggleListener(this));

        TitleBarView titleBar = (TitleBarView)findViewById(R.id.titleBar);
        titleBar.setListener(new TerrainTitleBarListener(this));

        // Each preset button hands its index to a DefaultTypeClickListener; these indices are the
        // DEFAULT_ constants that setDefaults checks.
        setupDefaultButton(R.id.defaultFIF,    R.drawable.fif_look,    DEFAULT_FLYISFUN);
        setupDefaultButton(R.id.defaultGarmin, R.drawable.garmin_look, DEFAULT_GARMIN);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching the window resets the shared flag, so isOpened reports false once the dialog
        // window is gone.
        isOpened = false;
    }

    /**
     * clearOpened lets callers reset the flag even when no detach has happened.
     */
    public static boolean isOpened() { return isOpened; }
    public static void clearOpened() { isOpened = false; }
}
