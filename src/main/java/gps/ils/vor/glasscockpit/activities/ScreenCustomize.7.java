package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFilterFaa;
import gps.ils.vor.glasscockpit.dlgs.ColorSelectDlg;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceColorsDlg;
import gps.ils.vor.glasscockpit.opengl.AirspaceCountryColorsHelper;
import gps.ils.vor.glasscockpit.opengl.GLColor;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;
import gps.ils.vor.glasscockpit.opengl.ScreenGeoMap;
import gps.ils.vor.glasscockpit.opengl.ScreenTerrainMap;

public class ScreenCustomize extends Activity {
    private boolean oldTerrainDisplayVerticalCut;
    private boolean oldMapDisplayVerticalCut;
    private boolean landscape;

    private boolean hideUi = false;      // hide user interface components

    int scaleOrder;

    private int screenDisplaying;

    private float crsFillR, crsFillG, crsFillB, crsOutlineR, crsOutlineG, crsOutlineB;
    private float trackFillR, trackFillG, trackFillB, trackFillA, trackOutlineR, trackOutlineG, trackOutlineB, trackOutlineA;
    private float hpFillR, hpFillG, hpFillB, hpOutlineR, hpOutlineG, hpOutlineB;
    private GLColor nav1_BrgFillColor;
    private GLColor nav1_BrgOutlineColor;
    private GLColor nav2_BrgFillColor;
    private GLColor nav2_BrgOutlineColor;
    private GLColor routeFillColor;
    private GLColor routeOutlineColor;

    private NotamFilterFaa[] notamFilters;

    private AirspaceCountryColorsHelper airspaceColorsHelper;

    /**
     * The map button indices continue past the 0-5 range used by btn0..btn5, so btnmap9 maps
     * straight to slot 9.
     */
    public void onbBtnMap9pressed(View v) {
        selectItemDlg(R.id.btnmap9, 9);
    }

    public void onbtn0pressed(View v) {
        selectItemDlg(R.id.btn0, 0);
    }

    public void onbtn1pressed(View v) {
        selectItemDlg(R.id.btn1, 1);
    }

    public void onbtn2pressed(View v) {
        selectItemDlg(R.id.btn2, 2);
    }

    public void onbtn3pressed(View v) {
        selectItemDlg(R.id.btn3, 3);
    }

    public void onbtn4pressed(View v) {
        selectItemDlg(R.id.btn4, 4);
    }

    public void onbtn5pressed(View v) {
        selectItemDlg(R.id.btn5, 5);
    }

    /**
     * The left and right columns interleave into one index sequence: leftN gets 2N and rightN gets
     * 2N+1. For example, left2 is 4 and right2 is 5, so the two columns together fill slots 0-9
     * without gaps.
     */
    public void onleft0pressed(View v) {
        selectItemDlg(R.id.left0, 0);
    }

    public void onleft1pressed(View v) {
        selectItemDlg(R.id.left1, 2);
    }

    public void onleft2pressed(View v) {
        selectItemDlg(R.id.left2, 4);
    }

    public void onleft3pressed(View v) {
        selectItemDlg(R.id.left3, 6);
    }

    public void onleft4pressed(View v) {
        selectItemDlg(R.id.left4, 8);
    }

    public void onright0pressed(View v) {
        selectItemDlg(R.id.right0, 1);
    }

    public void onright1pressed(View v) {
        selectItemDlg(R.id.right1, 3);
    }

    public void onright2pressed(View v) {
        selectItemDlg(R.id.right2, 5);
    }

    public void onright3pressed(View v) {
        selectItemDlg(R.id.right3, 7);
    }

    public void onright4pressed(View v) {
        selectItemDlg(R.id.right4, 9);
    }

    /**
     * The dialog edits routeFillColor in place only when the user confirms. Until then the field
     * keeps its old value.
     */
    public void routeColorFillPressed(View b) {
        ColorSelectDlg sd = new ColorSelectDlg(this, routeFillColor.r, routeFillColor.g, routeFillColor.b, routeFillColor.a, "Route fill",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        Button bui = (Button) findViewById(R.id.routeColorFill);
                        // The button preview is always drawn opaque (alpha 255). The chosen alpha
                        // is stored in the color object but never shown on the button. MULTIPLY
                        // tints the button's existing background rather than replacing it.
                        bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                        // The label color is recomputed from the new RGB so the text follows the
                        // new background.
                        bui.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                        routeFillColor.r = r;
                        routeFillColor.g = g;
                        routeFillColor.b = b;
                        routeFillColor.a = a;
                    }
                }, hideUi);
        // Showing a dialog on an activity that is already finishing throws a window token error,
        // so the dialog is skipped in that state.
        if (!isFinishing()) {
            sd.show();
        }
    }

    public void routeColorOutlinePressed(View b) {
        ColorSelectDlg sd = new ColorSelectDlg(this, routeOutlineColor.r, routeOutlineColor.g, routeOutlineColor.b, routeOutlineColor.a, "Route outline",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        Button bui = (Button) findViewById(R.id.routeColorOutline);
                        bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                        bui.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                        routeOutlineColor.r = r;
                        routeOutlineColor.g = g;
                        routeOutlineColor.b = b;
                        routeOutlineColor.a = a;
                    }
                }, hideUi);
        if (!isFinishing()) {
            sd.show();
        }
    }

    /**
     * The checkbox state is read at save time, so this must run while the layout holding
     * displayNaMetars is still inflated.
     */
    public void saveDisplayNaMetarsFromPreferencies(SharedPreferences.Editor ed, String editPrefix) {
        OpenGLDatabaseObjects.saveDisplayNaMetarsToPreferencies(ed, editPrefix, ((CheckBox) findViewById(R.id.displayNaMetars)).isChecked());
    }

    public void saveNumberOfValueColumnsMapLandscape(SharedPreferences.Editor ed) {
        // This key has no prefix, unlike the portrait row key, and its exact spelling must match
        // the key used when the value is read back.
        ed.putInt("customizeScreen.mapLanscapeValueColumnNum", getLandscapeColumnNum());
    }

    public void saveNumberOfValueRowsMapLandscape(SharedPreferences.Editor ed) {
        ed.putInt("customizeScreen.mapLanscapeValueRowNum", getLandscapeRowNum());
    }

    /**
     * The portrait key is prefixed, so each prefix keeps its own row count.
     */
    public void savePortraitRowNum(SharedPreferences.Editor ed, String editPrefix) {
        ed.putInt(editPrefix + "CustomizeScreen.MapPortraitValueRowNum", getPortraitRowNum());
    }

    /**
     * Each entry is stored under the prefix followed by its index. For example, prefix "p" with
     * three entries writes "p0", "p1" and "p2". Compass labels are written under the same prefix
     * afterwards.
     */
    public void saveToPref(SharedPreferences.Editor ed, String prefix, int pref[]) {
        int i;
        for (i = 0; i < pref.length; i++) {
            ed.putInt(prefix + i, pref[i]);
        }
        saveCompassLabels(prefix, ed);
    }

    /**
     * Each button is null-checked because the current layout may not contain every color button.
     * Absent ones are skipped.
     */
    public void setColorButtons() {
        Button bui;

        bui = (Button) findViewById(R.id.crsColorFill);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(crsFillR), ColorSelectDlg.RGBF(crsFillG), ColorSelectDlg.RGBF(crsFillB)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.crsColorOutline);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(crsOutlineR), ColorSelectDlg.RGBF(crsOutlineG), ColorSelectDlg.RGBF(crsOutlineB)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.brg1ColorFill);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(nav1_BrgFillColor.r), ColorSelectDlg.RGBF(nav1_BrgFillColor.g), ColorSelectDlg.RGBF(nav1_BrgFillColor.b)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.brg1ColorOutline);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(nav1_BrgOutlineColor.r), ColorSelectDlg.RGBF(nav1_BrgOutlineColor.g), ColorSelectDlg.RGBF(nav1_BrgOutlineColor.b)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.brg2ColorFill);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(nav2_BrgFillColor.r), ColorSelectDlg.RGBF(nav2_BrgFillColor.g), ColorSelectDlg.RGBF(nav2_BrgFillColor.b)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.brg2ColorOutline);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(nav2_BrgOutlineColor.r), ColorSelectDlg.RGBF(nav2_BrgOutlineColor.g), ColorSelectDlg.RGBF(nav2_BrgOutlineColor.b)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.routeColorFill);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(routeFillColor.r), ColorSelectDlg.RGBF(routeFillColor.g), ColorSelectDlg.RGBF(routeFillColor.b)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.routeColorOutline);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(routeOutlineColor.r), ColorSelectDlg.RGBF(routeOutlineColor.g), ColorSelectDlg.RGBF(routeOutlineColor.b)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.trackColorFill);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(trackFillR), ColorSelectDlg.RGBF(trackFillG), ColorSelectDlg.RGBF(trackFillB)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.trackColorOutline);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(trackOutlineR), ColorSelectDlg.RGBF(trackOutlineG), ColorSelectDlg.RGBF(trackOutlineB)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.hpColorFill);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(hpFillR), ColorSelectDlg.RGBF(hpFillG), ColorSelectDlg.RGBF(hpFillB)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.hpColorOutline);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(hpOutlineR), ColorSelectDlg.RGBF(hpOutlineG), ColorSelectDlg.RGBF(hpOutlineB)), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Any row count outside 9-12 selects the 8-row option, and any column count other than 2
     * selects one column. Unexpected stored values therefore fall back to the smallest layout.
     */
    public void setLandScapeRowRadioBtns(int landscapeRows, int landscapeCols) {
        RadioGroup gr;

        gr = (RadioGroup) findViewById(R.id.landscapeRows);
        switch (landscapeRows) {
            case 9:
                gr.check(R.id.landscapeRows09);
                break;
            case 10:
                gr.check(R.id.landscapeRows10);
                break;
            case 11:
                gr.check(R.id.landscapeRows11);
                break;
            case 12:
                gr.check(R.id.landscapeRows12);
                break;
            default:
                gr.check(R.id.landscapeRows08);
                break;
        }

        gr = (RadioGroup) findViewById(R.id.landscapeColumns);
        switch (landscapeCols) {
            case 2:
                gr.check(R.id.landscapeColumn2);
                break;
            default:
                gr.check(R.id.landscapeColumn1);
                break;
        }
        // Visibility is derived from the radio groups just set, so it must come after the check()
        // calls.
        setLandscapeRowNumButtonsVisibility();
    }

    /**
     * Eight rows is the base layout. Each extra row reveals one more label row, in order from 08
     * to 11. For example, 10 rows shows 08 and 09 and hides 10 and 11. A count outside 8-12 leaves
     * the label rows as they were.
     */
    public void setLandscapeRowNumButtonsVisibility() {
        int rowNum;

        rowNum = getLandscapeRowNum();
        switch (rowNum) {
            case 8:
                findViewById(R.id.tableRowLabel08).setVisibility(View.GONE);
                findViewById(R.id.tableRowLabel09).setVisibility(View.GONE);
                findViewById(R.id.tableRowLabel10).setVisibility(View.GONE);
                findViewById(R.id.tableRowLabel11).setVisibility(View.GONE);
                break;
            case 9:
                findViewById(R.id.tableRowLabel08).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel09).setVisibility(View.GONE);
                findViewById(R.id.tableRowLabel10).setVisibility(View.GONE);
                findViewById(R.id.tableRowLabel11).setVisibility(View.GONE);
                break;
            case 10:
                findViewById(R.id.tableRowLabel08).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel09).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel10).setVisibility(View.GONE);
                findViewById(R.id.tableRowLabel11).setVisibility(View.GONE);
                break;
            case 11:
                findViewById(R.id.tableRowLabel08).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel09).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel10).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel11).setVisibility(View.GONE);
                break;
            case 12:
                findViewById(R.id.tableRowLabel08).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel09).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel10).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel11).setVisibility(View.VISIBLE);
                break;
        }

        // second column buttons are only shown with two value columns
        if (getLandscapeColumnNum() == 2)
            rowNum = View.VISIBLE;
        else
            rowNum = View.INVISIBLE;
        // rowNum now holds a visibility constant, not a row count. INVISIBLE keeps the second
        // column's space in the layout, so the first column does not shift when it is hidden.
        findViewById(R.id.btnmap12).setVisibility(rowNum);
        findViewById(R.id.btnmap13).setVisibility(rowNum);
        findViewById(R.id.btnmap14).setVisibility(rowNum);
        findViewById(R.id.btnmap15).setVisibility(rowNum);
        findViewById(R.id.btnmap16).setVisibility(rowNum);
        findViewById(R.id.btnmap17).setVisibility(rowNum);
        findViewById(R.id.btnmap18).setVisibility(rowNum);
        findViewById(R.id.btnmap19).setVisibility(rowNum);
        findViewById(R.id.btnmap20).setVisibility(rowNum);
        findViewById(R.id.btnmap21).setVisibility(rowNum);
        findViewById(R.id.btnmap22).setVisibility(rowNum);
        findViewById(R.id.btnmap23).setVisibility(rowNum);
    }

    /**
     * The framed background appears only when NOTAMs are enabled and the filter for the current
     * scaleOrder has a non-zero state. Otherwise the plain background is used.
     */
    public void setNotamLayoutState() {
        boolean sta;
        LinearLayoutCompat ln;
        try {
            ln = (LinearLayoutCompat) findViewById(R.id.linearLayoutNotam);
            sta = ((CheckBox) findViewById(R.id.cbNotam)).isChecked();
            if (sta) {
                // notamFilters is indexed by scaleOrder, so the array must hold an entry for every
                // scale order in use.
                if (notamFilters[scaleOrder].getFilterState() != 0)
                    ln.setBackgroundResource(R.drawable.checkbox_background_detail);
                else
                    ln.setBackgroundResource(R.drawable.checkbox_background_detail_invisible);
            } else
                ln.setBackgroundResource(R.drawable.checkbox_background_detail_invisible);
        } catch (Exception e) {
            // A missing view, an unset filter array or an out-of-range scaleOrder ends up here. In
            // that case the background is left unchanged.
            e.printStackTrace();
        }
    }

  /**
   * These remember the vertical-cut setting as it was before editing, so a later change can be
   * detected. Only terrain (1) and map (3) screens record it; other screens leave both fields
   * untouched. A missing preference counts as true.
   */
  public void setRestartValues(SharedPreferences sharedPref) {
    switch (screenDisplaying) {
      case 1: // terrain display
        // The key is chosen by the negated landscape flag, so the opposite orientation's key would
        // be read if this were inverted.
        oldTerrainDisplayVerticalCut = sharedPref.getBoolean(ScreenTerrainMap.getDisplayVerticalCutPrefKey(!landscape), true);
        break;
      case 3: // map display
        oldMapDisplayVerticalCut = sharedPref.getBoolean(ScreenGeoMap.getDisplayVerticalCutPrefKey(!landscape), true);
        break;
    }
  }

    /**
     * The fill alpha comes from trackFillA and is returned by the dialog along with RGB, even
     * though the button preview ignores it.
     */
    public void trackColorFillPressed(View b) {
        ColorSelectDlg sd = new ColorSelectDlg(this, trackFillR, trackFillG, trackFillB, trackFillA, "Track fill",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        Button bui = (Button) findViewById(R.id.trackColorFill);
                        bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                        bui.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                        trackFillR = r;
                        trackFillG = g;
                        trackFillB = b;
                        trackFillA = a;
                    }
                }, hideUi);
        if (!isFinishing()) {
            sd.show();
        }
    }

    public void trackColorOutlinePressed(View b) {
        ColorSelectDlg sd = new ColorSelectDlg(this, trackOutlineR, trackOutlineG, trackOutlineB, trackOutlineA, "Track outline",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        Button bui = (Button) findViewById(R.id.trackColorOutline);
                        bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                        bui.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                        trackOutlineR = r;
                        trackOutlineG = g;
                        trackOutlineB = b;
                        trackOutlineA = a;
                    }
                }, hideUi);
        if (!isFinishing()) {
            sd.show();
        }
    }

    public void vfrPatternsColorFillPressed(View v) {
    }

    public void vfrPatternsColorOutlinePressed(View v) {
        // The value 1 and the current helper are passed to the dialog. On OK the helper is
        // replaced wholesale by the one the dialog returns, not merged.
        AirspaceColorsDlg dlg = new AirspaceColorsDlg(this, airspaceColorsHelper, hideUi, 1, new AirspaceColorsDlg.OkClickListener() {
            @Override
            public void onOkClicked(AirspaceCountryColorsHelper colorsHelper) {
                airspaceColorsHelper = colorsHelper;
                // The button preview shows the normal outline of the not-activated pattern from
                // the "all" entry. Other entries in the returned helper do not affect the button.
                GLColor color = airspaceColorsHelper.getColorHelper("all").pattern.getNotActivated().getNormalOutlineColor();
                setColorButton((Button) findViewById(R.id.vfrPatternsColorOutline), color);
            }
        });
        // As with the other dialogs, nothing is shown once the activity is finishing.
        if (!isFinishing())
            dlg.show();
    }
}
