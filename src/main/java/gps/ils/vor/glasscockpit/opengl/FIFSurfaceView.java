/*
 * OpenGL view that keeps the screen awake and drives FIFRenderer. When any of four vertical-cut
 * display preferences is on, it asks EGL for colour bits matched to the display plus a 16-bit
 * depth and 8-bit stencil buffer. It records in FIFRenderer.stencilConfigOK whether that was done;
 * otherwise the default config is used. The renderer is attached last and given a back-reference
 * to this view.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

public class FIFSurfaceView extends GLSurfaceView
{

    // **************************************************************************************************
    // Functions
    // **************************************************************************************************
    public FIFSurfaceView(Context context, NavigationEngine _navigationEngine, FIFRenderer fifRenderer)
    {
        super(context);
        setKeepScreenOn(true);
        // The config must be chosen before setRenderer, which GLSurfaceView enforces with
        // IllegalStateException; context must be an Activity for the cast below.
        if (needSetEGLConfig(context)) {
            WindowManager windowManager = ((Activity) context).getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            SetEGL(display.getPixelFormat());
            FIFRenderer.stencilConfigOK = true;
        } else {
            FIFRenderer.stencilConfigOK = false;
        }
        setRenderer(fifRenderer);
        fifRenderer.surfaceView = this;
    }

    private void SetEGL(int screenFormat)
    {
        int red;
        int green;
        int blue;
        int alpha;

        // Example: a 32-bit RGBA_8888 display gives 8/8/8 colour with 8 alpha, RGB_565 at 16 bits
        // gives 5/6/5 with no alpha, and an unknown format falls back to 5/6/5.
        if (screenFormat <= PixelFormat.UNKNOWN)   // No screen format
        {
            red = 5;
            green = 6;
            blue = 5;
            alpha = 0;
        } else {
            PixelFormat pixelFormat = new PixelFormat();
            PixelFormat.getPixelFormatInfo(screenFormat, pixelFormat);
            if (PixelFormat.formatHasAlpha(screenFormat))
                alpha = pixelFormat.bitsPerPixel >= 24 ? 8 : 6;
            else
                alpha = 0;
            if (pixelFormat.bitsPerPixel >= 24)
                red = green = blue = 8;
            else if (pixelFormat.bitsPerPixel >= 16) {
                red = blue = 5;
                green = 6;
            } else
                red = green = blue = 4;
        }
        setEGLConfigChooser(red, green, blue, alpha, 16, 8);
    }

    public static boolean needSetEGLConfig(Context context)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Each key defaults to true, so with no saved preferences the stencil config is requested.
        if (sharedPref.getBoolean(ScreenTerrainMap.getDisplayVerticalCutPrefKey(false), true))
            return true;
        if (sharedPref.getBoolean(ScreenTerrainMap.getDisplayVerticalCutPrefKey(true), true))
            return true;
        if (sharedPref.getBoolean(ScreenGeoMap.getDisplayVerticalCutPrefKey(false), true))
            return true;
        if (sharedPref.getBoolean(ScreenGeoMap.getDisplayVerticalCutPrefKey(true), true))
            return true;
        return false;
    }

}
