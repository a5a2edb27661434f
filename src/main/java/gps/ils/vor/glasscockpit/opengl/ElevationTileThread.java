/*
 * Renders one elevation field into a terrain-clearance bitmap on a worker thread, using the
 * renderer's double-buffered pair of bitmap slots. It builds into the slot that is not in use and
 * colours each grid cell by how far the projected altitude lies above the terrain. Only when that
 * succeeds does it switch the in-use index, bump the generation counter and request a redraw. An
 * exception or out-of-memory error leaves the target slot null. The finally block clears the
 * renderer's in-create flag on every exit path, including the early returns.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/* ElevationTileThread -- Worker thread rendering one elevation tile into a bitmap. */
public final class ElevationTileThread extends Thread {
    final TerrainMapRenderer renderer;
    final int               elevFieldForUse;
    final float             latitude;
    final float             longitude;
    final boolean           displayGreen;
    final float             scaleDiameterMetre;

    public ElevationTileThread(TerrainMapRenderer owner, int elevFieldForUse, float latitude, float longitude, boolean displayGreen, float scaleDiameterMetre) {
        this.renderer = owner;
        this.elevFieldForUse = elevFieldForUse;
        this.latitude = latitude;
        this.longitude = longitude;
        this.displayGreen = displayGreen;
        this.scaleDiameterMetre = scaleDiameterMetre;
    }

    @Override
    public final void run() {
        // Picks the back buffer: slot 1 when slot 0 is in use, otherwise slot 0.
        int t_xi_pom = 0;
        if (TerrainMapRenderer.getBitmapForUse(renderer) == 0) t_xi_pom = 1;
        try
        {
            int vz, z, p;
            int i, j;
            int posRow = 0, posCol = 0;
            Paint paint;
            short pel;
            float dh;
            int[] tx;

            try {
                // Grid origins are stored per slot, like the bitmaps, so each buffer keeps the
                // origin of the field it was built from.
                TerrainMapRenderer.getBitmapLatStart(renderer)[t_xi_pom] = renderer.mElevData.latStart[elevFieldForUse];
                TerrainMapRenderer.getBitmapLonStart(renderer)[t_xi_pom] = renderer.mElevData.lonStart[elevFieldForUse];
                if (TerrainMapRenderer.isUseProjectedFlightPath(renderer))
                {
                    // For a latitude of -1e6 the conversion is skipped, and posRow and posCol stay
                    // 0.
                    if (latitude != -1e6) {
                        // current position as row/column of the elevation grid
                        posRow = (int) ((((double) latitude - renderer.mElevData.latStart[elevFieldForUse]) * 111229.8359375d) / renderer.mElevData.dLat);
                        // Example with dLat and dLon of 100: a point 0.01 degree above latStart
                        // gives 0.01 * 111229.84 / 100 = 11.12, truncated to row 11. At latitude
                        // 60 the cosine halves the same longitude offset, giving column 5.
                        // Truncation toward zero also maps small negative offsets to 0.
                        posCol = (int) (((((double) longitude - renderer.mElevData.lonStart[elevFieldForUse]) * 111229.8359375d) * Math.cos((((double) latitude) * 3.141592653589793d) / 180.0d)) / renderer.mElevData.dLon);
                    }
                }
                // z is the texture width for the column count and p the texture height for the row
                // count. textureX and textureY store the used fraction of each; if 300 columns map
                // to a size of 512, textureX is 300/512 = 0.586.
                z = TerrainMapRenderer.getTextureSize(renderer, renderer.mElevData.lonNum);
                TerrainMapRenderer.setTextureX(renderer, ((float) renderer.mElevData.lonNum) / ((float) z));
                p = TerrainMapRenderer.getTextureSize(renderer, renderer.mElevData.latNum);
                TerrainMapRenderer.setTextureY(renderer, ((float) renderer.mElevData.latNum) / ((float) p));

                // The back slot is cleared before allocation, so a failure leaves null there
                // rather than the previous tile.
                TerrainMapRenderer.getBitmaps(renderer)[t_xi_pom] = null;
            } catch (Exception e) {
                TerrainMapRenderer.getBitmaps(renderer)[t_xi_pom] = null;
                return;
            } catch (OutOfMemoryError e2) {
                TerrainMapRenderer.getBitmaps(renderer)[t_xi_pom] = null;
                return;
            }

            try {
                // The bitmap has the texture size z by p, which can exceed the grid; only its
                // top-left lonNum by latNum pixels are written later.
                TerrainMapRenderer.getBitmaps(renderer)[t_xi_pom] = Bitmap.createBitmap(z, p, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e3) {
                TerrainMapRenderer.getBitmaps(renderer)[t_xi_pom] = null;
                return;
            } catch (Exception e) {
                TerrainMapRenderer.getBitmaps(renderer)[t_xi_pom] = null;
                return;
            }

            try {
                paint = new Paint();
                // v_ms stays -1e6 unless ground speed is known and above the minimum glide speed;
                // dividing km/h by 3.6 gives m/s, so 180 km/h becomes 50 m/s.
                double v_ms = -1e6d;
                float g = AirDataHelper.getAltitude(1);
                float dg = AirDataHelper.getVerticalSpeed();
                double gs_kmh = NavigationState.gs_kmh;
                if (gs_kmh != -1e6d && gs_kmh > TerrainMapRenderer.getMinGlideGS_kmh(renderer))
                {
                   v_ms = gs_kmh / 3.6d;
                }
                // With g equal to -1e6 no pixels are written, yet the blank bitmap is still
                // swapped in below.
                if (g != -1e6f) {
                    int ttm;
                    // z and p are reused here: z now holds the column count, and p holds the row
                    // offset i*z into the flat pixel array.
                    vz = renderer.mElevData.latNum;
                    z = renderer.mElevData.lonNum;
                    tx = new int[(vz * z)];
                    // Cells with no data receive ttm only when displayGreen is set; otherwise they
                    // keep 0, fully transparent, from the new int array.
                    if (displayGreen) {
                        ttm = Color.argb(TerrainMapRenderer.getTerrainAlphaInt(renderer), 0, 0, 90);
                    } else {
                        ttm = 0;
                    }
                    for (i = 0; i < vz; i++) {
                        p = i * z;
                        for (j = 0; j < z; j++) {
                            // Elevations of -9999 and below count as no data.
                            if (renderer.mElevData.elevFields[elevFieldForUse][i][j] > -9999) {
                                // alt is the value computeProjectedX returns for this cell from
                                // altitude g, speed v_ms, vertical speed dg and the aircraft cell
                                // posRow/posCol.
                                float alt = TerrainMapRenderer.computeProjectedX(renderer, g, v_ms, dg, posRow, posCol, i, j);
                                pel = renderer.mElevData.elevFields[elevFieldForUse][i][j];
                                dh = alt - pel;
                                // Clearance bands use dh: above green is safe, above yellow is
                                // yellow, above 0 is red, and 0 or below is magenta. With green
                                // 300 and yellow 150, dh 200 is yellow, 50 is red and -20 is
                                // magenta. The safe band is painted only when displayGreen is set;
                                // otherwise those cells stay transparent.
                                if (dh > AirDataHelper.mGreenHeightOverTerrain) {
                                    if (displayGreen) {
                                        // In the safe band, an elevation of exactly 0 turns blue
                                        // when mShowZeroElevBlue is set. mSafeTerrainColor 0
                                        // shades green over dh from green to green+700, and any
                                        // other value paints plain black with terrain alpha.
                                        if (AirDataHelper.mShowZeroElevBlue && pel == 0) {
                                            tx[p + j] = Color.argb(TerrainMapRenderer.getTerrainAlphaInt(renderer), 30, 144, 255);
                                        } else if (AirDataHelper.mSafeTerrainColor == 0) {
                                            int alpha = TerrainMapRenderer.getTerrainAlphaInt(renderer);
                                            float green = AirDataHelper.mGreenHeightOverTerrain;
                                            AirDataHelper.setPaintColor(paint, alpha, 0, 255, 0, dh, green, green + 700.0f, TerrainMapRenderer.isShadeTerrain(renderer));
                                            tx[p + j] = paint.getColor();
                                        } else {
                                            tx[p + j] = Color.argb(TerrainMapRenderer.getTerrainAlphaInt(renderer), 0, 0, 0);
                                        }
                                    }
                                } else if (dh > AirDataHelper.mYellowHeightOverTerrain) {
                                    AirDataHelper.setPaintColor(paint, TerrainMapRenderer.getTerrainAlphaInt(renderer), 255, 255, 0, dh, AirDataHelper.mYellowHeightOverTerrain, AirDataHelper.mGreenHeightOverTerrain, TerrainMapRenderer.isShadeTerrain(renderer));
                                    tx[p + j] = paint.getColor();
                                } else if (dh > 0.0f) {
                                    AirDataHelper.setPaintColor(paint, TerrainMapRenderer.getTerrainAlphaInt(renderer), 255, 0, 0, dh, 0.0f, AirDataHelper.mYellowHeightOverTerrain, TerrainMapRenderer.isShadeTerrain(renderer));
                                    tx[p + j] = paint.getColor();
                                } else {
                                    // Clearance at or below zero is shaded over the range -700 to
                                    // -0.1.
                                    AirDataHelper.setPaintColor(paint, TerrainMapRenderer.getTerrainAlphaInt(renderer), 255, 0, 255, dh, -700.0f, -0.1f, TerrainMapRenderer.isShadeTerrain(renderer));
                                    tx[p + j] = paint.getColor();
                                }
                            } else if (displayGreen) {
                                tx[p + j] = ttm;
                            }
                        }
                    }
                    // The stride is z, the grid width, so vz rows land in the top-left of the
                    // larger bitmap.
                    TerrainMapRenderer.getBitmaps(renderer)[t_xi_pom].setPixels(tx, 0, z, 0, 0, z, vz);
                }
                // The in-use index switches to the new slot before the generation, ready state and
                // scale are updated and the redraw is requested.
                TerrainMapRenderer.setBitmapForUse(renderer, t_xi_pom);
                TerrainMapRenderer.setBitmapGeneration(renderer, TerrainMapRenderer.getBitmapGeneration(renderer) + 1);
                TerrainMapRenderer.markBitmapReadyFinish(renderer);
                TerrainMapRenderer.setScaleDiameterMetre(renderer, scaleDiameterMetre);
                GlScreenRenderer.requestRenderIfDirty();
            } catch (Exception e4) {
                // A failure while colouring drops the new bitmap, and bitmapForUse keeps pointing
                // to the old slot.
                TerrainMapRenderer.getBitmaps(renderer)[t_xi_pom] = null;
            } catch (OutOfMemoryError e5) {
                TerrainMapRenderer.getBitmaps(renderer)[t_xi_pom] = null;
            }
        } finally {
            TerrainMapRenderer.setNotInCreateBitmap(renderer);
        }
    }
}
