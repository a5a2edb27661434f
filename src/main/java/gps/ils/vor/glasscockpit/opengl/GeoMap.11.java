package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.radar.InternalRadar;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.MapOrientationController;
import gps.ils.vor.glasscockpit.tools.MapTapHighlight;

import java.util.ArrayList;

public final class GeoMap
{
private Context mContext;
// dimension of map:
private float mScreenDiagonal; 
private float mMapDiagonal; 
private float mMinMapY;
private float mMaxMapX; // on the right
private boolean mIsPortrait;

// map sizes:
private float mScaleDiameterGL; // scale diameter in GL coordinates
private float mScaleDiameterMetre; // scale diameter in metres
private float mIconSize;
private float mTextSize;
private float mTextSizeK = 1.0f;
private float mLineWidth; // "standard" line, e.g. ruler
private float mframeLineWidth;
private float mOutlineWidth = 0.01f;
private float mShadowWidth = 0.02f;
private float mObstSize; // obstacle
private float mRouteWidth; 
private float mHPWidth;  // height profile
private float mProjectedPathWidth;
private float mLabelFontSize; // used for map resolution
private float mAircraftSize;
private float mTrackWidth;
private float mNAV1_BRGWidth; // for NAV1 bearing line
private float mNAV2_BRGWidth; // for NAV2 bearing line
private float mCourseWidth; // for orthodrome course
private float mCRSPointSize = 4;
private float mRulerWidth;
private float mMaxDistanceToDrawMetre;
private float mZoomCircleWidth;
private float mGlideRangeWidth;

// gl objects:
public PictureTextureCache mMapPictureOverlay;
public TileMapRenderer mTopo;
public TileMap mWeather;
private GlidePathRenderer mHP;
private Nav1BearingRenderer mNAV_1_BRG;
private Nav2BearingRenderer mNAV_2_BRG;
private CourseRenderer mCourse ;
private GlRuler mRuler;
public AirspaceRenderer mAirspaces;
private ProjectedPath mProjectedPath;
private PrecipLayer mPrecip;
private WindGridRenderer mWindGrid;
private ZoomCircle mSpeedLines ;
private RadarOverlay mRadarGL;
private GlideRangeRenderer mGlideRange;
public RouteRenderer mRoute ;
public NearbyObjects mObjects;
public TrackDisplay mTrackDot ;
public LogbookTrackRenderer mTrackLine ;
public MapOrientationController mMapCoordinates;
public MapZoom mMapScale;

public TerrainMapRenderer mElevLayer;
 
private GlTextLabel mResolution;
private MapTapHighlight mHighlight;

private boolean mRainfallLocked = false;
private int mLabelsCreated = 0; // how many labels are really created, used for calculation of sizes of roundedRects
private int mRowsL = 11, mColsL = 2; // labels layout in landscape
private int[] mLabelColorSlotsP = new int[24]; // in portrait: use only first 12 members; in landscape: if there are 2 columns, use all items, otherwises use only first 11 members
private int[] mLabelColorSlotsL = new int[24];
private boolean mGlideRangeDisplayP = true, mGlideRangeDisplayL = true;
private int mGroupDesign = 1; // 0=no rects/frames, 1=rounded rects/frames
private float mGroupLineWidthK = 1.9f;

private MapOverlayRenderer mVC = null; // checked for null before use
private RainfallRadarSettings rainfallRadarSet = new RainfallRadarSettings(); 
private WindGridSettings windGridSet = new WindGridSettings(); 
private ElevationField mElevData = null;
private boolean mDisplayTerrain = false, mDisplayAirspaces = true;

public final void drawAll ( boolean isMovingMap )
{
  // Must run before any layer update so highlights from the previous frame do not survive.
  mHighlight.resetHighlightedObjectType(); // before drawing

  mResolution.setText ( mMapScale.getResolutionText(), mMaxMapX-mLineWidth, mMinMapY+mLineWidth, mLabelFontSize, 1, true, 0.8f);

  // Layout is recomputed and the terrain texture reloaded only when the map is not moving.
  if ( ! isMovingMap ) 
  updateLayout ( false );

  mObjects.setSizes(mIconSize, mObstSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal, mMapScale.getZoomIndex());
  mObjects.update(mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude(),mMaxDistanceToDrawMetre, mMapScale.getZoomIndex());
  mAirspaces.setSizes(mIconSize, mTextSize, mScaleDiameterGL,mScaleDiameterMetre, mMapDiagonal,mOutlineWidth,mShadowWidth, mMapScale.getZoomIndex());
  // Airspaces are cleared rather than left stale when switched off.
  if(mDisplayAirspaces) mAirspaces.update(mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude(), mMaxDistanceToDrawMetre,mMapScale.getZoomIndex(),true );
  else mAirspaces.clear();
  mTopo.setScale( mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getZoomIndex());
  mMapPictureOverlay.setScale(mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getZoomIndex());
  mMapPictureOverlay.update( mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude(),mMaxDistanceToDrawMetre, mMapScale.getZoomIndex());
  mTopo.update(mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude(),mMaxDistanceToDrawMetre, mMapScale.getZoomIndex());
  if ( isRainfallRadarActive() ) mWeather.setScale( mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getZoomIndex());
  if ( isRainfallRadarActive() ) mWeather.update(mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude(),mMaxDistanceToDrawMetre, mMapScale.getZoomIndex());

  // Wind and precip
  mWindGrid.setScale(mScaleDiameterGL,mScaleDiameterMetre,mMapScale.getZoomIndex());
  mPrecip.setScale(mScaleDiameterGL, mScaleDiameterMetre, mMaxDistanceToDrawMetre);
  if ( windGridSet.isEnabled ) mWindGrid.update(mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude(),mMaxDistanceToDrawMetre, mMapScale.getZoomIndex());

  if(  TrackDisplay.displayDots ) {
    mTrackDot.setSizes(mTrackWidth,  mScaleDiameterGL,  mScaleDiameterMetre);
    mTrackDot.update(mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude(),mMaxDistanceToDrawMetre, mMapScale.getZoomIndex());
    }
  else { // Draw track line
    mTrackLine.setSizes(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre);
    mTrackLine.update(mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude(),mMaxDistanceToDrawMetre, mMapScale.getZoomIndex());
    } 
  mHP.setSizes(mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);

  // Text size is 2.43% of the screen diagonal times mTextSizeK, e.g. 0.0486 for a diagonal of 2.0;
  // the ruler uses 1.44 times that.
  mNAV_1_BRG.setTextSize(mScreenDiagonal * 0.81f *0.03f*mTextSizeK);
  mNAV_2_BRG.setTextSize(mScreenDiagonal * 0.81f *0.03f*mTextSizeK);
  mNAV_1_BRG.update(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude());
  mNAV_2_BRG.update(mNAV2_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude());
  mCourse.setSizes(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize, mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude());
  mCourse.update(mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude());
  mRoute.setTextSize( mScreenDiagonal *0.81f*0.03f*mTextSizeK);
  mRoute.update(mRouteWidth, mMapDiagonal,  mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude());
  mRuler.setTextSize( mScreenDiagonal*1.1664001f*0.03f*mTextSizeK);
  mRuler.update(mRulerWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude());
  mSpeedLines.update(mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal,mZoomCircleWidth);

  mGlideRange.setSizes(mScaleDiameterGL,mScaleDiameterMetre,mGlideRangeWidth, 2.0f*mAircraftSize);

  mRadarGL.setSizes(mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getZoomIndex());
  InternalRadar.refresh(mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude(), mMaxDistanceToDrawMetre ); // refresh radar
  mProjectedPath.setSizes(mScaleDiameterGL, mScaleDiameterMetre,mProjectedPathWidth);
  
  // Elevation data is refreshed before the vertical cut that uses it.
  mElevData.updateIfNeeded(); // create new data if needed
  updateVerticalCut();
  if ( ! isMovingMap ) mElevLayer.loadTexture(); // load new texture2D
  }

public final void updateWeather()
{
  if ( isRainfallRadarActive()  ) mWeather.update(mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude(),mMaxDistanceToDrawMetre, mMapScale.getZoomIndex());
  }


public final void onResume()
{
  if ( mVC != null ) mVC.onResume();
  }

public final void onPause()
{
  mVC.onPause();
  }


public final boolean hasVisibleLabels()
{
  if ( mGroupDesign == 0 ) return false;
  int[] labelColorSlots = mIsPortrait ? mLabelColorSlotsP : mLabelColorSlotsL;
  // Portrait and one-column landscape fill slots 0..mLabelsCreated-1 in sequence.
  if ( mIsPortrait || (!mIsPortrait && mColsL == 1) ) {
    for ( int i = 0; i < mLabelsCreated; i++ ) if ( labelColorSlots[i] >= 0 ) return true;
    }
  else {
    // Two-column landscape keeps the second column from index 12, so row i is checked at i and
    // i+12; a negative slot counts as an unused label.
    for ( int i = 0; i < mRowsL; i++ ) 
      if ( labelColorSlots[i]>=0 || labelColorSlots[i+12]>=0 ) return true;
    }
  return false;
  }

public void drawRoundedFrame(ArrayList vertices,ArrayList indices,ColorRgba c, float x1,float x2,float y2,float y1,boolean coverTop,boolean coverBottom,float r) {
  float lineWidth = mGroupLineWidthK*mframeLineWidth;
   // corner radius at y2 side, the remaining r is used at y1 side
   float rTop = coverTop ? 0 : r;
   // r is overwritten here, so rTop must be taken from it first; each side's corners are rounded
   // only when that side is not covered.
   if ( coverBottom ) r = 0;
   float xLeft = x1-lineWidth;
   float yTop = y2+rTop;
   float yBottom = y1-r;

    // Define uncovered parts:
    // Left lines:
    addRectFill(vertices,indices,c,xLeft,x1,yTop,yBottom);
    // Right lines:
    float xRight = x2+lineWidth;
    addRectFill(vertices,indices,c,x2,xRight,yTop,yBottom);

    // Top:
    if ( coverTop ) addRectFill(vertices,indices,c,x1,x2,y2,y2+lineWidth);
    else addRectFill(vertices,indices,c,(rTop>0)?x1+rTop:xLeft,(rTop>0)?x2-rTop:xRight,y2-lineWidth,y2);


    // Bottom:
    if ( coverBottom ) addRectFill(vertices,indices,c,x1,x2,y1-lineWidth,y1);
    else addRectFill(vertices,indices,c,(r>0)?x1+r:xLeft,(r>0)?x2-r:xRight,y1,y1+lineWidth);


    if ( rTop > 0 ) {
      // Arc radius reaches the outer edge of the line, e.g. r=0.05 and lineWidth=0.02 give an arc
      // of 0.07 around the inset centre.
      float r2 = rTop+lineWidth;
      addRoundedRectFill ( vertices, indices, c, x1+rTop,yTop,r2,lineWidth, 180);
      addRoundedRectFill ( vertices, indices, c, x2-rTop,yTop,r2,lineWidth, 270);
      }
    if ( r > 0 ) {
      float r2 = r+lineWidth;
      addRoundedRectFill ( vertices, indices, c, x1+r,yBottom,r2,lineWidth, 90);
      addRoundedRectFill ( vertices, indices, c, x2-r,yBottom,r2,lineWidth, 0);
      }

    }
public final boolean canShowWeatherAt ( float latitude )
{
  // Always false while no vertical cut is displayed.
  if ( ! isVerticalCutDisplayed() ) return false;
  return mVC.onZoom ( latitude);
  }

public final void loadGlideRangeSettings() 
{
  SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
  // Portrait and landscape flags are stored under separate keys, both defaulting to true;
  // visibility follows the current orientation.
  mGlideRangeDisplayP = sharedPref.getBoolean ( glideRangePrefKey(true), true );
  mGlideRangeDisplayL = sharedPref.getBoolean ( "GeoMapDisplayGlideRange".concat("_landscape"), true );
  mGlideRange.setVisible ( mIsPortrait ? mGlideRangeDisplayP : mGlideRangeDisplayL ); 
  }

public final boolean tryZoom ( float stepSize )
{
  // Zooming this way is possible only while the vertical cut is shown.
  if ( isVerticalCutDisplayed() ) {
    int direction = mMapScale.getZoomStep ( stepSize ); // 1,-1 or 0 
    if ( direction == 0 ) return false;
    // Vibrates only when the zoom actually changed.
    if ( mMapScale.zoom( direction == 1 )) {
      AppUtils.vibrate(mContext, 50);
      return true;
      }
    }
  return false;
  }

public final void loadWindGridSettings(SharedPreferences sharedPref)
{
  windGridSet.load(sharedPref, "GeoMap");
  mWindGrid.setSettings(windGridSet);
  mWindGrid.setEnabled(windGridSet.isEnabled );

  mPrecip.setSettings(windGridSet);
  // Precipitation needs both the wind grid and its own flag.
  mPrecip.setEnabled(windGridSet.isEnabled && windGridSet.showPrecip);
  
  boolean rainfallLocked2 = windGridSet.isRainfallLocked(AppUtils.getSpeedMode()); // rainfall can be locked by the wind grid depending on the speed mode
  // Rainfall is reloaded only when it becomes unlocked and the radar is enabled.
  if ( rainfallLocked2 != mRainfallLocked ) {
    mRainfallLocked = rainfallLocked2;
     // refresh rainfall
    if ( ! mRainfallLocked && rainfallRadarSet.isEnabled ) reloadWeather();
    }
  // Only mode 2 passes a valid time; other modes pass 0.
  if ( mVC != null ) mVC.setWindGridTime(windGridSet.mode == 2 ? windGridSet.validTimeMillis : 0,windGridSet.isEnabled);
  if ( windGridSet.isEnabled ) { // refresh wind grid
    mWindGrid.update(mMapCoordinates.getLatitude(), mMapCoordinates.getLongitude(), mMaxDistanceToDrawMetre, mMapScale.getZoomIndex());
    } 
  }

public final void setScaleMetre ( int scalePxCmMetre )
{
  mScaleDiameterMetre = mMapScale.setScale(scalePxCmMetre);
  panMap(null);
  }

public final void updateValidTime(long now )
{
  if ( windGridSet.mode == 2 ) {
    if ( windGridSet.validTimeMillis <= now ) { // reload
      try {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Reads the stored settings so a value written elsewhere is honoured; the stored mode is
        // switched to 1 only if it is still 2 and expired.
        WindGridSettings windGridSet2 = new WindGridSettings(); // fresh instance, the active settings stay untouched
        windGridSet2.load(sharedPref, "GeoMap");
        boolean canSave = false;
        if ( windGridSet2.mode == 2 ) {
          if ( windGridSet2.validTimeMillis <= now ) {
            windGridSet2.mode = 1;
            windGridSet2.isEnabled = true;
            canSave = true;
            }
          }
        if ( canSave ) {
          SharedPreferences.Editor editor = sharedPref.edit();
          windGridSet2.save(editor, "GeoMap");
          editor.commit();
          }
        // Runs even when nothing was saved, so the active settings always follow what is stored;
        // any failure is only printed.
        loadWindGridSettings ( sharedPref );
        }
      catch ( Exception e ) {
        e.printStackTrace();
        }
      }
    }
  }

public final void panMap ( float[] shift )
{
  double[] latLon = new double[2];
  if ( shift != null && mMapCoordinates.isValid() ) mMapCoordinates.glToLatLon(shift[0], shift[1], latLon);
  if ( shift != null && mMapCoordinates.isValid() ) {
    // new centre offset converted from GL units to metres
    double dxMetre = (mMapCoordinates.getOffsetX() - shift[0]) * mScaleDiameterMetre / mScaleDiameterGL;
    double dyMetre = (mMapCoordinates.getOffsetY() - shift[1]) * mScaleDiameterMetre / mScaleDiameterGL;
    // The centre moves to the point under shift first, and the metre offset is then applied from
    // there.
    mMapCoordinates.setCenter((float) latLon[0], (float) latLon[1]);
    double[] newLatLon = new double[2];
    mMapCoordinates.metresToLatLon(dxMetre, dyMetre, newLatLon);
    double lat = newLatLon[0];
    // A result outside latitude or longitude range is dropped and the centre stays at the point
    // under shift.
    if ( lat >= -90.0 && lat <= 90.0 ) {
      double lon = newLatLon[1];
      if ( lon >= -180.0 && lon <= 180.0 ) mMapCoordinates.setCenter((float) lat, (float) lon);
      }
    }
  // A null shift only redraws with layout recomputed, which setScaleMetre relies on.
  drawAll(false);
  }

public final void setDisplayTerrain ( boolean display )
{
  SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
  SharedPreferences.Editor editor = sharedPref.edit();
  editor.putBoolean("GeoMapDisplayTerrain", display);
  editor.commit();
  // Value is read back after the commit, so it reflects what was stored.
  mDisplayTerrain = sharedPref.getBoolean("GeoMapDisplayTerrain", false);
  }

}
