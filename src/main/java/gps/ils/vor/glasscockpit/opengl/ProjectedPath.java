package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.tools.NavigationState;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps two shapes so one can be rebuilt while the other is drawn; mInUse picks the drawn one and
 * mIsInDraw marks the one the GL thread is holding.
 */
public class ProjectedPath {

    private static final float LINES = 30.0f;
    // 3 * 180 / PI: uhol v stupnoch pre luk dlzky 3 * mScaleDiameterMetre
    private static final float CONST = 171.88734f;
    public static final float FILL_DAY_R = 0;
    public static final float FILL_DAY_G = 0;
    public static final float FILL_DAY_B = 0;
    public static final float FILL_DAY_A = 1;
    public static final float FILL_NIGHT_R = 0.9f;
    public static final float FILL_NIGHT_G = 0.9f;
    public static final float FILL_NIGHT_B = 0.9f;
    public static final float FILL_NIGHT_A = 1;

    /**
     * Caps the arc so a tight turn never closes into a full ring; the arc is split into LINES
     * steps.
     */
    private static final int MAX_ANGLE = 300;     // kreslit max luk 300 deg

    private GLShape[] mFill = new GLShape[2]; // Dva oddelene objekty - jeden sa plni a druhy kresli
    private volatile int mIsInDraw = -1; // ID kreslenej kruznice
    private volatile int mInUse = 0;        // ID kruznice pouzivanej v kresleni v OpenGL
    private boolean mEnable = false;    // priznak, ze funkcia je zapnuta nastavenimi
    private boolean mReady = false;     // priznak, ze kruznica je pripravena na kreslenie a POCAS KRESLENIA SA NEMENI!
    private float mScaleDiameterGL = 1.0f;     // mierka v OGL suradniciach
    private float mScaleDiameterMetre = 1.0f;     // priemer kruznice v metroch (pre vypocitanie mierky)
    private float mSirkaCaryFillGL = 0.02f;    // hrubka vyplnenej kruznice
    private static long mMinRateOfTurn = 8000;        // min. rychlost otocenia
    private static long mMaxRateOfTurn = 1800000;        // max. rychlost otocenia
    private static float mMinRadiusCircleRatio = 0.05f;    // min. polomer kruznice (pre mensi sa nekresli)

    private static ColorRgba mFillColorDay = new ColorRgba(FILL_DAY_R, FILL_DAY_G, FILL_DAY_B, FILL_DAY_A);
    private static ColorRgba mFillColorNight = new ColorRgba(FILL_NIGHT_R, FILL_NIGHT_G, FILL_NIGHT_B, FILL_NIGHT_A);

    public ProjectedPath() {
        mFill[0] = new GLShape();
        mFill[1] = new GLShape();
    }

    /**
     * Appends one inner and one outer vertex at the given angle, so successive calls build a
     * triangle strip of constant width.
     */
    public static void addSegment(GLShape segment, float[] vtx, float degrees, float znamienkoTurn,
            float radiusVnutri, float radiusVonka) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // Mirrors the arc to the turn side; with the center shifted by radiusVnutri, angle 0 puts
        // the inner edge at x = 0.
        if (!(znamienkoTurn < 0.0f)) cos = -cos;
        // Posun stredu kruznice na stranu otacania
        double posun = znamienkoTurn * radiusVnutri;
        float zvnutri_x = (float) (radiusVnutri * cos + posun);
        float zvnutri_y = (float) (radiusVnutri * sin);
        float zvonka_x = (float) (radiusVonka * cos + posun);
        float zvonka_y = (float) (sin * radiusVonka);
        segment.addVertex(vtx, zvnutri_x, zvnutri_y);
        segment.addVertex(vtx, zvonka_x, zvonka_y);
    }

    // Vykresli kruznicu
    public final void draw(GL10 gl, int canvasID) {
        if (!mEnable) return;
        if (!mReady) return;
        int inUse = mInUse;
        // Published before drawing so updatePath skips refilling this shape while it is rendered.
        mIsInDraw = inUse; // Od tohto okamihu je tato kruznica pouzivana!
        // Canvas 2 takes the day fill and every other ID takes the night fill.
        if (canvasID != 2) {
            gl.glColor4f(mFillColorNight.r, mFillColorNight.g, mFillColorNight.b, mFillColorNight.a);
            mFill[inUse].draw(gl);
        } else {
            gl.glColor4f(mFillColorDay.r, mFillColorDay.g, mFillColorDay.b, mFillColorDay.a);
            mFill[inUse].draw(gl);
        }
        mIsInDraw = -1; // Od tohto okamihu je tato kruznica nepouzivana!
    }

    // Vypocita kruh aktualnej rychlosti otacania
    public final void updatePath() {
        // Integer.MAX_VALUE and -1.0E6 mark missing rate of turn or ground speed; no path is drawn
        // then.
        if (NavigationState.rot == Integer.MAX_VALUE) {
            mReady = false;
            return;
        }
        if (NavigationState.gs_kmh == -1.0E6f) {
            mReady = false;
            return;
        }
        long rateOfTurn = NavigationState.rot;
        float smer = 1;
        if (rateOfTurn < 0) {
            smer = -1;
            rateOfTurn = -rateOfTurn;
        }
        // Rates outside the range give no arc: too slow gives a huge radius, too fast a
        // meaningless one.
        if (rateOfTurn < mMinRateOfTurn) {
            mReady = false;
            return;
        }
        if (rateOfTurn > mMaxRateOfTurn) {
            mReady = false;
            return;
        }
        // Polomer kruznice
        float radius_kmh = NavigationState.gs_kmh;
        // Example: 360 km/h at rot 22619 gives a radius of 360 m.
        float radius_metre = radius_kmh * rateOfTurn / 22619.0f;
        // Arcs smaller than 5 % of the scale diameter are skipped as too small to read.
        if (radius_metre < mMinRadiusCircleRatio * mScaleDiameterMetre) {
            mReady = false;
            return;
        }

        // Uhol oblúka v stupnoch, najviac MAX_ANGLE
        float uhol = mScaleDiameterMetre / radius_metre * CONST;
        if (uhol > MAX_ANGLE) uhol = MAX_ANGLE;

        // Pocet uhlovych krokov
        float deltaUhol = uhol / LINES;

        // Vykreslime do !!! NEPOUZIVANEHO !!! kruhu
        int notInUse = (mInUse == 0) ? 1 : 0;
        // The spare shape can still be in draw on the other thread, so this update is dropped and
        // the next one retries.
        if (notInUse == mIsInDraw) return; // tento kruh sa prave kresli

        synchronized (mFill[notInUse]) {
            float radiusKruhu = radius_metre * mScaleDiameterGL / mScaleDiameterMetre;
            float radiusFill = mSirkaCaryFillGL / 2;
            float radiusVonka = radiusFill + radiusKruhu;
            float radiusVnutri = radiusKruhu - radiusFill;

            // 198 floats hold LINES + 1 = 31 steps of two vertices plus some slack; float stepping
            // can add or drop the last step.
            float[] vtx = new float[198];
            mFill[notInUse].clear();
            if (smer < 0) {
                // Both loops run from the aircraft end outward, mirrored for the turn direction,
                // so the strip winds the same way.
                for (float iii = 0; iii <= uhol; iii += deltaUhol)
                    addSegment(mFill[notInUse], vtx, iii, smer, radiusVnutri, radiusVonka);
            } else {
                for (float iii = uhol; iii >= 0; iii -= deltaUhol)
                    addSegment(mFill[notInUse], vtx, iii, smer, radiusVnutri, radiusVonka);
            }
            mFill[notInUse].setMode(GL10.GL_TRIANGLE_STRIP);
            mFill[notInUse].makeFloatBuffer(vtx);
            // Switched only after the shape is fully loaded, so draw never sees a half-built arc.
            mInUse = notInUse;  // Od tohto okamihu je tento kruh pouzivany!
            mReady = true;      // A je pripraveny na vykreslenie
        }
    }

    // Nacitanie nastaveni
    public final void loadSettings(final SharedPreferences settings, String cisloOkna) {
        // The key is prefixed with the window number, so each window keeps its own setting.
        mEnable = settings.getBoolean(cisloOkna.concat("DisplayProjectedPath1"), false);
    }

    // Obnovenie kruznice, ak je funkcia zapnuta
    public final void refresh() {
        if (!mEnable) return;
        updatePath();
    }

    // Nastavenie mierky kruznice
    public final void setScale(float scaleDiameterGL, float scaleDiameterMetre, float sirkaCaryFillGL) {
        mScaleDiameterGL = scaleDiameterGL;
        mScaleDiameterMetre = scaleDiameterMetre;
        mSirkaCaryFillGL = sirkaCaryFillGL;
        // Hides the old arc, which no longer matches the new scale, until updatePath succeeds.
        mReady = false;     // Blokujeme cakanie na vykreslenie, kym sa neaktualizuje kruh
        updatePath();
    }
}
