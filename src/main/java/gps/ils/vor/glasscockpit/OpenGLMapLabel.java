/*
 * Draws a map label or on-screen map button as one textured quad cut from a shared atlas texture.
 * LoadGLTexture fills the static texture id once for all instances. InitShapes or InitTrialShapes
 * fixes the quad and, for the left and right map buttons, registers a touch area. Each DrawLabel
 * then picks the atlas region again from the button preference and the route status. The
 * preference is static and read through LoadPreferences, so every button follows one setting.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLMapLabel 
{
	public final static int NOTHING=0;
	public final static int SCALE=1;
	public final static int PREV_NEXT=2;
	public final static int SCALE_OR_PREV_NEXT=3;
	
	public final static int TYPE_TRIAL=2;
	public final static int TYPE_LEFT_MAP_BUTTON=3;
	public final static int TYPE_RIGHT_MAP_BUTTON=4;
	public final static int TYPE_MENU=5;
	
	public final static int SHOW_NOTHING=0;
	public final static int SHOW_PLUS_MINUS=1;
	public final static int SHOW_PREV_NEXT=2;
	public final static int SHOW_RESTORE_ROUTE=3;
	
	// Textures
	public static int[] textures=null;			// Textures
	
	public int LabelType=NOTHING;				// Label type, see TYPE_ constants
	private FloatBuffer LabelTextureBuffer;		// Label chars
	private FloatBuffer LabelTriangles;
	private float X1=0, Y1=0, X2=0, Y2=0;		// Label enclose area
	
	private int mEventID=-1;
	/**
	 * Holds one of NOTHING, SCALE, PREV_NEXT or SCALE_OR_PREV_NEXT and defaults to SCALE.
	 */
	private static int mMapButtonsPrefs=1;			// User setting
	private TouchEventEngine mTouchEngine;

	public OpenGLMapLabel(NavigationEngine navengine, Context context, TouchEventEngine tie)
	{
		mTouchEngine=tie;
		if(textures==null)
		{
			textures = new int[1];
			textures[0]=-1;
		}
	}

	/**
	 * True for any nonzero setting, even when WhatButtonsIsDisplayed returns SHOW_NOTHING for
	 * PREV_NEXT without a matching route status.
	 */
	public static boolean isMapButtonsVisisble()
	{
		return (mMapButtonsPrefs!=SHOW_NOTHING);
	}

	public static void LoadPreferences(SharedPreferences prefs)
	{
		try
		{
			// The value is stored as a string; a missing key gives "1", and a value that fails to
			// parse also falls back to 1 (SCALE).
			mMapButtonsPrefs=Integer.valueOf(prefs.getString("mapButtonsPrefs", "1"));
		}
		catch(Exception e)
		{
			mMapButtonsPrefs=1;
		}
	}

	public static int WhatButtonsIsDisplayed()
	{
		int buttonsType=SHOW_NOTHING;
		// SCALE always shows plus/minus, PREV_NEXT shows prev/next for status 1, restore for
		// status 2 and nothing otherwise, and SCALE_OR_PREV_NEXT falls back to plus/minus; NOTHING
		// or any other value leaves SHOW_NOTHING.
		switch(mMapButtonsPrefs)
		{
		case SCALE:		// (+,-)
			buttonsType=SHOW_PLUS_MINUS;
			break;
		case PREV_NEXT:	// Just (Prev, Next) or nothing
			switch(RouteEngine.GetStatus())
			{
			case 1:
				buttonsType=SHOW_PREV_NEXT;
				break;
			case 2:
				buttonsType=SHOW_RESTORE_ROUTE;
				break;
			}
			break;
		case SCALE_OR_PREV_NEXT:		// Scale (+,-) or (prev, next)
			switch(RouteEngine.GetStatus())
			{
			case 1:
				buttonsType=SHOW_PREV_NEXT;
				break;
			case 2:
				buttonsType=SHOW_RESTORE_ROUTE;
				break;
			default:
				buttonsType=SHOW_PLUS_MINUS;
			}
		}
		return buttonsType;
	}

	private void InitLabelTriangles()
	{
		// The vertex corners pair one-to-one with the texture corners, so the texture's first row
		// lands on the Y2 edge.
		float CFloats[]={X1, Y2, 0.0f,
					X2, Y2, 0.0f,
					X1, Y1, 0.0f,
					X2, Y1, 0.0f};
		
		// Direct buffer, four bytes per float in native order, as glVertexPointer needs; position
		// is reset to 0 so GL reads from the start.
		ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		LabelTriangles = vbb.asFloatBuffer();
		LabelTriangles.put(CFloats);

		((Buffer) LabelTriangles).position(0);
		return;
	}
	
	// Button area centered vertically around center
	public void InitTrialShapes(float x1, float x2, float center)
	{
		// Example: x1=0 and x2=10 give butSize 4, so the area spans center-2 to center+2.
		float butSize=(x2-x1)*2/5;			// 2/5 of the width
		InitShapes(x1,center-butSize/2,x2,center+butSize/2);
		return;
	}
	
	public void InitShapes(float x1, float y1, float x2, float y2)
	{
		X1=x1; Y1=y1;
		X2=x2; Y2=y2;

    	// Add particular touch event
		InitLabelTriangles();
    	// Only the two map buttons get a touch area, with codes 4 and 5; mEventID keeps the
    	// returned ID for the tap highlight in DrawLabel, and other types keep -1.
    	switch(LabelType)
    	{
   		case TYPE_MENU:
   			break;
    		
   		case TYPE_LEFT_MAP_BUTTON:
   	    	mEventID = mTouchEngine.AddEvent(X1,X2,Y1,Y2, 4);
   			break;

   		case TYPE_RIGHT_MAP_BUTTON:
   	    	mEventID = mTouchEngine.AddEvent(X1,X2,Y1,Y2, 5);
   			break;
    	}
		return;
	}

	private void InitLabelTexture(float x1, float x2, float y1, float y2)
	{
		float CFloats[]={x1, y1,
				x2, y1,
				x1, y2,
				x2, y2};
			
			ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			LabelTextureBuffer = vbb.asFloatBuffer();
			LabelTextureBuffer.put(CFloats);
			((Buffer) LabelTextureBuffer).position(0);
	}

	// Set texture area depending on display mode and label type
	private void UpdateTexture()
    {
		// Runs on every DrawLabel, so a button's image follows route status changes. Coordinates
		// are atlas fractions in steps of 0.0625: the left prev/next image takes u 0.15625 to
		// 0.21875 and v 0.5 to 1.0, and plus/minus uses the same u with v 0 to 0.5.
		InitLabelTriangles();
		
    	switch(LabelType)
    	{
		case TYPE_MENU:
			InitLabelTexture(0.1875f+0.0625f*1.5f, 0.1875f+0.0625f*3.5f, 0.5f, 0.75f);
			break;
		case TYPE_TRIAL:
			InitLabelTexture(0.0f, 0.0625f+0.0625f*1.5f, 0.0f, 0.5f);
			break;
   		case TYPE_LEFT_MAP_BUTTON:
   			switch(WhatButtonsIsDisplayed())
   			{
    		case SHOW_PREV_NEXT:
    			InitLabelTexture(0.0625f+0.0625f*1.5f, 0.0625f+0.0625f*2.5f, 0.5f, 1.0f);
    			break;
    		case SHOW_RESTORE_ROUTE:
    			InitLabelTexture(0.0f, 0.0625f, 0.5f, 1.0f);
    			break;
    		default:
    			InitLabelTexture(0.0625f+0.0625f*1.5f, 0.0625f+0.0625f*2.5f, 0.0f, 0.5f);
    			break;
   			}
    		break;
   		case TYPE_RIGHT_MAP_BUTTON:
   			switch(WhatButtonsIsDisplayed())
   			{
    		case SHOW_PREV_NEXT:
    			InitLabelTexture(0.0625f+0.0625f*2.5f, 0.0625f+0.0625f*3.5f, 0.5f, 1.0f);
    			break;
    		case SHOW_RESTORE_ROUTE:
    			InitLabelTexture(0.0625f, 0.125f, 0.5f, 1.0f);
    			break;
    		default:
    			InitLabelTexture(0.0625f+0.0625f*2.5f, 0.0625f+0.0625f*3.5f, 0.0f, 0.5f);
    			break;
   			}
    		break;
    	
		default:
			InitLabelTexture(0.9f, 1.0f, 0.0f, 0.5f);
			break;
    	}
    	return;
    }
  
	public void DrawLabel(GL10 gl)
    {
		// Set color
    	switch(LabelType)
		{
    	case TYPE_TRIAL:
    		gl.glColor4f(1f, 1f, 1f, 1f);
			gl.glDisable(GL10.GL_BLEND);
    		break;
    	case TYPE_LEFT_MAP_BUTTON:
    	case TYPE_RIGHT_MAP_BUTTON:
    		// A button with nothing to show returns before any GL state is touched.
    		if(WhatButtonsIsDisplayed()==SHOW_NOTHING)
    		{
    			return;
    		}
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// The button whose touch ID matches the tapped ID gets the highlight colour instead of
			// white.
			if(mEventID==TouchEventEngine.getTappedID())
			{
				gl.glColor4f(0.96484375f, 0.78125f, 0.11328125f, 1.0f);
			}
			else
			{
				gl.glColor4f(1f, 1f, 1f, 1f);
			}
    		break;
    	default:
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    		gl.glColor4f(1f, 1f, 1f, 1f);
		}

    	// Enable texture
		gl.glEnable(GL10.GL_TEXTURE_2D);

		UpdateTexture();		// sets correct pos of texture

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, LabelTriangles);
		// The index buffer and its length come from FIFRenderer and are shared by every label
		// quad.
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);

		// Disable texture
		gl.glDisable(GL10.GL_TEXTURE_2D);
		// Blend is turned off on exit whichever branch turned it on.
		gl.glDisable(GL10.GL_BLEND);

        return;
    }

	public static void LoadGLTexture(GL10 gl, Context con)
	{
		FIFRenderer.LoadGLTexture(gl, con, R.drawable.map2d, textures);
	}

}
