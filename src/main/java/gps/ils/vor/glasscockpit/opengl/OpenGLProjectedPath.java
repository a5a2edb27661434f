/*
 * Draws the aircraft's projected turn path as a thick arc from NavigationEngine's rate of turn and
 * ground speed. newLocation and onSurfaceChanged rebuild the arc through initTriangles, and draw
 * renders it in a day or night colour. Two GLShape buffers let one be rebuilt while the other is
 * drawn: mInUse selects the published shape, and mIsInDraw marks the one draw is using. mReady
 * gates drawing whenever the inputs give no usable arc.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLProjectedPath {
   public static final float FILL_NIGHT_R = 0.9f;
   public static final float FILL_NIGHT_G = 0.9f;
   public static final float FILL_NIGHT_B = 0.9f;
   public static final float FILL_NIGHT_A = 1.0f;
   
   public static final float FILL_DAY_R = 0;
   public static final float FILL_DAY_G = 0;
   public static final float FILL_DAY_B = 0;
   public static final float FILL_DAY_A = 1.0f;

   /**
    * Accepted magnitude range for NavigationEngine.rot; values outside it give no arc.
    */
   private static long mMaxRateOfTurn = 1800 * 1000;   
   private static long mMinRateOfTurn = 8000;
   
   /**
    * An arc whose radius is under this fraction of mScaleDiameterMetre is not drawn.
    */
   private static float mMinRadiusCircleRatio = 0.05f;
   private static GLColor mFillColorDay = new GLColor(FILL_DAY_R, FILL_DAY_G, FILL_DAY_B, FILL_DAY_A);
   private static GLColor mFillColorNight = new GLColor(FILL_NIGHT_R, FILL_NIGHT_G, FILL_NIGHT_B, FILL_NIGHT_A);   
   
   private boolean mEnable = false;
   private boolean mReady = false;
   private float mScaleDiameterGL = 1;
   private float mScaleDiameterMetre = 1;
   /**
    * Thickness of the arc in GL units; the two arc edges sit half of it either side of the radius.
    */
   private float mSirkaCaryFillGL = 0.02f;   
   
   // double buffering: one shape is drawn while the other is rebuilt
   private volatile int mInUse = 0;
   private GLShape[] mFill = new GLShape[2];
   /**
    * Index of the buffer draw is using, or -1 when no draw is in progress.
    */
   private volatile int mIsInDraw = -1;
   
   private static final float LINES = 30.0f;
   private static final int MAX_ANGLE = 300;
   private static final float CONST = 171.88734f;
   
   public OpenGLProjectedPath() {
      mFill[0] = new GLShape();
      mFill[1] = new GLShape();
   }
   
   /**
    * Adds the inner and outer vertex at angle pA on a circle whose centre is shifted by pSmer*pR1
    * along X. At angle 0 the inner vertex therefore lands at the origin, so the arc starts at the
    * aircraft and bends left or right according to the sign of pSmer.
    */
   private void AddVertexes(GLShape shape, float pVertices[], float pA, float pSmer, float pR1, float pR2) {
      final double lAngleInRadians = Math.toRadians(pA);    
      
      double lS, lC;
      
      lS = Math.sin(lAngleInRadians);
      if (pSmer < 0f) {
         lC = Math.cos(lAngleInRadians);
      } else {
         lC = -Math.cos(lAngleInRadians);
      }
           
      final float lX, lY, lX2, lY2;
      
      lX = (float)(lC * pR2 + pSmer * pR1);
      lY = (float)(lS * pR2);

      lX2 = (float)(lC * pR1 + pSmer * pR1);
      lY2 = (float)(lS * pR1);
      
      shape.addVertex(pVertices, lX2, lY2);
      shape.addVertex(pVertices, lX, lY);
   }

   private void initTriangles() {
      // Either sentinel value stops the build and hides the path.
      if (NavigationEngine.rot == Integer.MAX_VALUE || NavigationEngine.gs_kmh == -1000000.0f) {
         mReady = false;
         return;
      }
      
      long rate;
      float smer;

      rate = NavigationEngine.rot;
      if (rate < 0) {
         smer = -1.0f;
         rate = Math.abs(rate);      
      } else {
         smer = +1.0f;
      } // if

      if (rate < mMinRateOfTurn || rate > mMaxRateOfTurn) {
         mReady = false;
         return;
      }

      final float lGS = NavigationEngine.gs_kmh;
      // Example: ground speed 200 and rate 18000 give 200*18000/22619 ≈ 159.2.
      final float lR = (lGS * rate) / 22619.0f;
   
      if (lR < mMinRadiusCircleRatio * mScaleDiameterMetre) {
         mReady = false;
         return;
      }
         
      // The swept angle shrinks as the radius grows and is capped at MAX_ANGLE. Example: scale
      // 1000 and radius 159.2 give about 1080, capped to 300, so the step is 10.
      final float Kat = (mScaleDiameterMetre / lR) * CONST;      
      final float uhlee = (Kat > MAX_ANGLE) ? MAX_ANGLE : Kat;      
      final float step = uhlee / LINES;
      
      // build into the shape that is not being drawn
      float lA;
      
      int inUse = (mInUse == 0) ? 1 : 0;
      // The spare buffer is still being drawn, so this update is skipped and the last published
      // arc stays shown.
      if (inUse == mIsInDraw) return;
              
      synchronized (mFill[inUse]) {
         final float lRadiusCircle1 = ((lR * mScaleDiameterGL) / mScaleDiameterMetre) + (mSirkaCaryFillGL / 2.0f);
         final float lRadiusCircle2 = ((lR * mScaleDiameterGL) / mScaleDiameterMetre) - (mSirkaCaryFillGL / 2.0f);
         final float lVertices[] = new float[198];
      
         mFill[inUse].clear();
         
         // the turn direction decides the order of the arc vertices
         if (smer < 0f) {
            for (lA = 0.0f; lA <= uhlee; lA += step) {
               AddVertexes(mFill[inUse], lVertices, lA, smer, lRadiusCircle2, lRadiusCircle1);
            }
         } else {
            for (lA = uhlee; lA >= 0.0f; lA -= step) {
               AddVertexes(mFill[inUse], lVertices, lA, smer, lRadiusCircle2, lRadiusCircle1);
            }
         }
         
         mFill[inUse].makeFloatBufferMode(lVertices, GL10.GL_TRIANGLE_STRIP);
         // The new shape is published only after it is complete, so draw never picks up a
         // half-built buffer.
         mInUse = inUse;
         mReady = true;
      }
   }
   
   public void draw(GL10 gl, int theme) {
      // mInUse is read once so that a concurrent rebuild switching buffers cannot change the shape
      // mid-draw.
      if (!mEnable || !mReady) return;
            
      // mark the shape being drawn so it is not rebuilt meanwhile
      int inUse = mInUse;
      mIsInDraw = inUse;
      
      // Theme 2 uses the dark day fill; every other theme uses the light night fill.
      if (theme != 2) {
         mFill[inUse].drawMode(gl, mFillColorNight.r, mFillColorNight.g, mFillColorNight.b, mFillColorNight.a);         
      } else {
         mFill[inUse].drawMode(gl, mFillColorDay.r, mFillColorDay.g, mFillColorDay.b, mFillColorDay.a);         
      }
     
      mIsInDraw = -1;
   }
   
   public void loadPreferences(SharedPreferences prefs, String prefix) {
      mEnable = prefs.getBoolean(prefix+"DisplayProjectedPath", true);
   }
       
   public void newLocation() {
      if (!mEnable) return;
      
      initTriangles();
   }
   
   /**
    * Marks the path not ready so the old arc is not drawn at the new scale, then rebuilds it for
    * the new scale and thickness.
    */
   public void onSurfaceChanged(float pScaleDiameterGL, float pScaleDiameterMetre, float pSirkaCaryGL) {
      mScaleDiameterGL = pScaleDiameterGL;
      mScaleDiameterMetre = pScaleDiameterMetre;
      mSirkaCaryFillGL = pSirkaCaryGL;
      
      mReady = false;
      
      initTriangles();
   }
   
   public void onSurfaceCreated(GL10 pGL) {
      mReady = true;
   }
}
