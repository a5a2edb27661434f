/*
 * Draws one textured square picture, loaded from the app assets, with optional alpha blending.
 * onSurfaceCreated loads the texture into mTexture, and onSurfaceChanged builds the square's
 * geometry, which setDisplayingCenterPercent must precede to take effect. A texture index of -1
 * means nothing is drawn.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.views.FIFRenderer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLPicture {
   public static final int SOURCE_ASSETS = 1;
   public static final int SOURCE_DRAWABLE  = 2;
   public static final int DISPLAYING_CENTER_PERCENT  = 1;
   
   /**
    * Stays -1 until the constructor sets it; only SOURCE_ASSETS leads to a texture load.
    */
   private int mSourceType = -1;
   private String mFileName = "";
   private int mDisplaying = -1;
   private float mPercent = 0.0f;
   
   private GLTextureShape mPicture = new GLTextureShape();
   private int[] mTexture = new int[1];
      
   /**
    * Sizes the square from the shorter surface side when centre-percent mode is set, otherwise a
    * unit square around the origin. Example: width 800, height 600, percent 0.1 gives size 60 and
    * corners at ±60.
    */
   private void initShapes(float width, float height) {
      mPicture.Clear();
      mPicture.InitLabelTexture(0.0f, 1.0f, 0.0f, 1.0f);
      
      if (mDisplaying != DISPLAYING_CENTER_PERCENT) {
         mPicture.InitFrameTriangles(-0.5f, 0.5f, -0.5f, 0.5f);
      } else {
         float size;
         if (width < height) {
            size = width;
         } else {
            size = height;
         }
         
         size *= mPercent;
         mPicture.InitFrameTriangles(-size, size, -size, size);
      }
   }
   
   public OpenGLPicture(int sourceType, String fileName) {
      mSourceType = sourceType;
      mFileName = fileName;
      mTexture[0] = -1;
   }
      
   private void loadGLTexture(GL10 gl, Context pContext) {
      if (mSourceType == SOURCE_ASSETS) {
         FIFRenderer.loadGlTexture(gl, pContext, mFileName, mTexture);
      } else {
         // Drawable sources are not loaded, so draw skips the picture.
         mTexture[0] = -1;
      }         
   }   
   
   /**
    * Blending is enabled only for partial alpha, but both states are disabled afterwards so later
    * drawing starts clean.
    */
   public void draw(GL10 gl, float alpha) {
      gl.glEnable(GL10.GL_TEXTURE_2D);
      if (alpha < 1.0) {
         gl.glEnable(GL10.GL_BLEND);
         gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      }      
      
      int texturePos = mTexture[0];
      if (texturePos >= 0) {
         mPicture.Draw(gl, 1.0f, 1.0f, 1.0f, alpha, texturePos);         
      }

      gl.glDisable(GL10.GL_TEXTURE_2D);
      gl.glDisable(GL10.GL_BLEND);
   }
   
   public void onSurfaceChanged(GL10 gl10 , float pRatio, float width, float height) {
      initShapes(width, height);
   }

   public void onSurfaceCreated(GL10 gl10 , Context context) {
      loadGLTexture(gl10, context);
   }  
   
   public void setDisplayingCenterPercent(float percentage) {
      mDisplaying = DISPLAYING_CENTER_PERCENT;
      mPercent = percentage;      
   }
}
