package gps.ils.vor.glasscockpit;

import android.content.SharedPreferences;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the predicted turn path as a filled arc strip, double buffered so a rebuild never touches
 * the buffer being drawn.
 */
public class OpenGLProjectedPath
{
	// Prevod pomeru prumeru mapy a polomeru kruznice na uhel ve stupnich
	private static final float CONST = 171.88734F;
	
	/**
	 * Accepted range for the absolute rate of turn taken from NavigationEngine.mROT; values
	 * outside it hide the arc.
	 */
	private static long mMinRateOfTurn = 8000L;
	private static long mMaxRateOfTurn = 1800000L;

	// kruznice mensi nez tento podil prumeru mapy se nekresli
	private static float mMinRadiusCircleRatio = 0.05F;

	// Pocet segmentu kruznice
	private static final float LINES = 30.0F;

	// implicitne barvy podle dne i noci
	public static final float FILL_DAY_R = 0.0F;
	public static final float FILL_DAY_G = 0.0F;
	public static final float FILL_DAY_B = 0.0F;
	public static final float FILL_DAY_A = 1.0F;
	public static final float FILL_NIGHT_R = 0.9F;
	public static final float FILL_NIGHT_G = 0.9F;
	public static final float FILL_NIGHT_B = 0.9F;
	public static final float FILL_NIGHT_A = 1.0F;
	
	private static GLColor mFillColorDay = new GLColor(FILL_DAY_R, FILL_DAY_G, FILL_DAY_B, FILL_DAY_A);
	private static GLColor mFillColorNight = new GLColor(FILL_NIGHT_R, FILL_NIGHT_G, FILL_NIGHT_B, FILL_NIGHT_A);

    // maximalni kresleny uhel ve stupnich
    private static final int MAX_ANGLE = 300;

	// konstanty a vstupni parametry tridy
	private boolean mEnable = false; 			// prednastaveni
	private boolean mReady = false;
	private float mScaleDiameterGL = 1.0F;			// prumer meritka (mapy) v GL
	private float mScaleDiameterMetre = 1.0F;		// prumer meritka (mapy) v metrech
	private float mSirkaCaryFillGL = 0.02F;
	private int mInUse = 0;
	private GLShape[] mFill = new GLShape[2];		// double buffering
    
	// je-li v kreslici fazi, tak se nesmi updatvoat
	private volatile int mIsInDraw = -1;
	
	
	// ------------------------------------------------------------------------
	//
	public OpenGLProjectedPath()
	{
		mFill[0] = new GLShape();
		mFill[1] = new GLShape();
	}

	// ------------------------------------------------------------------------
	// Load preferences
	//
	public void loadPreferences(SharedPreferences prefs, String keyPref)
	{
        mEnable = prefs.getBoolean(keyPref + "DisplayProjectedPath", true);
    }
	
    // ------------------------------------------------------------------------
	// Zavola se pri vytvoreni plochy
	//
	public void onSurfaceCreated(GL10 gl)
	{
		mReady = true;
	}

	// ------------------------------------------------------------------------
	// Pri novem GPS signalu
	//
	public void newLocation()
	{
		if (mEnable) initTriangles();
	}
	
	// ------------------------------------------------------------------------
	// Zavola se pri zmene meritka nebo zmene rozmeru
	//
	public void onSurfaceChanged(
		float 	scaleDiameterGL,
		float	scaleDiameterMetre, 
		float 	sirkaCaryFill)
	{
		mScaleDiameterGL = scaleDiameterGL;
		mScaleDiameterMetre = scaleDiameterMetre;
		mSirkaCaryFillGL = sirkaCaryFill;
		mReady = false;
		initTriangles();
	}

	// ------------------------------------------------------------------------
	// pokud se zmeni rozmery
	//
	private void initTriangles()
	{
		// Integer.MAX_VALUE for rate of turn and -1000000 for ground speed mean no valid data, so
		// nothing is built and draw stays off.
		if (NavigationEngine.mROT == Integer.MAX_VALUE || NavigationEngine.mGS_kmh == -1000000.0F)
		{
			mReady = false;
			return;
		}
		
		// smer zataceni: doprava nebo doleva
		float abs_number_pretisk = 1.0F;
		long abs_circle_pretisk = NavigationEngine.mROT;
		
		// The sign of the rate of turn gives the direction; negative means left, and from here on
		// only the magnitude is used.
		if (abs_circle_pretisk < 0)
		{
			abs_number_pretisk = -1.0F;		// doleva
			abs_circle_pretisk = -abs_circle_pretisk;	// negace
		}
		
		if (abs_circle_pretisk < mMinRateOfTurn || abs_circle_pretisk > mMaxRateOfTurn)
		{	// mimo povoleny rozsah
			mReady = false;
			return;
		}

		// vypocet polomeru pro dany kruh v metrech
		float PredictaPathDistCircleMetre = (float)(abs_circle_pretisk * NavigationEngine.mGS_kmh / 22619.0F);

		// A turn radius below 5% of the map diameter is too tight to draw; with a 10000 m map
		// anything under 500 m is skipped.
		if (PredictaPathDistCircleMetre < mMinRadiusCircleRatio * mScaleDiameterMetre)
		{
			mReady = false;
			return;
		}
		
		// Despite the name this is the swept angle in degrees, inversely proportional to the
		// radius and capped at MAX_ANGLE, so small circles stop short of closing.
		float PredictaPathCircleRadius = mScaleDiameterMetre / PredictaPathDistCircleMetre * CONST; // kresleny uhel ve stupnich
		if (PredictaPathCircleRadius > MAX_ANGLE) PredictaPathCircleRadius = MAX_ANGLE;
		// Thirty steps over the angle; float accumulation can yield 30 or 31 points, 2 vertices
		// each, which stays within the 198-float array.
		float krokapredictCircleLine = PredictaPathCircleRadius / LINES; // aby jich vyslo 30 iteraci
		
		// je li potreba aktualizovat
		//determine which array operate currently (ie. inUse)
		int toInUse = 0;
		if (mInUse == 0) toInUse = 1;
		// The other buffer is still being drawn, so this update is dropped and the next location
		// retries it.
		if (toInUse == mIsInDraw) return;		// je v kreslici fazi, tak se nesmi updatovat !
		
        synchronized (mFill[toInUse])
        {
			// The strip is a band of the line width centred on the turn radius converted from
			// metres to GL units.
			float vnejsiFillRadiusGL = (PredictaPathDistCircleMetre * mScaleDiameterGL / mScaleDiameterMetre + mSirkaCaryFillGL / 2);
			float vnitrniFillRadiusGL = (PredictaPathDistCircleMetre * mScaleDiameterGL / mScaleDiameterMetre - mSirkaCaryFillGL / 2);
        	
        	// vypocet bodu
			final float[] FillVertices = new float[198];

			mFill[toInUse].Clear();

			// doleva
			if (abs_number_pretisk < 0.0F)
			{
				// kreslim smer doleva
				for (float i = 0.0F; i <= PredictaPathCircleRadius; i = i + krokapredictCircleLine)
				{
					AddVertexes(mFill[toInUse], FillVertices, i, abs_number_pretisk, vnitrniFillRadiusGL, vnejsiFillRadiusGL);
				}
			}
			else
			{
				// doprava - kreslim v opacnem smeru
				for (float i = PredictaPathCircleRadius; i >= 0.0F; i = i - krokapredictCircleLine)
				{
					AddVertexes(mFill[toInUse], FillVertices, i, abs_number_pretisk, vnitrniFillRadiusGL, vnejsiFillRadiusGL);
				}
			}
			
			// sestrojeni ByteBuffe a kopie bodu
			mFill[toInUse].MakeFloatBufferMode(FillVertices, GL10.GL_TRIANGLE_STRIP);
			// The switch to the new buffer happens only after it is completely filled.
			mInUse = toInUse;
			mReady = true;
        }	
	}
	
	// ------------------------------------------------------------------------
	// Obsluha vypoctu pro kazdy bod kruznice
	//
	private void AddVertexes(GLShape array, float[] FillVertices, float uhel, float abs_pretisk, float vnitrniFillRadiusGL, float vnejsiFillRadiusGL)
	{
		// abs_pretisk je +-1 podle smeru
		double rad = Math.toRadians(uhel);
		double sin = Math.sin(rad);		// v radianech !!!
		double cos = Math.cos(rad);
		
		float X1;
		float X2;
		
		// The circle centre sits at plus or minus the inner radius on X, so the arc starts at the
		// origin and bends toward the turn side.
		if (abs_pretisk < 0.0F)
		{
			X1 = (float)(abs_pretisk * vnitrniFillRadiusGL + vnitrniFillRadiusGL * cos);
			X2 = (float)(abs_pretisk * vnitrniFillRadiusGL + vnejsiFillRadiusGL * cos);
		}
		else
		{
			X1 = (float)(abs_pretisk * vnitrniFillRadiusGL - vnitrniFillRadiusGL * cos);
			X2 = (float)(abs_pretisk * vnitrniFillRadiusGL - vnejsiFillRadiusGL * cos);
		}
		
		float Y1 = (float)(vnitrniFillRadiusGL * sin);
		float Y2 = (float)(vnejsiFillRadiusGL * sin);
		
        array.AddVertex(FillVertices, X1, Y1);
        array.AddVertex(FillVertices, X2, Y2);
	}
	
	// ------------------------------------------------------------------------
	// Kresleni
	//
	public void draw(GL10 gl, int colorsSet)
	{
		if (mEnable && mReady)
		{
			// zjistim co se zrovna pouziva a co je k dispozici
			mIsInDraw = mInUse;
			
			// kresleni mapy
			switch (colorsSet)
			{
			// Colour set 2 uses the day fill; any other value falls back to night.
			case 2:
				mFill[mInUse].DrawMode(
					gl,
					mFillColorDay.r,
					mFillColorDay.g,
					mFillColorDay.b,
					mFillColorDay.a);
				break;
			default:
				mFill[mInUse].DrawMode(
					gl,
					mFillColorNight.r,
					mFillColorNight.g,
					mFillColorNight.b,
					mFillColorNight.a);
				break;
			}
			mIsInDraw = -1;
		}
	}	
	// ------------------------------------------------------------------------
}
