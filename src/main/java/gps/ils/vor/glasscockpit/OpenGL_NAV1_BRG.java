/*
 * Draws a bearing line from the screen origin toward the NAV1 station, with its length taken from
 * the DME distance and converted from metres to GL units, and an optional diamond marker at the
 * station end. Each Draw call rebuilds two triangle vertex buffers: an outline built with the full
 * width value and a fill built with half of it, drawn on top. Both are rotated by the usable true
 * track unless the map is north-up. OnSurfaceChanged must run before Draw, otherwise the
 * metre-to-GL scale divides by zero. The fill and outline colors are static, so every instance
 * shares them; they are loaded from default shared preferences in the constructor and written back
 * by each setter.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

// Bearing line from present position to the selected station (NAV1),
// with a small pointer at the station end

public class OpenGL_NAV1_BRG
{
    // default fill color: CYAN
   public static final  float FILL_R = 0.0f;
   /**
    * These constants are only fallbacks for ReadColorsFromPreferences when a key is missing, so
    * changing them does not alter colors already saved.
    */
   public static final  float FILL_G = 1;
   public static final  float FILL_B = 1;
   public static final  float FILL_A = 1.0f;
   
    // default outline color: DARK CYAN
   public static final  float OUTLINE_R = 0;
   public static final  float OUTLINE_G = 0.1f;
   public static final  float OUTLINE_B = 0.1f;
   public static final  float OUTLINE_A = 1;
  
   /**
    * The current colors are static, so a setter call changes them for every instance, and any new
    * instance reloads them from preferences.
    */
   private static float mFillR=0.0f, mFillG=1.0f, mFillB=1.0f, mFillA=1;
   private static float mOutlineR=0, mOutlineG=0.1f, mOutlineB=0.1f, mOutlineA=1;
   
   private float mDTKWidth;			// Width of desired track line in OpenGL pixels
   /**
    * A value of zero or less disables the diamond marker.
    */
   private float mDTKPointSize;		// Size of triangle pointer to desired track
   private float mScaleDiameterGL;	// Size of scale circle in OpenGL coordinates
   private float mScaleDiameterMetre;	// Size of scale circle in metres
   
   private NavigationEngine   mNavEngine = null;
  
   public OpenGL_NAV1_BRG(NavigationEngine ne, Context context)
   { 
      ReadColorsFromPreferences(context);
      mNavEngine = ne;
   }
   
   /**
    * Draw uses ScaleDiameterGL / ScaleDiameterGLMetre as GL units per metre.
    */
   public void OnSurfaceChanged(float DTKWidth, float ScaleDiameterGL, float ScaleDiameterGLMetre, float DTKPointSize)
   {
      mDTKWidth = DTKWidth;
      mScaleDiameterGL = ScaleDiameterGL;
      mScaleDiameterMetre = ScaleDiameterGLMetre;
      mDTKPointSize = DTKPointSize;
   }
   
   /**
    * Nothing is drawn unless DME and bearing are known (-1000000 marks unknown) and NAV1 is
    * active.
    */
   public void Draw(GL10 gl, float latitude, float longitude, float TrackNow, boolean isNorthUp)
   {
      float  track;
   
    // Bearing line, static
      if (NavigationEngine.mDME1_km != -1000000 && 
          NavigationEngine.mBRG1_true_Show != -1000000 &&
          NavigationEngine.isNAV1Active()
          )
      {
      // Rotate according heading
         track = mNavEngine.GetUsableTrueTrk();
         // A track of 0 means no rotation, so the line keeps its true-north orientation.
         if (track == -1000000 || isNorthUp) track = 0; // When GPS signal lost, north up or no compass
         
         // DME distance in kilometres
         float  Rad = (NavigationEngine.mBRG1_true_Show/180) * (float) Math.PI; // Radians
         
         // The bearing is measured clockwise from north, so sin gives X and cos gives Y. For
         // example, bearing 90° and DME 2 km with 100 GL units over 10000 m give dX = 1 × 2 × 1000
         // × 100 / 10000 = 20 and dY ≈ 0, a line pointing right.
         float  dX = (float) Math.sin(Rad) * NavigationEngine.mDME1_km * 1000 * mScaleDiameterGL/mScaleDiameterMetre;
         float  dY = (float) Math.cos(Rad) * NavigationEngine.mDME1_km * 1000 * mScaleDiameterGL/mScaleDiameterMetre;
         
         // Line with desired width
         float [] CFloats = new float[36];
         // This one-element array is an in/out triangle counter that the GLShape Add methods
         // advance. The 36 floats hold four triangles of three xyz vertices, two of which belong
         // to the marker.
         int [] FillTriangles = {0};
         
         GLShape.AddLineTriangles(CFloats, FillTriangles, 0, 0, dX, dY, mDTKWidth*0.5f);
         
         // Triangle pointer
         if(mDTKPointSize>0) {
        	 // The two triangles share the base (dX ± d, dY) and point up and down, which forms a
        	 // diamond. The fill uses 0.4 of the outline size so the outline rim shows; for
        	 // example, point size 3 and width 2 give d = 2.4 for the fill and 6 for the outline.
        	 float dimensions = mDTKPointSize*mDTKWidth*0.4f;
        	 GLShape.AddTriangle(CFloats, FillTriangles, 1f, dX-dimensions, dY, dX+dimensions, dY, dX, dY+dimensions);
        	 GLShape.AddTriangle(CFloats, FillTriangles, 1f, dX-dimensions, dY, dX+dimensions, dY, dX, dY-dimensions);
         }
         
         // The fill count is saved here because the counter is reset for the outline pass.
         int DTKLineTrianglesNum = FillTriangles[0];
         // glVertexPointer needs a direct buffer in native byte order, and the position is then
         // reset to 0 so GL reads from the first vertex.
         ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4); // 4 bytes per float
         vbb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
         FloatBuffer  DTKLineFill = vbb.asFloatBuffer();  
         DTKLineFill.put(CFloats);
         ((Buffer) DTKLineFill).position(0);
         
       // Same, outline
         CFloats = new float[36];
         // The counter is reset so the outline count starts from zero.
         FillTriangles[0] = 0;
         
         GLShape.AddLineTriangles(CFloats, FillTriangles, 0, 0, dX, dY, mDTKWidth);
         
         // Triangle pointer
         if(mDTKPointSize>0) {
        	 float dimensions = mDTKPointSize*mDTKWidth;
        	 GLShape.AddTriangle(CFloats, FillTriangles, 1f, dX-dimensions, dY, dX+dimensions, dY, dX, dY+dimensions);
        	 GLShape.AddTriangle(CFloats, FillTriangles, 1f, dX-dimensions, dY, dX+dimensions, dY, dX, dY-dimensions);
         }
         
         int DTKLineOutlineNum = FillTriangles[0];
         vbb = ByteBuffer.allocateDirect(CFloats.length * 4); // 4 bytes per float
         vbb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
         FloatBuffer  DTKLineOutline = vbb.asFloatBuffer();
         
         DTKLineOutline.put(CFloats);
         ((Buffer) DTKLineOutline).position(0);
        
      // Rotating part
         gl.glPushMatrix();
         // The rotation about the z axis turns the true-bearing geometry into the track-up view.
         gl.glRotatef(track, 0, 0, 1);
         
         gl.glEnable(GL10.GL_BLEND);
         gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
           
         // The outline is drawn first and the fill over it, so only the wider outline edges stay
         // visible.
         gl.glColor4f(mOutlineR, mOutlineG, mOutlineB, mOutlineA);
         gl.glVertexPointer(3, GL10.GL_FLOAT, 0, DTKLineOutline);
         // The vertex count is the number of triangles × 3.
         gl.glDrawArrays(GL10.GL_TRIANGLES, 0, DTKLineOutlineNum * 3);
        
         gl.glColor4f(mFillR, mFillG, mFillB, mFillA);
         gl.glVertexPointer(3, GL10.GL_FLOAT, 0, DTKLineFill);
         gl.glDrawArrays(GL10.GL_TRIANGLES, 0, DTKLineTrianglesNum * 3);
         
         gl.glDisable(GL10.GL_BLEND);
         
         gl.glPopMatrix();
      }  
   }
   
   /**
    * The new values are persisted immediately, along with the unchanged outline colors.
    */
   public static void SetFillColor(float r, float g, float b, float a, Context context)
   {
      mFillR = r;
      mFillG = g;
      mFillB = b;
      mFillA = a;
      
      SaveColorsToPreferences(context);
   }
   
   public static void SetOutlineColor(float r, float g, float b, float a, Context context)
   {
      mOutlineR = r;
      mOutlineG = g;
      mOutlineB = b;
      mOutlineA = a;
      
      SaveColorsToPreferences(context);
   }
   
   /**
    * These getters return the shared static values currently used by every instance.
    */
   public static float GetFillR()
   {
      return mFillR;
   }
   public static float GetFillG()
   {
      return mFillG;
   }
   public static float GetFillB()
   {
      return mFillB;
   }
   public static float GetFillA()
   {
      return mFillA;
   }
   public static float GetOutlineR()
   {
      return mOutlineR;
   }
   public static float GetOutlineG()
   {
      return mOutlineG;
   }
   public static float GetOutlineB()
   {
      return mOutlineB;
   }
   public static float GetOutlineA()
   {
      return mOutlineA;
   }
   
 // private routines
   private void ReadColorsFromPreferences(Context context)
   {
      // These keys must match the ones written in SaveColorsToPreferences.
      SharedPreferences savedValues = PreferenceManager.getDefaultSharedPreferences(context);
       
      mFillR = savedValues.getFloat("OpenGLBRGFillR", FILL_R);
      mFillG = savedValues.getFloat("OpenGLBRGFillG", FILL_G);
      mFillB = savedValues.getFloat("OpenGLBRGFillB", FILL_B);
      mFillA = savedValues.getFloat("OpenGLBRGFillA", FILL_A);
      
      mOutlineR = savedValues.getFloat("OpenGLBRGOutlineR", OUTLINE_R);
      mOutlineG = savedValues.getFloat("OpenGLBRGOutlineG", OUTLINE_G);
      mOutlineB = savedValues.getFloat("OpenGLBRGOutlineB", OUTLINE_B);
      mOutlineA = savedValues.getFloat("OpenGLBRGOutlineA", OUTLINE_A);
   }
   
   /**
    * This method is static so the static setters can call it; it always writes all eight values.
    */
   private static void SaveColorsToPreferences(Context context)
   {
      SharedPreferences savedValues = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = savedValues.edit();
       
      editor.putFloat("OpenGLBRGFillR", mFillR);
      editor.putFloat("OpenGLBRGFillG", mFillG);
      editor.putFloat("OpenGLBRGFillB", mFillB);
      editor.putFloat("OpenGLBRGFillA", mFillA);
         
      editor.putFloat("OpenGLBRGOutlineR", mOutlineR);
      editor.putFloat("OpenGLBRGOutlineG", mOutlineG);
      editor.putFloat("OpenGLBRGOutlineB", mOutlineB);
      editor.putFloat("OpenGLBRGOutlineA", mOutlineA);
         
      // commit writes the values synchronously before returning.
      editor.commit();
   }
};
