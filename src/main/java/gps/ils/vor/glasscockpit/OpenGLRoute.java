/*
 * Draws the route as a path between its waypoints, handing the geometry and drawing to an
 * OpenGLOrthodrome created with the shared fill and outline colours. Waypoints come from the route
 * engine as an array of OrthoPoints. Position updates and drawing only take effect while a route
 * is active, paused or being edited and a position is known. The two colours are static, so they
 * are shared across instances, and they are stored in the default SharedPreferences.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLRoute
{
	/**
	 * These defaults are used when no colour is saved under the route preference keys.
	 */
	public static final float FILL_R = 1.0f;	// Fialova
	public static final float FILL_G = 0.0f;
	public static final float FILL_B = 1.0f;
	public static final float FILL_A = 1.0f;
	
	public static final float OUTLINE_R = 0.45f;	// Tmave Fialova
	public static final float OUTLINE_G = 0.10f;
	public static final float OUTLINE_B = 0.25f;
	public static final float OUTLINE_A = 1.0f;

	/**
	 * Static and shared; the setters copy into these same objects rather than replacing them.
	 */
	private static GLColor mFillColor = new GLColor(FILL_R, FILL_G, FILL_B, FILL_A);
	private static GLColor mOutlineColor = new GLColor(OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);

	private OpenGLOrthodrome mOrthodrome = null;
	private NavigationEngine mNavEngine;

	// ------------------------------------------------------------------------
	//
	public OpenGLRoute(NavigationEngine navEngine, Context context)
	{
		// Colours are loaded before the orthodrome is built so it receives the loaded values.
		readColorsFromPreferences(context);
		mNavEngine = navEngine;
		mOrthodrome = new OpenGLOrthodrome(mFillColor, mOutlineColor);
	}
	
	// ------------------------------------------------------------------------
	// Pri kazdem novem zobrazeni
	//
	public void onSurfaceCreated(GL10 gl)
	{
	}

    // ------------------------------------------------------------------------
	// Zavola se pri zmene viewPortu
	//
	public void OnSurfaceChanged(float lineWidth, float mapDiagonal, float diameterGL, float diameterGLMetre, float prevLat, float prevLon)
	{
		mOrthodrome.onSurfaceChanged(lineWidth, mapDiagonal, diameterGL, diameterGLMetre, prevLat, prevLon);
	}

	// ------------------------------------------------------------------------
	//
	public void clearRoutePointArray()
	{
		// Clears only the drawn shapes and keeps the point list; clearAll also reloads the points.
		mOrthodrome.clearShapes();
	}

    // ------------------------------------------------------------------------
	// Kompletni vymaz pole bodu trasy a nove nacteni
	//
	public void clearAll()
	{
		mOrthodrome.clearPointList();
		// createRoutePointArray may give null when there are fewer than two waypoints, and that
		// null is passed on as is.
		mOrthodrome.onUpdateWPTs(createRoutePointArray());
	}
            
    // ------------------------------------------------------------------------
	// Kompletni vymaz pole bodu trasy
	//
	public void clearPointList()
	{
		mOrthodrome.clearPointList();
	}

	// ------------------------------------------------------------------------
	//
	public void reloadRoutePointArray()
	{
		mOrthodrome.onUpdateWPTs(createRoutePointArray());
	}

	// ------------------------------------------------------------------------
    // Bod trasy ze seznamu WPT
    //
    private OrthoPoint GetRoutePointFromWPList(int order)
    {
    	RouteWPT wpi = mNavEngine.mRouteNavEngine.GetWPItem(order);
    	return new OrthoPoint(wpi.vi.Latitude, wpi.vi.Longitude, true);
    }

    // ------------------------------------------------------------------------
    // Pole bodu ze seznamu trasy, null pri mene nez dvou bodech
    //
    private OrthoPoint[] createRoutePointArray()
    {
    	ArrayList<RouteWPT> list = mNavEngine.mRouteNavEngine.GetWPList();

        // The count and the items are read under the list's monitor, so a writer locking the same
        // list can't change it in between.
        synchronized (list)
        {
            // puvodni trasa
            final int np = mNavEngine.mRouteNavEngine.GetWPNum();
            // A single waypoint, for example, gives null because no leg can be drawn.
            if (np < 2) return null;

            OrthoPoint[] RoutePointArray = new OrthoPoint[np];
            for (int i = 0; i < np; i++)
            {
            	RoutePointArray[i] = GetRoutePointFromWPList(i);
            }
            
            return RoutePointArray;
        }
    }

	// ------------------------------------------------------------------------
	// Novy signal
	//
	public void newLocation(float currLat, float currLon)
	{
		// Any break falls through to clearing the shapes; the normal path returns before that
		// point.
		clearShapes:
		{
			// prekresleno jen tehdy, jen je trasa
			if (!RouteEngine.IsPausedOrActive() && !RouteEngine.IsEditActive()) break clearShapes;
			if (currLat == -1000000.0f) break clearShapes;
			mOrthodrome.onNewLocation(currLat, currLon, false);
			return;
		}
		
		// pokud nastane break
		mOrthodrome.clearShapes();
	}

	// ------------------------------------------------------------------------
	//
	public void draw(GL10 gl, float latitude, float longitude, float track)
	{
		// prekresleno jen tehdy, jen je trasa
		if ((RouteEngine.IsPausedOrActive() || RouteEngine.IsEditActive()) && latitude != -1000000.0f)
		{
			// Passes the paused state so the orthodrome can draw a paused route differently.
			mOrthodrome.Draw(gl, latitude, longitude, track, RouteEngine.IsPaused());
		}
	}
	
	// ------------------------------------------------------------------------
	// Nastaveni barev 
	//
	public static void setFillColor(GLColor color, Context context)
	{
		// Changes the shared object in place, then saves both colours.
		mFillColor.Copy(color);
		saveColorsToPreferences(context);
	}
	public static void setOutlineColor(GLColor color, Context context)
	{
		mOutlineColor.Copy(color);
		saveColorsToPreferences(context);
	}
	
	/**
	 * Returns the live shared object, so changes made through it show in drawing but are saved
	 * only through the setters.
	 */
	public static GLColor getFillColor()
	{
		return mFillColor;
	}
	public static GLColor getOutlineColor()
	{
		return mOutlineColor;
	}
	
	// ------------------------------------------------------------------------
	// ulozeni a nacteni ze sdilenych nastaveni
	//
	private void readColorsFromPreferences(Context context)
	{
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mFillColor.loadFromPrefs(prefs, "OpenGLRouteFill", FILL_R, FILL_G, FILL_B, FILL_A);
        mOutlineColor.loadFromPrefs(prefs, "OpenGLRouteOutline", OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);
	}
	
	static private void saveColorsToPreferences(Context context)
	{
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        mFillColor.saveToPrefs(editor, "OpenGLRouteFill");
        mOutlineColor.saveToPrefs(editor, "OpenGLRouteOutline");
        // commit writes synchronously and saves both colours together.
        editor.commit();
	}
	// ------------------------------------------------------------------------
}
