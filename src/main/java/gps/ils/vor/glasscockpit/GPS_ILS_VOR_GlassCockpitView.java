/*
 * Sets up the OpenGL surface for the glass cockpit and hands it to the supplied renderer. The
 * screen is kept on, and the surface config is chosen from two user preferences: if either
 * vertical-cut display is enabled, an EGL config with a 16-bit depth buffer and an 8-bit stencil
 * buffer is requested. FIFRenderer.mStencilConfigOK records whether that config was requested.
 * Only then is the renderer attached, because GLSurfaceView accepts a config chooser only before
 * setRenderer.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.tools.NavigationEngine;

//******************************************************************************
class GPS_ILS_VOR_GlassCockpitView extends GLSurfaceView
{
	//**************************************************************************
	public GPS_ILS_VOR_GlassCockpitView(Context context, NavigationEngine navengine, FIFRenderer renderer)
   {
		super( context );

      // Prevent screen from dim and off
		setKeepScreenOn( true );

      // Do we need to set EGL config (depth/stencil) ?
		if( needSetEGLConfig( context ) == true )
		{
			// Set EGL config
			SetEGL( ((Activity)context).getWindowManager().getDefaultDisplay().getPixelFormat() );
			// The context is cast to Activity here, so a non-Activity context only works when both
			// vertical-cut preferences are off. The flag is static, so it reflects the most
			// recently constructed view.
			FIFRenderer.mStencilConfigOK = true;
		}
		else
		   // No need for EGL config
			FIFRenderer.mStencilConfigOK = false;
		
		// Setting renderer
		setRenderer( renderer );
		// Gives the renderer a back-reference to the view that now drives it.
		renderer.mOwner = this;
	}
	
   //**************************************************************************
	private void SetEGL(int pixelformat)
	{
      // By default R=5 G=6 B=5 Alpha=0 Depth=16 Stencil=8
      int R = 5,G = 6,B = 5,Alpha = 0;
      
      // A format of 0 or below keeps the 5/6/5, no-alpha defaults. For example, a 32 bpp format
      // with alpha yields 8/8/8 with alpha 8.
      if( pixelformat > 0 )
		{
			PixelFormat pixelFormatInfo = new PixelFormat();
			PixelFormat.getPixelFormatInfo( pixelformat,pixelFormatInfo );
			
			if( PixelFormat.formatHasAlpha( pixelformat ) == true )
			{
				if( pixelFormatInfo.bitsPerPixel >= 24 ) 
					Alpha = 8;
				else
					Alpha = 6;
			}
			
			// The 16–23 bpp branch leaves the 5/6/5 defaults in place. Below 16 bpp, 4/4/4 is
			// used.
			if( pixelFormatInfo.bitsPerPixel >= 24 )
				R = G = B = 8;
			else if( pixelFormatInfo.bitsPerPixel >= 16 )
				B = 5;
			else 
				R = G = B = 4;			
		}

		// The depth and stencil sizes are fixed at 16 and 8 whatever the display format.
		setEGLConfigChooser( R,G,B,Alpha,16,8 );
	}

	//**************************************************************************
	public static boolean needSetEGLConfig(Context context)
	{
		// Both preferences default to true, so on a fresh install this returns true.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );

		// Terrain map ?
		if( pref.getBoolean( "TerrainMapDisplayVerticalCut", true ) == true )
         return true;
		
		// GEO map ?
		if( pref.getBoolean( "GeoMapDisplayVerticalCut", true ) == true )
         return true;
		
		// No need for SetEGLConfig
		return false;	
	}
}
