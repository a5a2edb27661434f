/*
 * Draws the track of a logbook as a wide coloured line on the OpenGL map around the aircraft.
 * NewLocation decides whether the track must be rebuilt, LoadTrackThread builds it on a background
 * thread from the logbook's latitude/longitude rows, and Draw renders the latest finished build.
 * Two buffer slots are used: the loader writes into the slot not marked in use and then switches
 * mListInUseChecked, while mIsDraw stops a slot from being rebuilt during its draw. ReloadAll or
 * OnSurfaceChanged must supply the track width and the GL/metre scale before a load gives sensible
 * coordinates; the logbook to show and the colours come from static state in OpenGLTrack.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.LogbookEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLTrackLine
{
    /**
     * Full width of the track strip in GL units; the fill uses half of it.
     */
    private float mTrackWidth;
    /**
     * Together with mScaleDiameterMetre this gives the metres-to-GL factor, used both when
     * building the shapes and when positioning them in Draw.
     */
    private float mScaleDiameterGL;
    private float mScaleDiameterMetre;
    /**
     * Set by ReloadAll and by a growing recorded logbook; makes the next NewLocation start a load
     * even when its position test would return early.
     */
    private boolean mForceReload;
    private Context mOwnerContext;
    /**
     * Reference position passed to testCoordMetreDiff; ResetStartLatLon puts both values back to
     * the -1E06 sentinel.
     */
    private double[] mStartLatLon;
    /**
     * Index of the slot Draw uses, or -1 before any load has succeeded; written by the loader
     * thread and read by the render thread.
     */
    private int mListInUseChecked;
    /**
     * Centre point each slot's geometry was built around; Draw offsets from here to the current
     * GPS position.
     */
    private float[] mStartLat;
    private float[] mStartLon;
    /**
     * Set while a loader thread runs, so further load requests are dropped instead of racing it.
     */
    private volatile boolean mIsInLoadThread;
    /**
     * True while Draw renders that slot; LoadTrack refuses to rebuild a slot whose flag is set.
     */
    private boolean[] mIsDraw;
    private GLShape[] mTrackFill;
    private GLShape[] mTrackOutline;
    private int recordedFixNum;

    public OpenGLTrackLine(NavigationEngine _nav, Context _context)
    {
        mForceReload = false;
        mStartLatLon = new double[2];
        mListInUseChecked = -1;
        mStartLat = new float[2]; // Two buffers, loaded alternately
        mStartLon = new float[2];
        mIsInLoadThread = false;
        mIsDraw = new boolean[2];
        mTrackFill = new GLShape[2];
        mTrackOutline = new GLShape[2];
        recordedFixNum = 0;
        mOwnerContext = _context;
        ResetStartLatLon();
        mIsDraw[0] = false;
        mIsDraw[1] = false;
    }

    /**
     * Builds fill and outline strips for slot _index centred on the given start point and records
     * that point. It returns false and leaves the slot unchanged when no logbook is selected, the
     * slot is being drawn, the start is the sentinel, the logbook will not open, or too few fixes
     * exist.
     */
    private boolean LoadTrack(float _startLat, float _startLon, float _diameter, int _index, int _scaleOrder)
    {
        if(OpenGLTrack.mLogbookToShowID == -1L)
            return false;
        if(mIsDraw[_index]  == true)
            return false;
        if (_startLat == -1E06f || _startLon == -1E06f)
        {
            return false;
        }

        // Create Track Line
        Logbook logbook = new Logbook();
        if(logbook.openForReadOnly() == false)
            return false;
        ArrayXY arrayXY = MakeOutlinePoints(logbook, _startLat, _startLon); // Returns ArrayXY in GL units with origin [0,0] at the given start point
        logbook.close();
        if(arrayXY == null)
            return false;
        arrayXY.calculateVectors();
        arrayXY.v[arrayXY.size()-1] = arrayXY.v[arrayXY.size()-2];
        // Fill edges lie a quarter width either side of the path and the outline edges below lie a
        // half width either side, so the outline drawn first shows as a quarter-width border on
        // each side of the fill.
        arrayXY.calculateInsidePoints(mTrackWidth/4f, -mTrackWidth/4f);

        mTrackFill[_index] = new gps.ils.vor.glasscockpit.opengl.GLShape();
        mTrackFill[_index].makeLineStrip(arrayXY.x1, arrayXY.y1, arrayXY.xS, arrayXY.yS);

        arrayXY.calculateInsidePoints(mTrackWidth/2f, -mTrackWidth/2f);
        mTrackOutline[_index] = new gps.ils.vor.glasscockpit.opengl.GLShape();
        mTrackOutline[_index].makeLineStrip(arrayXY.x1, arrayXY.y1, arrayXY.xS, arrayXY.yS);

        // The centre is stored only after both shapes exist, so Draw positions the new geometry
        // from its own centre.
        mStartLat[_index] = _startLat;
        mStartLon[_index] = _startLon;
        return true;
    }

    // Create Polygon ArrayXY for Track Line
    // Based on coordinates in logbook and current location
    // Result is ArrayXY in GL units with origin [0,0] at the given centre
    private ArrayXY MakeOutlinePoints(Logbook _logbook, float _centreX, float _centreY)
    {
        Cursor fixCursor = _logbook.getDataCursor(OpenGLTrack.mLogbookToShowID, "latitude,longitude","");
        if(fixCursor == null)
        {
            // A missing cursor clears the selected logbook, which makes later LoadTrack and Draw
            // calls return at once.
            OpenGLTrack.mLogbookToShowID = -1L;
            return null;
        }
        try
        {
            // Read Logged Fixes
            int recLoadedFixes = fixCursor.getCount();
            // Three fixes or fewer give no track; the slot keeps its previous shapes.
            if(recLoadedFixes <=3)
            {
                fixCursor.close();
                return null;
            }
            ArrayXY arrayXY = new ArrayXY(recLoadedFixes);
            // Metres-to-GL factor: with 2 GL units over 20000 m it is 0.0001, so a fix 5000 m east
            // of the centre lands at x = 0.5.
            float scaleXY = mScaleDiameterGL / mScaleDiameterMetre;
            double[] dXdY = new double[2];

            fixCursor.moveToFirst();
            for(int i=0; fixCursor.isAfterLast() == false; i++)
            {
                NavItem.calculateCoordinates_dXdY(
                        _centreX, _centreY,
                        fixCursor.getFloat(0), fixCursor.getFloat(1),
                        dXdY);
                // Stops writing past the array if the cursor yields more rows than its count
                // reported.
                if(i < recLoadedFixes)
                {
                    arrayXY.x[i] = dXdY[0] * scaleXY;
                    arrayXY.y[i] = dXdY[1] * scaleXY;
                }
                else
                    break;
                fixCursor.moveToNext();
            }
            fixCursor.close();
            return arrayXY;
        }
        catch (SQLException e)
        {
            return null;
        }
    }

    public void Draw(GL10 _gl, float _gpsLat, float _gpsLon, float _gpsFacing)
    {
        if(OpenGLTrack.mLogbookToShowID == -1L)
            return;
        // Read once so a loader switching slots mid-draw cannot split this frame between two
        // slots.
        int inUse = mListInUseChecked;
        if(inUse == -1)
            return;
        // Marks this slot busy so LoadTrack will not replace its shapes during rendering; cleared
        // after the pop.
        mIsDraw[inUse] = true;
        // Translate Model View according to the current vector position
        float xy_metres[] = new float[2];
        double dXdY[] = {0,0};
        // Offset in metres from the aircraft to the slot's centre point; both axes end up scaled
        // to GL units, x inside the translate call.
        NavItem.calculateCoordinates_dXdY(
                _gpsLat, _gpsLon,
                mStartLat[inUse], mStartLon[inUse],
                dXdY);
        xy_metres[0] = (float)dXdY[0];
        xy_metres[1] = (float)dXdY[1];
        xy_metres[1] = xy_metres[1] * mScaleDiameterGL / mScaleDiameterMetre;

        _gl.glPushMatrix();
        // rotate and translate drawing
        _gl.glRotatef(_gpsFacing, 0f, 0f, 1f);
        _gl.glTranslatef(xy_metres[0] * mScaleDiameterGL / mScaleDiameterMetre, xy_metres[1], 0f);

        _gl.glEnable(GL10.GL_BLEND);
        _gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Outline first, then the narrower fill over its middle, leaving the outline visible as a
        // border.
        mTrackOutline[inUse].drawStrip(_gl,
                OpenGLTrack.GetOutlineR(), OpenGLTrack.GetOutlineG(), OpenGLTrack.GetOutlineB(),
                OpenGLTrack.GetOutlineA());
        mTrackFill[inUse].drawStrip(_gl,
                OpenGLTrack.GetFillR(), OpenGLTrack.GetFillG(), OpenGLTrack.GetFillB(),
                OpenGLTrack.GetFillA());

        _gl.glDisable(GL10.GL_BLEND);
        _gl.glPopMatrix();

        mIsDraw[inUse] = false;
    }
    /***************************************************************************
     * Preferences
     **************************************************************************/
    public void LoadPreferences(String _units)
    {
        // The key takes the units string as a suffix, so each unit setting keeps its own flag;
        // default is off.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
        OpenGLTrack.mDisplayActiveLogbookTrack =
                sharedPreferences.getBoolean("DisplayActiveLogbookTrack"+_units, false);
    }

    /**
     * Skipped, with the reference position reset to the sentinel, when the GL diameter is 0.1 or
     * less or a load is already running.
     */
    public void LoadTrackThread(final float _lat, final float _lon, final float _diameterGL, final int _scaleOrder)
    {
        // Load the track in the background into the buffer not currently in use
        if(_diameterGL <= 0.1f) {
            ResetStartLatLon();
            return;
        }
        if(mIsInLoadThread == true)
        {
            ResetStartLatLon();
            return;
        }
        Thread loadTrackThread = new Thread()
        {
            @Override
            public void run()
            {
                mIsInLoadThread = true;
                // Loads into slot 0 unless slot 0 is in use, so from -1 the first load goes to
                // slot 0. Only a successful load switches the slot, so a failure leaves the
                // previous track on screen.
                if(mListInUseChecked != 0)
                {
                    if (LoadTrack(_lat, _lon, _diameterGL, 0, _scaleOrder) == true)
                    {
                        mListInUseChecked = 0;
                    }
                    else
                        ResetStartLatLon();
                }
                else
                {
                    if (LoadTrack(_lat, _lon, _diameterGL, 1, _scaleOrder) == true)
                    {
                        mListInUseChecked = 1;
                    }
                    else
                        ResetStartLatLon();
                }
                mIsInLoadThread = false;
            }
        };
        loadTrackThread.start();
    }

    public void NewLocation(float _gpsLatitude, float _gpsLongitude, float _diameterGL, float _minDirectionalCenteringShiftMetres, int _scaleOrder)
    {
        // While the active-logbook options are on and a logbook is recording, the shown logbook
        // follows the recording one.
        if(OpenGLTrack.mDisplayActiveLogbookTrack == true && OpenGLTrack.mEnableSwitchToActiveLogbook == true && LogbookEngine.getRecordedId() != -1L)
        {
            OpenGLTrack.mLogbookToShowID = LogbookEngine.getRecordedId();
        }
        TestIfActiveLogbookNeedRedraw();
        // Returns early only when testCoordMetreDiff gives true and no reload is forced; otherwise
        // the force flag is consumed and a background load is started.
        if(NavItem.testCoordMetreDiff(_gpsLatitude, _gpsLongitude, mStartLatLon, _minDirectionalCenteringShiftMetres) == true)
            if(mForceReload == false)
                return;
        mForceReload = false;

        LoadTrackThread(_gpsLatitude, _gpsLongitude, _diameterGL, _scaleOrder);
    }

    private void TestIfActiveLogbookNeedRedraw()
    {
        // Only the recording logbook is watched; the count is stored on every call, so each
        // increase of its fix count forces one reload.
        if(OpenGLTrack.mLogbookToShowID == LogbookEngine.getRecordedId())
        {
            if(recordedFixNum < LogbookEngine.getRecordedFixes())
                mForceReload = true;
            recordedFixNum = LogbookEngine.getRecordedFixes();
        }
    }

    public void OnSurfaceChanged(GL10 _gl, float _trackWidth, float _diameterGL, float _diameterMetre, int scaleOrder)
    {
        ReloadAll(_trackWidth, _diameterGL, _diameterMetre, scaleOrder);
    }

    /**
     * Stores the new width and scale; the old geometry stays on screen until the forced load on
     * the next NewLocation replaces it.
     */
    public void ReloadAll(float _trackWidth, float _diameterGL, float _diameterMetre, int scaleOrder)
    {
        mTrackWidth = _trackWidth;
        mScaleDiameterGL = _diameterGL;
        mScaleDiameterMetre = _diameterMetre;
        mForceReload = true;
        ResetStartLatLon();
    }

    public void ResetStartLatLon()
    {
        mStartLatLon[0] = -1E06;
        mStartLatLon[1] = -1E06;
    }

    public void onSurfaceCreated(GL10 _gl)
    {
        ResetStartLatLon();
    }
}
