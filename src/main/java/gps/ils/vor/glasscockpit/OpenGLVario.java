package gps.ils.vor.glasscockpit;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

/**
 * Vertical speed indicator: a vertical scale centred on mCenterY with a moving arrow, a reference
 * line from the navigation engine and a tinted background.
 */
public class OpenGLVario 
{
   float    mLineWidth = 0;
   float    mMaxValue = 0;          // Maximum value for vario
   int      mBigStepIndex = 0;      // Index for more signif scale bars, smaller index means smaller step
   float    mSmallStep = 0;         // Small step between scale bars
    
   public   float   mBackgroundLevel = 0.3f;
   
   public   boolean mEnableDraw = false;
   
 // Shapes
   private  GLShape  mOutline = new GLShape();
   private  GLShape  mBackground = new GLShape();
   private  GLShape  mArrowFill = new GLShape();
   private  GLShape  mArrowOutline = new GLShape();
   private  GLShape  mScaleBars = new GLShape();
   private  GLShape  mRRD = new GLShape();
   
 // Positions and dimensions
   private float mLeft;
   private float mRight;
   private float mTop;
   private float mBottom;
   private float mCenterY;
   private float mWidth;
   
// Navigation engine
   private NavigationEngine mNavEngine;
   
   public OpenGLVario(NavigationEngine navengine, Context context)
   {     
      mNavEngine = navengine;      
   }
   
   public void onSurfaceCreated(GL10 gl)
   {
   }

   public void OnSurfaceChanged(float left, float right, float top, float bottom, float linewidth)
   {
      mLeft = left;
      mRight = right;
      mTop = top;
      mBottom = bottom;     
      mLineWidth = linewidth;
     
     // Change size, so contour is smaller if more height than width
      float MaxWidth = (mTop-mBottom)/6.2f;
      // Caps width at a sixth of height so the arrow notch (2*mWidth tall) stays small; e.g.
      // height 620 gives at most 100 wide.
      if (mRight-mLeft>MaxWidth) mRight = mLeft + MaxWidth; 
      
      // Sizes must be derived before InitShapes, which builds every vertex from mCenterY and
      // mWidth.
      CountBaseSizes();
      InitShapes();
      
      // Drawing stays off until the first surface change, so Draw never uses unset geometry.
      mEnableDraw = true;      
   }

   public void CountBaseSizes()
   {
      // Vertical midpoint; the zero of the scale and of every shift below.
      mCenterY = mTop - (mTop-mBottom)/2;
      mWidth = mRight - mLeft;
   }

   public void InitShapes()
   {
      float[]  CFloats;

    // Outline
      CFloats = new float[28];
      mOutline.Clear();
      mOutline.AddVertex(CFloats, mLeft,    mBottom);
      mOutline.AddVertex(CFloats, mRight,   mBottom);
      // Outline notches in to a point at (mLeft, mCenterY), mWidth above and below, matching the
      // background triangles.
      mOutline.AddVertex(CFloats, mRight,   mCenterY - mWidth);
      mOutline.AddVertex(CFloats, mLeft,    mCenterY);
      mOutline.AddVertex(CFloats, mRight,   mCenterY + mWidth);
      mOutline.AddVertex(CFloats, mRight,   mTop);
      mOutline.AddVertex(CFloats, mLeft,    mTop);
      mOutline.MakeFloatBuffer(CFloats);

    // Background
      {
         int[] Triangles = new int[1];

          // 2 rectangles 2 x 18 = 36, 2 triangles 2 x 9 = 18 -> total 54 floats
         CFloats = new float[54];     
         
         Triangles[0] = 0;
         
         GLShape.AddRectangle(CFloats, Triangles, mLeft, mRight, mBottom, mCenterY - mWidth); 
         GLShape.AddRectangle(CFloats, Triangles, mLeft, mRight, mTop, mCenterY + mWidth); 
         GLShape.AddTriangle(CFloats, Triangles, 1.0f,      mLeft, mCenterY,            mLeft, mCenterY + mWidth,       mRight, mCenterY + mWidth);
         GLShape.AddTriangle(CFloats, Triangles, 1.0f,      mLeft, mCenterY,            mLeft, mCenterY - mWidth,       mRight, mCenterY - mWidth);
         
         mBackground.MakeFloatBufferFromTriangle(CFloats, Triangles[0]);
      }
  
     // Reference line
      {
         int[] Triangles = new int[1];

          // Rectangle 2 triangles x 9 = 18 floats
         CFloats = new float[18];     
         
         Triangles[0] = 0;
         
         GLShape.AddRectangle(CFloats, Triangles, mLeft, mRight, mCenterY - mLineWidth, mCenterY + mLineWidth); 
         
         mRRD.MakeFloatBufferFromTriangle(CFloats, Triangles[0]);
      }
   
   // Arrow line
      CFloats = new float[20];
      mArrowOutline.Clear();
      mArrowOutline.AddVertex(CFloats, mLeft,              mCenterY);
      mArrowOutline.AddVertex(CFloats, mLeft + mWidth/2,   mCenterY + mWidth/3);
      mArrowOutline.AddVertex(CFloats, mRight,             mCenterY + mWidth/3);
      mArrowOutline.AddVertex(CFloats, mRight,             mCenterY - mWidth/3);
      mArrowOutline.AddVertex(CFloats, mLeft + mWidth/2,   mCenterY - mWidth/3);
      mArrowOutline.MakeFloatBuffer(CFloats);

    // Arrow fill
      {
         int[] Triangles = new int[1];

          // Rectangle 18, Triangle 9 -> total 27 floats
         CFloats = new float[27];    
         
         Triangles[0] = 0;
         
         GLShape.AddRectangle(CFloats, Triangles, mLeft + mWidth/2, mRight, mCenterY - mWidth/3, mCenterY + mWidth/3);
         
         GLShape.AddTriangle(CFloats, Triangles, 1.0f,       mLeft + mLineWidth,      mCenterY,                        mLeft + mWidth/2,      mCenterY + mWidth/3,       mLeft + mWidth/2,    mCenterY - mWidth/3);
         
         mArrowFill.MakeFloatBufferFromTriangle(CFloats, Triangles[0]); 
      }

    // Scale bars
      switch (NavigationEngine.getVerticalSpeedUnit())
      {
         // Steps and limits depend on the unit; changing the unit needs InitShapes again, since
         // only it sets mMaxValue.
         default:  // Metre per second
            // 10.5 rather than 10 so the bar at 10 still fits inside the range.
            mMaxValue = 10.5f;
            mBigStepIndex = 5;
            mSmallStep = 1;
            break;
         case 0:  // Feet per minute
            mMaxValue = 2100f;
            mBigStepIndex = 5;
            mSmallStep = 200;
            break;
      }

      mScaleBars.Clear();

     // Calculate number of scale bars
      float Step = (mTop - mCenterY) * mSmallStep / mMaxValue;
      // Num equals mMaxValue/mSmallStep truncated: 10 bars each way for both units.
      int Num = (int)((mTop - mCenterY) / Step); // Positive only
      // x,y 4 for line 8 for every bar in two directions
      CFloats = new float[Num*2*8];
      float x2;
      
      for (int i=1; i<=Num; i++)
      {
        // Bigger step
         if (i%mBigStepIndex==0) x2 = mLeft + mWidth/1.3f;  // How long scale bars
         else  // Small step
            x2 = mLeft + mWidth/3; // How long are scale bars
         
         mScaleBars.AddVertexLine(CFloats,    mLeft, mCenterY + i*Step, x2, mCenterY + i*Step);  // Above center
         mScaleBars.AddVertexLine(CFloats,    mLeft, mCenterY - i*Step, x2, mCenterY - i*Step); // Below center
      }
         
      mScaleBars.MakeFloatBuffer(CFloats);
    }

   private void DrawArrow(GL10 gl, GLColor FrameColor)
   {
      float value, mPosiY;
      boolean trimmed=false;  // If extremely climb or dive
      
      // Vertical speed comes in metres per second; -1000000 means no value and nothing is drawn.
      mPosiY = AltitudeEngine.getVS(1);
      if (mPosiY==-1000000) return; // Do not draw
      
      value = mPosiY;
      switch (NavigationEngine.getVerticalSpeedUnit())
      {
         case 0:  // Feet per minute
            // Metres per second to feet per minute: 1 m/s is about 196.85 ft/min.
            value = value * 196.85039f; 
            break;
      }  
      
     // Trim value to the scale range
      if (value > mMaxValue)
      {
         value = mMaxValue;  // Metre per second or feet per minute
         trimmed = true;
      }
      if (value < -mMaxValue)
      {
         value = -mMaxValue;  // Metre per second or feet per minute
         trimmed = true;
      }
      
      // Maps the clamped value to a shift from centre; full range reaches mTop or mBottom.
      float glShift = (value/mMaxValue) * (mTop - mCenterY);
      
     // Start OpenGL matrix transformation
      gl.glPushMatrix();
      
      gl.glTranslatef(0, glShift, 0);
      
      // Orange marks a clamped value; green and red use the threshold on the raw m/s value, not
      // the converted one.
      if (trimmed) mArrowFill.Draw(gl, 1f, 0.5f, 0f, 1f);
      else if (mPosiY >= OpenGLLabel.GetVSIColorThresholdColorMetreSecond()) mArrowFill.Draw(gl, 0f, 0.6f, 0f, 1f);
      else if (mPosiY <= -OpenGLLabel.GetVSIColorThresholdColorMetreSecond()) mArrowFill.Draw(gl, 0.7f, 0f, 0f, 1f);
      else mArrowFill.Draw(gl, 0f, 0f, 0f, 1f);
      mArrowOutline.DrawLines(gl, 2, mLineWidth, FrameColor.r, FrameColor.g, FrameColor.b, FrameColor.a, false);
   
     // Finish matrix transformation
      gl.glPopMatrix();
   }
   
   private void DrawRRD(GL10 gl, float BlendCoef)
   {
      float RRD, Shift;
      
      switch (NavigationEngine.getVerticalSpeedUnit())
      {
         default:  // Metre per second
            RRD = mNavEngine.mRRD_ms;
            break;
         case 0:  // Feet per minute
            RRD = mNavEngine.mRRD_ftmin;
            break;
      }  
      
     // Save time if out of range
      if (RRD > mMaxValue || RRD < -mMaxValue) return;
      
      Shift = (RRD/mMaxValue) * (mTop - mCenterY);
      
     // Start OpenGL matrix transformation
      gl.glPushMatrix();
      
      gl.glTranslatef(0, Shift, 0);
      
     // Draw, enable blending
      gl.glEnable(GL10.GL_BLEND);
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
      mRRD.Draw(gl, 0f, 1f, 0f, BlendCoef);     
      gl.glDisable(GL10.GL_BLEND);
      
     // Finish matrix transformation
      gl.glPopMatrix();
   }
   
   
   /**
    * Draw order matters: background, outline, bars, solid reference line, arrow, then the
    * half-transparent reference line over the arrow.
    */
   public void Draw(GL10 gl)
   {
      if (!mEnableDraw) return;
      
      GLColor    FrameColor = FIFRenderer.GetFrameColor();
      
    // Background
      if (mBackgroundLevel != 0) mBackground.Draw(gl, 0f, 0f, 0f, mBackgroundLevel);
      
      // Blue background when baro altitude is available; the other branch draws with zero alpha.
      if (AltitudeEngine.IsBaroAvailableForAltitudeStrip()) mBackground.Draw(gl, 0f, 0f, 0.4f, 1f);
      else mBackground.Draw(gl, 0.2f, 0.2f, 0.2f, 0f);
    
      // Required for fading the lines
      gl.glEnable(GL10.GL_BLEND);
      // Premultiplied-style blending for the line fading; DrawRRD switches the function and
      // disables blending itself, so later lines draw unblended.
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
   
     // Outline
      mOutline.DrawLines(gl, 2, mLineWidth, FrameColor.r, FrameColor.g, FrameColor.b, FrameColor.a, false);      
    
     // Scale bars
      mScaleBars.DrawLines(gl, 1, mLineWidth/1.5f, FrameColor.r, FrameColor.g, FrameColor.b, FrameColor.a, false);
   
     // Reference line, solid
      DrawRRD(gl, 1.0f);
      
     // Arrow
      DrawArrow(gl, FrameColor);
      
     // Reference line, semitransparent
      DrawRRD(gl, 0.5f);   
      
      // disable fading
      gl.glDisable(GL10.GL_BLEND);
   }
};
