/*
 * Holds the notepad's pen, eraser and page settings and passes drawing and page actions to a
 * NotepadScreen that it creates itself. loadPreferences reads the sizes, pen colour, page count
 * and page number, checks the count and page, and selects that page in the data. setCurrentPage
 * writes the chosen page back. Call loadPreferences before selectPen or selectEraser, or the
 * default sizes are used.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.data.notepad.NotepadScreen;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import gps.ils.vor.glasscockpit.tools.GeometryUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * Notepad state for the OpenGL screen; pen, eraser and page settings are persisted under the
 * "OpenGlNotepadScreen" key prefix.
 */
public final class NotepadCanvas {

	/**
	 * The ranges are in OpenGL units: pen 0.005–0.06 and eraser 0.1–0.3. loadPreferences does not
	 * clamp stored sizes to them.
	 */
	public static final float DEF_PEN_SIZE = 0.015f;
	public static final float MIN_PEN_SIZE = 0.005f;
	public static final float MAX_PEN_SIZE = 0.06f;
	public static final float DEF_RUBBER_SIZE = 0.2f;
	public static final float MIN_RUBBER_SIZE = 0.1f;
	public static final float MAX_RUBBER_SIZE = 0.3f;
	public static final int DEF_PAGE_COUNT = 3;
	public static final int MIN_PAGE_COUNT = 1;
	public static final int MAX_PAGE_COUNT = 10;

	/**
	 * Static, so the pen and rubber sizes are shared by every instance and overwritten by
	 * whichever one last loads preferences.
	 */
	private static float penSizeGL = DEF_PEN_SIZE; 			// Pen width in OpenGL units
	private static float rubberSizeGL = DEF_RUBBER_SIZE; 	// Rubber width in OpenGL units

	private static ColorRgba penColor = new ColorRgba(0f, 0f, 0f, 1f);
	/**
	 * The eraser paints in the notepad screen's background colour, which is fixed when the class
	 * loads.
	 */
	private static ColorRgba eraserColor = new ColorRgba(GlScreenRenderer.backgroundColorFor(GlScreenRenderer.SCREEN_NOTEPAD));

	private Context appContext;
	private NotepadScreen data;
	private int pageCount = DEF_PAGE_COUNT; 					// Number of pages
	/**
	 * Must stay below pageCount, because nextPage takes it modulo pageCount.
	 */
	private int currentPage = 0; 			// Current page number 0..(pageCount-1)
	private String prefsPrefix;
	private MapTouchHandler touchEngine;

	/**
	 * Out-of-range stored counts fall back to the default rather than being clamped, so a stored 0
	 * or 11 gives 3 pages.
	 */
	public static int loadPageCount(SharedPreferences prefs, String prefix) {
		int pages = prefs.getInt(prefix+".pageCount", DEF_PAGE_COUNT);
		return pages < MIN_PAGE_COUNT || pages > MAX_PAGE_COUNT ? DEF_PAGE_COUNT : pages;
	}

	public NotepadCanvas(Context appContext, MapTouchHandler touchEngine) {
		this.appContext = appContext;
		this.touchEngine = touchEngine;
		// Every preference key is this prefix plus a suffix such as ".pageNum".
		this.prefsPrefix = "OpenGlNotepadScreen";
		data = new NotepadScreen(appContext, touchEngine);
	}

	public final void initGL(GL10 gl) {
		data.draw(gl);
	}

	public final void releaseGL() {
		data.deleteEditedPage();
	}

	public final String getPageLabel() {
		// Shown 1-based, so page index 0 of 3 reads "1/3".
		return String.valueOf(currentPage+1) + "/" + pageCount;
	}

	public final void togglePen() {
		data.save(true);
		data.save(false);
	}

	public final void toggleEraser() {
		data.save(true);
		data.save(false);
	}

	public final void selectPen() {
		// selectEraser uses the same call with the eraser's size and colour, so erasing is drawing
		// in the background colour.
		data.setEditedPen(penSizeGL, penColor);
	}

	public final void selectEraser() {
		data.setEditedPen(rubberSizeGL, eraserColor);
	}

	public final void finishLine() {
		data.finishLine();
	}

	public final void clearPage() {
		data.init();
	}

	public final void undo() {
		data.removeLastOnPage();
	}

	public final void nextPage() {
		// Wraps around to the first page after the last
		setCurrentPage((currentPage + 1) % pageCount);
	}

	/**
	 * The page number is not range-checked here; callers must pass 0..pageCount-1.
	 */
	public final void setCurrentPage(int num) {
		currentPage = num;
		// The data switches page first; the choice is then stored and a render is requested.
		data.setEditedPage(currentPage);
		// Save page number
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		// apply() writes asynchronously, so the page choice survives a restart without blocking
		// the GL thread.
		prefs.edit().putInt(GeometryUtil.buildConcat(new StringBuilder(), prefsPrefix, ".pageNum"), currentPage).apply();
		GlScreenRenderer.requestRenderIfDirty();
	}

	public final void loadPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		penSizeGL = prefs.getFloat(prefsPrefix+".penSizeGL", DEF_PEN_SIZE);
		rubberSizeGL = prefs.getFloat(prefsPrefix+".rubberSizeGL", DEF_RUBBER_SIZE);
		penColor.loadFrom(prefs, GeometryUtil.concat(prefsPrefix, ".penColor"), 0f, 0f, 0f);
		// The page count has to be loaded before the page number so that the bounds check below
		// uses the current count.
		pageCount = loadPageCount(prefs, prefsPrefix);
		// Worked example: a count of 3 with a stored page of 5 resets the page to 0.
		currentPage = prefs.getInt(prefsPrefix+".pageNum", 0);
		// Ensure valid page number
		if (currentPage < 0 || currentPage >= pageCount)
			currentPage = 0;
		// The stored page is reset to 0 here but not written back; it is only persisted by the
		// next setCurrentPage.
		data.setEditedPage(currentPage);
	}

	/** The settings were changed (notepad settings dialog): pen, eraser and pages again from them. */
	public final void reload() {
		loadPreferences();
	}

	/** Erases the strokes of every page; the current page stays. */
	public final void onDestroy() {
		// Each page index is selected in turn so deleteEditedPage acts on that page. The current
		// page is selected again afterwards so later edits go to it.
		for (int page = 0; page < pageCount; page++) {
			data.setEditedPage(page);
			data.deleteEditedPage();
		}
		data.setEditedPage(currentPage);
	}

	public final void onResume() {
		data.clearEditedLine();
	}

	public final void onPause() {
		data.addEditedPoint();
	}
}
