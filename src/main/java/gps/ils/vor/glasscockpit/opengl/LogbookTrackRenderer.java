package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;

import javax.microedition.khronos.opengles.GL10;

import aircraft.LogbookDatabase;
import androidx.preference.PreferenceManager;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.LogbookTracker;
import gps.ils.vor.glasscockpit.tools.OffsetPolyline;

/**
 * Renders the selected logbook's track as a filled band with a darker outline
 * around the aircraft position. Fixes are read from {@link LogbookDatabase} on a
 * background {@link OrthodromeSearchThread} into one of two layers, and
 * {@link #drawTrack} draws the layer that was loaded last.
 */
@SuppressWarnings("DuplicatedCode")
public final class LogbookTrackRenderer {
    /** Configured by {@link #configure}. */
    private float mTrackWidth;
    private float mScaleDiameterGL, mScaleDiameterMetre;

    /** Last (lat,lon) the load was started for — used by move-threshold gating. */
    private double[] mStartLatLon = new double[2];
    /** Per-layer (lat,lon) the loaded track coordinates are relative to. */
    private float[]  mStartLat = new float[2], mStartLon = new float[2];

    /** Set while a background load is running. */
    private volatile boolean mIsInLoadThread = false;

    /** Per-layer "being drawn" flag (0=A, 1=B); a load skips a layer while it is set. */
    private boolean[] mIsDraw = new boolean[2];

    private GLShape[] mTrackFill    = new GLShape[2];   // track fill band
    private GLShape[] mTrackOutline = new GLShape[2];   // wider outline band drawn under the fill
    /** Fix count last seen for the active logbook; a higher count forces a reload. */
    private int recordedFixNum = 0;
    private boolean mForceReload = false;

    public LogbookTrackRenderer(Context ownerContext) { this.mOwnerContext = ownerContext; resetStartLatLon();
        mIsDraw[0] = false;
        mIsDraw[1] = false;
    }

    private Context mOwnerContext;
    /**
     * Which layer holds the most recently loaded track; -1 while nothing is loaded.
     */
    private int mListInUseChecked = -1;

    public static int getListInUseChecked(LogbookTrackRenderer renderer) {
        return renderer.mListInUseChecked;
    }

    public static void setInLoadThread(LogbookTrackRenderer renderer, boolean inLoadThread) {
        renderer.mIsInLoadThread = inLoadThread;
    }

    public static void setListInUseChecked(LogbookTrackRenderer renderer, int listInUseChecked) {
        renderer.mListInUseChecked = listInUseChecked;
    }

    /**
     * Load the fixes of the shown logbook into layer {@code idx}, relative to
     * (lat, lon). Returns true when the layer's shapes were rebuilt.
     */
    public static boolean loadTrack(LogbookTrackRenderer renderer, float lat, float lon, int idx) {
        boolean loaded = false;
        if (TrackDisplay.logbookToShowID == -1L) {
            return false;
        }
        // A layer pinned by drawTrack is never rebuilt; -1E6 marks an unknown position.
        if (!renderer.mIsDraw[idx] && lat != -1E6f && lon != -1E6f) {
            LogbookDatabase db = new LogbookDatabase();
            if (db.openReadOnly()) {
                Cursor cursor = db.queryTrackColumns(TrackDisplay.logbookToShowID, "latitude,longitude", "");
                OffsetPolyline track;
                if (cursor == null) {
                    // A null cursor clears the shown logbook so later frames skip the load and
                    // draw.
                    TrackDisplay.logbookToShowID = -1L;
                    track = null;
                } else {
                    try {
                        int count = cursor.getCount();
                        // Tracks with 3 or fewer fixes build no shapes and leave the layer as it
                        // was.
                        if (count > 3) {
                            track = new OffsetPolyline(count);
                            // This factor converts metres to GL units; a zero mScaleDiameterMetre
                            // gives an infinite or NaN scale.
                            float scale = renderer.mScaleDiameterGL / renderer.mScaleDiameterMetre;
                            double[] xy = new double[2];
                            cursor.moveToFirst();
                            int n = 0;
                            while (!cursor.isAfterLast()) {
                                NavItem.computeXYMeters(lat, lon, cursor.getFloat(0), cursor.getFloat(1), xy);
                                // This guards against the cursor yielding more rows than getCount
                                // reported, which would overrun the arrays.
                                if (n >= count) {
                                    break;
                                }
                                track.x[n] = xy[0] * scale;
                                track.y[n] = xy[1] * scale;
                                n++;
                                cursor.moveToNext();
                            }
                            cursor.close();
                        } else {
                            cursor.close();
                            track = null;
                        }
                    } catch (SQLException e) {
                        track = null;
                    }
                }
                db.closeDatabase();
                if (track != null) {
                    track.computeHeadings();
                    // The final point copies the previous direction so the band's last segment has
                    // a defined offset.
                    track.headings[track.x.length - 1] = track.headings[track.x.length - 2];
                    float fillWidth = renderer.mTrackWidth;
                    // The fill offsets are ±width/4 (total width/2), narrower than the outline's
                    // ±width/2, so the outline shows as a border around the fill.
                    track.computeOffsetPoints(fillWidth / 4.0f, -fillWidth / 4.0f);
                    renderer.mTrackFill[idx] = new GLShape();
                    renderer.mTrackFill[idx].makeLineStrip(track.x1, track.y1, track.xS, track.yS);
                    float outlineWidth = renderer.mTrackWidth;
                    track.computeOffsetPoints(outlineWidth / 2.0f, -outlineWidth / 2.0f);
                    renderer.mTrackOutline[idx] = new GLShape();
                    renderer.mTrackOutline[idx].makeLineStrip(track.x1, track.y1, track.xS, track.yS);
                    // The layer remembers the origin its coordinates are relative to; drawTrack
                    // translates by the aircraft's offset from it.
                    renderer.mStartLat[idx] = lat;
                    renderer.mStartLon[idx] = lon;
                    loaded = true;
                }
            }
        }
        return loaded;
    }

    /**
     * Re-read the logbook track display option for the given preference suffix.
     */
    public final void loadTrackPreference(String suffixname) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
        TrackDisplay.displayActiveLogbookTrack   = prefs.getBoolean("DisplayActiveLogbookTrack".concat(suffixname), false);
    }

    public final void configure(float trackWidth, float scaleDiameterGL, float scaleDiameterMetre) {
        mTrackWidth         = trackWidth;
        mScaleDiameterGL    = scaleDiameterGL;
        mScaleDiameterMetre = scaleDiameterMetre;
        // Clearing the start position together with the force flag makes the next update() reload
        // with the new scale.
        mForceReload        = true;
        resetStartLatLon();   // force the next update() to re-fire
    }

    /**
     * Per-frame entry point. Gates the reload on (a) auto-switch to the active
     * logbook, (b) new fix arrival for the active logbook, (c) forced reload,
     * (d) aircraft moved beyond {@code distanceThresholdDeg}. Otherwise does nothing.
     */
    public final void update(float lat, float lon,
                             float rangeDist, float distanceThresholdDeg, int spaceMin) {
        // (a) auto-switch to the active logbook if enabled.
        if (TrackDisplay.displayActiveLogbookTrack
                && TrackDisplay.enableSwitchToActiveLogbook
                && LogbookTracker.getRecordedId() != -1L) {
            TrackDisplay.logbookToShowID = LogbookTracker.getRecordedId();
        }
        // (b) active logbook gained a new fix → reload.
        if (TrackDisplay.logbookToShowID == LogbookTracker.getRecordedId()) {
            // The recorded fix count only rises within one logbook, so a higher count means new
            // fixes arrived.
            if (recordedFixNum < LogbookTracker.getRecordedFixNum()) mForceReload = true;
            recordedFixNum = LogbookTracker.getRecordedFixNum();
        }
        // (c)/(d) forced reload or distance-threshold gating.
        if (!NavItem.updateIfMoved(lat, lon, mStartLatLon, distanceThresholdDeg) || mForceReload) {
            mForceReload = false;
            startLoad(lat, lon, rangeDist, spaceMin);
        }
    }

    public final void resetStartLatLon() {
        mStartLatLon[0] = mStartLatLon[1] = -1E6;
    }

    public final void startLoad(float lat, float lon, float rangeDist, int spaceMin) {
        // Tiny ranges or a load already running reset the start so a later frame retries instead
        // of waiting for movement.
        if (rangeDist <= 0.1f) { resetStartLatLon(); return; }
        if (mIsInLoadThread) { resetStartLatLon(); return; }
        new OrthodromeSearchThread(this, lat, lon, rangeDist, spaceMin).start();
    }

    /**
     * Per-frame render. Rotates by {@code trackup}, translates so the loaded
     * layer's origin lines up relative to the aircraft position, and draws the
     * outline band followed by the fill band with alpha blending.
     */
    public final void drawTrack(GL10 gl, float lat, float lon, float trackup) {
        if (TrackDisplay.logbookToShowID == -1L) return;
        int idx = mListInUseChecked;
        if (idx == -1) return;
        // The flag makes loadTrack skip this layer while it is drawn, since it could otherwise
        // replace the shapes mid-frame.
        mIsDraw[idx] = true;   // pin this layer against a racing reload

        double[] d = new double[2];
        NavItem.computeXYMeters(lat, lon, mStartLat[idx], mStartLon[idx], d);
        float worldX = (float) d[0];
        float worldYGL = (float) d[1] * mScaleDiameterGL / mScaleDiameterMetre;
        gl.glPushMatrix();
        gl.glRotatef(trackup, 0f, 0f, 1f);
        // Both axes are scaled from metres to GL units; the rotation comes first, so the offset is
        // applied in the rotated frame.
        gl.glTranslatef(worldX * mScaleDiameterGL / mScaleDiameterMetre, worldYGL, 0f);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(TrackDisplay.getOutlineR(), TrackDisplay.getOutlineG(),
                TrackDisplay.getOutlineB(), TrackDisplay.getOutlineA());
        // The outline band is drawn before the fill so the narrower fill sits on top.
        mTrackOutline[idx].draw(gl);
        gl.glColor4f(TrackDisplay.getFillR(), TrackDisplay.getFillG(),
                TrackDisplay.getFillB(), TrackDisplay.getFillA());
        mTrackFill[idx].draw(gl);
        gl.glDisable(GL10.GL_BLEND);
        gl.glPopMatrix();

        mIsDraw[idx] = false;
    }
}
