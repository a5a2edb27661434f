package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.tools.DragTracker;
import gps.ils.vor.glasscockpit.tools.MapCoordinates;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import geo.NavItem;

import javax.microedition.khronos.opengles.GL10;

public final class GeoMap {

    private static float mVCHeightPctP;  ///< výška vertikálního řezu na výšku
    private static float mVCHeightPctL;  ///< výška vertikálního řezu na šířku
    private Context mContext;  ///< kontext Androidu

    private float mScaleDiameterGL;  ///< průměr kruhového měřítka v jednotkách GL

    private NavigationState mNavEngine;  ///< navigační data
    public MapCoordinates mMapCoordinates;  ///< převod souřadnic mapy
    public MapZoom mMapScale;  /// Zoom (měřítko) mapy
    private GLShape mAircraftDot = new GLShape();  ///< tečka ikony letadla
    private GLShape mAircraftOutlineIn = new GLShape();  ///< obrys ikony letadla uvnitř
    private boolean mIsPortrait;  ///< true = orientace na výšku, false = na šířku

    private float mScaleDiameterMetre;  ///< průměr kruhového měřítka v metrech
    private float mIconSize;  ///< velikost ikony v jednotkách GL

    /// Souřadnice mapy v oknu
    private float mMaxMapX, mMinMapX, mMaxMapY, mMinMapY,
            mMaxVisibleX, mMaxVisibleY;
    private float minLeft;  ///< levý okraj pro úchyt vertikálního řezu
    private boolean mIsSquare;  ///< čtvercové zobrazení mapy

    private float mframeLineWidth;  ///< tloušťka rámu mapy a vertikálního řezu v jednotkách GL
    private VerticalCut mVC = null;  ///< vertikální řez
    private boolean mDisplayAirspaces = true;  ///< zobrazovat vzdušné prostory
    private GLShape mBackground = new GLShape();  ///< pozadí mimo mapu

    private GLShape mBackgroundRight = new GLShape();  ///< pravý okraj mapy na šířku

    private int mColsL = 2;  ///< počet sloupců na šířku
    // Data simulátoru
    private final double[] simDragLatLon = new double[2];  ///< zeměpisná souřadnice tažené myši po mapě
    private final float[] simDragGlXY = new float[2];  ///< souřadnice tažené myši v GL

    /**
     * Nakreslí ikonu letadla v místě taženém myší v simulátoru.
     * @param gl GL reference.
     */
    public final void drawSimDrag(GL10 gl) {
        // The icon is drawn only when a drag position exists and it projects onto the map.
        if(DragTracker.getDragLatLon(simDragLatLon) &&
            mMapCoordinates.geoToMap((float)simDragLatLon[0], (float)simDragLatLon[1], simDragGlXY)) {

            boolean mapHeadingUp = false;

            // Push and pop keep this translation and rotation from reaching later drawing.
            gl.glPushMatrix();
            // The offset is taken from the map centre, matching the origin the map draws around.
            gl.glTranslatef(simDragGlXY[0] - mMapCoordinates.getMapCenterX()
                    ,
                    simDragGlXY[1] - mMapCoordinates.getMapCenterY()
                        , 0);
            // Subtracting the track from the orientation angle turns the icon along the track for
            // any map orientation.
            gl.glRotatef(mMapCoordinates.getAngleForOrientation(mMapCoordinates.getOrientation()) -
                    mNavEngine.getTrack(mapHeadingUp), 0, 0, 1);
            // Blending is needed for the 0.9 alpha and is switched off again so later shapes draw
            // opaque.
            gl.glEnable(GL10.GL_BLEND);  // zapnout průhlednost
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glColor4f(0f, 0f, 0f, 0.9f);
            mAircraftOutlineIn.drawOutline(gl);
            gl.glColor4f(0f, 0f, 0f, 0.9f);
            mAircraftDot.drawFilled(gl);
            gl.glDisable(GL10.GL_BLEND); // Vypnout průhlednost
            gl.glPopMatrix();
        }
    }

    /**
     * Upraví zoom mapy tak, aby byl zadaný vzdušný prostor dobře vidět.
     * @param airspace vzdušný prostor.
     * @return true pokud se zoom změnil.
     */
    public final boolean adjustZoomForAirspace(AirspaceItem airspace) {
        if (mDisplayAirspaces && airspace != null) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            final int originalZoom = mMapScale.getZoomLevel();
            int toZoom = AirspaceSettings.findNearestVisibleZoom(
                    prefs,  "", airspace, originalZoom);
            // A negative result means no zoom shows this airspace, so the zoom stays as it is and
            // false is returned.
            if (toZoom >= 0) {
                final double[] range = new double[2];
                NavItem.computeXYMeters(
                        airspace.minLat, airspace.minLon, airspace.maxLat, airspace.maxLon, range);
                final float maxDiam = (float) Math.max(Math.abs(range[0]), Math.abs(range[1]));
                search:
                {
                    // A zero-size airspace skips the search and keeps the zoom found by
                    // findNearestVisibleZoom.
                    if (!(maxDiam <= 0)) {
                        // A glToMm of 1 or less falls back to 40, so minIconDiam becomes 15 / 40 =
                        // 0.375 GL units.
                        final float glToMm = GlScreenRenderer.glToMm > 1 ? GlScreenRenderer.glToMm : 40;
                        final float minIconDiam = 15 / glToMm;
                        final float scale = mScaleDiameterGL / mScaleDiameterMetre;
                        float mapZoomRadius = mMapScale.getScaleFactor();
                        int nearestZoom = toZoom;
                        // hledá od nejbližšího viditelného zoomu směrem dolů
                        for (; toZoom >= 0; toZoom--) {
                            if (AirspaceSettings.isTypeVisibleAtZoom(prefs, "", airspace, toZoom)) {
                                // Zoom is accepted at the first visible level, counting down,
                                // where the airspace spans at least minIconDiam GL units on
                                // screen; the labelled block is left with toZoom at that level.
                                if (maxDiam * scale * mapZoomRadius
                                        / MapZoom.getZoomRadius(NavigationState.getDistUnit(), toZoom) >= minIconDiam) {
                                    break search;
                                }
                                // Remembers the last level where the airspace type is visible, so
                                // the fallback stays on a level that still shows it.
                                nearestZoom = toZoom;
                            }
                        }
                        // Only reached when no level made the airspace large enough, so the last
                        // visible level found going down is used.
                        toZoom = nearestZoom;
                    }
                }

                // Only a real change of level rescales the map and reports true.
                if (toZoom != originalZoom) {
                    setScaleMetre(toZoom);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handle airspace tap by the vertical cross-section
     * @param airspace
     * @param x the airspace click/touch
     * @param y the airspace click/touch
     */
    public final void handleAirspaceTouch(AirspaceItem airspace, float x, float y) {
        if (isVerticalCutDisplayed()) {
            // The cut is rebuilt only when a label was actually placed.
            if (mVC.placeAirspaceLabel(airspace, x, y)) {
                updateVerticalCut();
            }
        }
    }

    /**
     * Zpracuje posunutí ve vertikálním řezu.
     * @param position hodnota posunutí.
     */
    public final void onVerticalCutMoved(float position) {
        if (isVerticalCutDisplayed() && mVC.checkRouteAltitude(position)) {
            updateVerticalCut();
        }
    }

    /**
     * Uloží výšku vertikálního řezu pro aktuální orientaci.
     */
    public final void saveVerticalCutHeight() {
        if (!isVerticalCutDisplayed()) {
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        final SharedPreferences.Editor ed = prefs.edit();
        // Portrait and landscape heights are kept under separate keys, so each orientation
        // restores its own value.
        ed.putFloat(
                mIsPortrait ?
                        "GeoMapVerticalCutHeightPctPortrait" :
                        "GeoMapVerticalCutHeightPctLandscape",
                mIsPortrait ? mVCHeightPctP : mVCHeightPctL);
        // apply writes in the background and does not report failure.
        ed.apply();
    }

    /**
     * @return true, pokud je vertikální řez zobrazen a vyhodnotil tažení.
     */
    public final boolean canVerticalCutMove() {
        return isVerticalCutDisplayed() && mVC.finishEndpointDrag();
    }

    public final void resetVerticalCut() {
        if (isVerticalCutDisplayed()) {
            mVC.saveGuidePosition();
        }
    }

    /**
     * Poloha úchytu vertikálního řezu.
     * @param angleRes velikost úchytu
     * @return dvojice souřadnic x, y.
     */
    public final float[] getVerticalCutHandlePos(float angleRes) {
        if (isAviationDataHidden()) {
            // With aviation data hidden, the handle sits from minLeft instead of the map edge.
            return new float[]{minLeft + angleRes * 1.25f, mMaxMapY - angleRes * 1.5f};
        }
        float handleX = mMinMapX + angleRes * 1.25f;
        // Leaves room for three icon sizes below the map top.
        float handleY = mMaxMapY - angleRes - mIconSize * 3;
        return new float[]{handleX, handleY};
    }

    /**
     * Pozice na dráze letu ve vertikálním řezu pro zadaný bod obrazovky.
     * @param screenX souřadnice x
     * @param screenY souřadnice y
     * @return pozice, nebo -1e6, pokud vertikální řez není zobrazen.
     */
    public final float getVerticalCutPosition(float screenX, float screenY) {
        if (!isVerticalCutDisplayed()) {
            // The -1e6 sentinel lets callers tell that no cut is shown.
            return -1e6f;
        }
        return mVC.routeDistanceAt(screenX, screenY);
    }

    /**
     * Get the id of airspace displayed at screen point in vertical cut
     * @param x screen coo
     * @param y screen coo
     * @return id vzdušného prostoru, nebo -10, pokud žádný není
     */
    public final long getAirspaceIdAt(float x, float y) {
        if (isVerticalCutDisplayed()) {
            final AirspaceItem airspace = mVC.findAirspaceAt(x, y, null, null);
            if (airspace == null) {
                // -10 is returned both when no airspace is hit and when no cut is shown.
                return -10;
            }
            return airspace.id;
        }
        return -10;
    }

    /**
     * Update pozadí, pokud se změní jeho velikost.
     */
    public final void updateBackgrounds() {
        final float[] buffer = new float[20];
        final int[] offset = {0};

        final float maxVertical;
        // Twice the visible extent pushes the rectangles past every screen edge.
        final float moreThanMax = mMaxVisibleY * 2;
        if (mIsSquare && isVerticalCutDisplayed()) {
            // In square mode with the cut shown, the background stops 2.5 frame widths above the
            // map so the cut area stays uncovered.
            maxVertical = mMaxMapY + mframeLineWidth * 2.5f;
        } else {
            maxVertical = moreThanMax;
        }

        if (mIsPortrait) {
            GLShape.addRect(buffer, offset, -2 * mMaxVisibleX, 2 * mMaxVisibleX, -2 * mMaxVisibleY, mMinMapY);
        } else {
            GLShape.addRect(buffer, offset, -2 * mMaxVisibleX, mMinMapX, -2 * mMaxVisibleY, maxVertical);
        }
        mBackground.setVertices(buffer, 4, offset[0] * 3);

        if (!mIsPortrait) {
            // The right margin is rebuilt only for the two-column landscape layout.
            if (mColsL == 2) {
                final float[] bufferRight = new float[20];
                final int[] offsetRight = {0};
                GLShape.addRect(bufferRight, offsetRight, mMaxMapX, 2 * mMaxVisibleX, -2 * mMaxVisibleY, maxVertical);
                mBackgroundRight.setVertices(bufferRight, 4, offsetRight[0] * 3);
            }
        }
    }
}
