/*
 * Keeps two orthodrome renderers and alternates between them: a background thread rebuilds the one
 * not shown, from the present position to the NAV1 station, then points mInUse at it, while draw
 * renders only the one in use. Each newLocation call starts a new thread. A counter of pending
 * threads lets a thread skip its rebuild when others are queued, and the lock on the array lets
 * only one rebuild run at a time. onSurfaceChanged passes the same geometry to both renderers so
 * either can be shown. The fill and outline colors are static GLColor objects, shared by both
 * renderers and every instance.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.microedition.khronos.opengles.GL10;

// Orthodrome (great circle) from present position to the selected station (NAV1).
// Two orthodromes are kept, one is drawn while the other is recalculated in a background thread.

public class OpenGL_NAV1_BRGOrtho
{
    // default fill color: CYAN
   public static final  float FILL_R = 0.0f;
   public static final  float FILL_G = 1;
   public static final  float FILL_B = 1;
   public static final  float FILL_A = 1.0f;
   
    // default outline color: DARK CYAN
   public static final  float OUTLINE_R = 0;
   public static final  float OUTLINE_G = 0.1f;
   public static final  float OUTLINE_B = 0.1f;
   public static final  float OUTLINE_A = 1;
   
   /**
    * The setters copy into these objects instead of replacing them, so the references handed to
    * both renderers stay the same.
    */
   private static GLColor mFillColor = new GLColor(FILL_R, FILL_G, FILL_B, FILL_A);
   private static GLColor mOutlineColor = new GLColor(OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);
   
   /**
    * -1 means nothing has been built yet; draw matches neither case and draws nothing.
    */
   private int mInUse = -1;
   private OpenGLOrthodrome   mOrthodrome[] = new OpenGLOrthodrome[2];
   /**
    * This counts threads that have started but not finished; it is changed only under the instance
    * lock.
    */
   private volatile int mThreadSynchronizedNum = 0;
  
   public OpenGL_NAV1_BRGOrtho(NavigationEngine navEngine, Context context)
   { 
      readColorsFromPreferences(context);
      
      mOrthodrome[0] = new OpenGLOrthodrome(mFillColor, mOutlineColor);
      mOrthodrome[1] = new OpenGLOrthodrome(mFillColor, mOutlineColor);
   }
   
   public void onSurfaceCreated(GL10 gl)
   {
   }
   
   public void onSurfaceChanged(float lineWidth, float mapDiagonal,
                                float diameterGL, float diameterGLMetre, float Lat, float Lon)
   {
      mOrthodrome[0].onSurfaceChanged(lineWidth, mapDiagonal, diameterGL, diameterGLMetre, Lat, Lon);
      mOrthodrome[1].onSurfaceChanged(lineWidth, mapDiagonal, diameterGL, diameterGLMetre, Lat, Lon);
   }
   
   public void newLocation(final float Lat, final float Lon)
   {
      final Thread thread = new Thread()
      {
         @Override
         public void run()
         {
            // The counter is incremented before waiting for the array lock, so threads queued
            // behind a running rebuild are already counted.
            synchronized(OpenGL_NAV1_BRGOrtho.this)
            {
               mThreadSynchronizedNum++;
            }
            synchronized(mOrthodrome)
            {
               // Trace with threads A, B and C: A increments to 1 and rebuilds, while B and C
               // raise the count to 3 and wait. A decrements to 2, so B sees 2, skips and
               // decrements to 1. C then sees 1 and rebuilds.
               if (mThreadSynchronizedNum<=1)
               {	
                 // Recalculate only when no other update is waiting
                  double niLat = NavigationEngine.mNAV1.Latitude, niLon = NavigationEngine.mNAV1.Longitude;
                  
                  // Only the latitudes are checked; -1000000 marks an unknown value.
                  if (niLat!=-1000000 && NavigationEngine.currLatitude!=-1000000)
                  {
                    // Recalculate the orthodrome not in use, then switch to it
                     switch (mInUse)
                     {
                        // Case 0 rebuilds renderer 1, and any other value, including the initial
                        // -1, rebuilds renderer 0.
                        case 0:
                           mOrthodrome[1].onUpdateWPTs(NavigationEngine.currLatitude, NavigationEngine.currLongitude, niLat, niLon);
                           mOrthodrome[1].onNewLocation(Lat, Lon, true);
                           // mInUse switches only after the rebuild calls return.
                           mInUse = 1;
                           break;
                        default:
                           mOrthodrome[0].onUpdateWPTs(NavigationEngine.currLatitude, NavigationEngine.currLongitude, niLat, niLon);
                           mOrthodrome[0].onNewLocation(Lat, Lon, true);
                           mInUse = 0;
                           break;
                     }
                  }	
                  else
                  {
                    // No NAV1 station or no present position
                     mOrthodrome[0].clearShapes();
                     // Both renderers are cleared, but mInUse is left as it is, so draw still
                     // selects one of them.
                     mOrthodrome[1].clearShapes();
                  }
               }
               
               synchronized(OpenGL_NAV1_BRGOrtho.this)
               {
                  mThreadSynchronizedNum--;
               }
            }
         }
      };
      
      thread.start();
   }
   
   public void draw(GL10 gl, float Lat, float Lon, float TrackNow)
   {
      // Drawing is skipped while the present position is unknown.
      if(NavigationEngine.currLatitude != -1000000)
      {
         switch (mInUse)
         {
            case 0:
               mOrthodrome[0].Draw(gl, Lat, Lon, TrackNow, false);
               break;   
            case 1:
               mOrthodrome[1].Draw(gl, Lat, Lon, TrackNow, false);
               break;
         }
      }
   }
   
   /**
    * The color is copied into the shared object and then saved with the outline color.
    */
   public static void setFillColor(GLColor color, Context context)
   {
      mFillColor.Copy(color);
      
      saveColorsToPreferences(context);
   }
   
   public static void setOutlineColor(GLColor color, Context context)
   {
      mOutlineColor.Copy(color);
      
      saveColorsToPreferences(context);
   }
   
   public static GLColor getFillColor()
   {
      return mFillColor;
   }
   
   public static GLColor getOutlineColor()
   {
      return mOutlineColor;
   }
   
 // private routines
   private void readColorsFromPreferences(Context context)
   {
      SharedPreferences savedValues = PreferenceManager.getDefaultSharedPreferences(context);
       
      // These key prefixes must match the ones used in saveColorsToPreferences; the defaults apply
      // when no value is stored.
      mFillColor.loadFromPrefs(savedValues, "OpenGLNAV1BRGToFill", FILL_R, FILL_G, FILL_B, FILL_A);
      mOutlineColor.loadFromPrefs(savedValues, "OpenGLNAV1BRGOutline", OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);
   }
   
   private static void saveColorsToPreferences(Context context)
   {
      SharedPreferences savedValues = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = savedValues.edit();
       
      mFillColor.saveToPrefs(editor, "OpenGLNAV1BRGToFill");
      mOutlineColor.saveToPrefs(editor, "OpenGLNAV1BRGOutline");
         
      // commit writes both colors synchronously.
      editor.commit();
   }
};
