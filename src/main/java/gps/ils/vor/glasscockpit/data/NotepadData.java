/*
 * Keeps a freehand notepad drawn with OpenGL, with separate stroke lists for portrait and
 * landscape chosen by FIFRenderer.mIsPortrait. Touch down starts a stroke, each move appends the
 * touch engine's last position and rebuilds the preview triangles, and touch up stores the stroke
 * with a copy of the pen colour. Strokes keep raw touch coordinates, so onSurfaceChanged either
 * loads the saved JSON for both orientations in the background or rebuilds their triangles. draw
 * and the editing calls share the lists and the preview shape under synchronized blocks, and
 * finishApp saves both lists.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.FIFRenderer;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.opengl.GLColor;
import gps.ils.vor.glasscockpit.opengl.GLShape;
import gps.ils.vor.glasscockpit.tools.MyPrefs;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class NotepadData implements Serializable {
	private Context owner;
	private TouchEventEngine touchEngine;
	private String prefsPrefix = "";

	// ----------------------------------------------------------------------
	// Global data
	// ----------------------------------------------------------------------

	private int editedPageNum = 0;
	/**
	 * Pen state for the stroke in progress; setPen updates this object in place, and endLine
	 * copies it into each finished stroke.
	 */
	private GLColor editedColor = new GLColor(0, 0, 0, 1.0f);
	private float editedPenSizeGL = 0.015f;
	/**
	 * Finished strokes, P for portrait and L for landscape; reach them through getDrawItemList and
	 * lock on the list while using it, because draw runs on the render thread.
	 */
	private ArrayList<DrawItem> drawItemListP = new ArrayList<DrawItem>();
	private ArrayList<DrawItem> drawItemListL = new ArrayList<DrawItem>();

	/**
	 * Points of the stroke being drawn, in touch coordinates; editedShape holds their triangles
	 * for the preview.
	 */
	private ArrayList<Point> editedLine = new ArrayList<Point>();
	private GLShape editedShape = new GLShape();

	/**
	 * Makes the first onSurfaceChanged load the saved drawings; later calls only rebuild geometry.
	 */
	private boolean isAfterLaunch = true;

	// ----------------------------------------------------------------------
	// Data types
	// ----------------------------------------------------------------------

	class Point implements Serializable {
		/**
		 * Raw coordinates taken from the touch engine; they become GL coordinates only in
		 * prepareLineforDraw.
		 */
		float x;
		float y;

		public Point(float x2, float y2) {
			x = x2;
			y = y2;
		}
    }

	/**
	 * A finished stroke; lineGL caches its triangles and is rebuilt from points whenever the
	 * mapping to GL changes.
	 */
	class DrawItem implements Serializable {
			public int pageNum;
			public GLShape lineGL = new GLShape();
			public GLColor color;
			public float penSizeGL;
			public Point[] points;
		}

	// JSON structure
	class DrawItemJSON implements Serializable {
			/**
			 * Mirror of DrawItem without lineGL, so only the stroke inputs are written to JSON and
			 * the geometry is recreated on load.
			 */
			public int pageNum;
			public GLColor color;
			public float penSizeGL;
			public Point[] points;
		}

	// ----------------------------------------------------------------------
	// Private methods
	// ----------------------------------------------------------------------

	private void addPoint() {
		// The whole stroke is triangulated again on every move, so the cost grows with the length
		// of the stroke.
		Point p = new Point(touchEngine.mPrevX, touchEngine.mPrevY);
		editedLine.add(p);

		Point[] points = createPointArray();
		synchronized (editedShape) {
			prepareLineforDraw(editedShape, points, editedPenSizeGL);
		}
	}

	private DrawItemJSON[] createDrawItemJsonArray(boolean isPortrait) {
		int size = getDrawItemList(isPortrait).size();

		// Returns null for an empty list, which makes writeDrawItemListToFile delete the file
		// instead of writing it.
		if (size <= 0)
			return null;

		DrawItemJSON[] array = new DrawItemJSON[size];
		for (int i = 0; i < size; i++) {
			array[i] = new DrawItemJSON();
			DrawItem item = getDrawItemList(isPortrait).get(i);
			array[i].pageNum = item.pageNum;
			// Color and points are shared by reference, not copied.
			array[i].color = item.color;
			array[i].penSizeGL = item.penSizeGL;
			array[i].points = item.points;
		}

		return array;
	}

	private String createFullFileName(boolean isPortrait) {
		String folderName = DataFolderDlg.GetDatabaseDirectory();
		// With prefix "main" in portrait this yields "<database dir>/Notepad-main_p.json";
		// landscape uses the _l suffix instead.
		String fileName = "Notepad-" + prefsPrefix;

		if (isPortrait)
			fileName += "_p";
		else
			fileName += "_l";

		fileName += ".json";

		String fullFileName = folderName + "/" + fileName;

		return fullFileName;
	}

	private Point[] createPointArray() {
		int size = editedLine.size();

		Point[] points = new Point[size];

		for (int i = 0; i < size; i++) {
			Point p = editedLine.get(i);
			points[i] = p;
		}

		return points;
	}

	private ArrayList<DrawItem> createdrawItemList(DrawItemJSON[] array) {
		try {
			ArrayList<DrawItem> list = new ArrayList<DrawItem>();

			for (int i = 0; i < array.length; i++) {
				DrawItemJSON aj = array[i];
				DrawItem item = new DrawItem();
				// LIST ITEM
				item.pageNum = aj.pageNum;
				item.color = aj.color;
				item.penSizeGL = aj.penSizeGL;
				item.points = aj.points;
				item.lineGL = new GLShape();

				// A single stroke that fails to triangulate discards the whole loaded list, as
				// does any exception.
				boolean ok = prepareLineforDraw(item.lineGL, item.points,
						item.penSizeGL);
				if (ok == false) {
					return null;
				}

				list.add(item);
			}

			return list;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void endLine() {
		// A tap with no move adds no points, so nothing is stored.
		if (editedLine.size() <= 0)
			return;

		DrawItem item = new DrawItem();
		item.pageNum = editedPageNum;
		// Copied so that a later setPen, which changes editedColor in place, does not recolour
		// stored strokes.
		item.color = new GLColor(editedColor);
		item.penSizeGL = editedPenSizeGL;
		item.points = createPointArray();

		boolean ok = prepareLineforDraw(item.lineGL, item.points,
				item.penSizeGL);
		// A stroke whose triangles cannot be built is dropped.
		if (ok == false) {
			return;
		}

		synchronized (getDrawItemList()) {
			getDrawItemList().add(item);
		}

		// Cleared only after the stroke is in the list, so the preview stays visible until the
		// stored copy can be drawn.
		synchronized (editedShape) {
			editedShape.clear();
		}
	}

	private ArrayList<DrawItem> getDrawItemList() {
		// Picks the list from the renderer's current orientation flag, so the same call can return
		// a different list after a rotation.
		return getDrawItemList(FIFRenderer.mIsPortrait);
	}

	private ArrayList<DrawItem> getDrawItemList(boolean isPortrait) {
		if (isPortrait)
			return drawItemListP;
		else
			return drawItemListL;
	}

	private String getLastPictureJson( boolean isPortrait ) {
		if (new File(createFullFileName(isPortrait)).exists() == false) {
			// An empty string tells loadLastPicture that there is no saved drawing.
			return "";
		}

		return MyPrefs.loadStringFromFile(createFullFileName(isPortrait));
	}

	// CALLS THAT CHANGE DATA
	private void loadLastPicture(boolean isPortrait) {
		String json = getLastPictureJson(isPortrait);
		if ((json == null) || json.isEmpty()) {
			return;
		}

		Gson gson = new Gson();
		DrawItemJSON[] array = gson.fromJson(json, DrawItemJSON[].class);
		if (array == null) {
			return;
		}

		ArrayList<DrawItem> list = createdrawItemList(array);

		if (list == null) {
			return;
		}

		// The list reference is swapped rather than filled, so a failed load leaves the current
		// strokes untouched.
		synchronized (getDrawItemList(isPortrait)) {
			if (isPortrait)
				drawItemListP = list;
			else
				drawItemListL = list;
		}
	}

	private void loadLastPicturesAsync() {
		Thread pt = new Thread() {
			public void run() {
				try {
					// Portrait loads before landscape; an exception in either is swallowed and
					// stops the rest of the load.
					loadLastPicture(true);
					loadLastPicture(false);
				} catch (Exception e) {
				}
			}
		};
		pt.start();
	}

	/*
	 * Builds the triangles of a pen line (round joints plus segments) into resultShape.
	 */
	private boolean prepareLineforDraw(GLShape resultShape, Point[] line,
			float penSizeGL) {
		int npoints = line.length;
		// Each point reserves 8 triangles of 9 floats for its octagon cap, and each segment
		// reserves 18 floats; 3 points need 216 + 36 = 252 floats.
		float data[] = new float[npoints * 8 * 9 + (npoints - 1) * 6 * 3];

		float xgl, ygl, oldxgl = 0, oldygl = 0;
		// A one-element array passed to the GLShape helpers as a cursor; its final value is the
		// number of floats filled.
		int index[] = new int[1];
		float xy[] = new float[2];
		index[0] = 0;

		for (int i = 0; i < npoints; i++) {
			Point v1 = line[i];
			touchEngine.TranslateXYToGL(v1.x, v1.y, xy);
			xgl = xy[0];
			ygl = xy[1];

			GLShape.addOctanTriangles(data, index, xgl, ygl, penSizeGL / 2);

			// The first point has no predecessor, so it gets only a cap.
			if (i == 0) {
				oldxgl = xgl;
				oldygl = ygl;
				continue;
			}

			boolean ok = GLShape.addLineTriangles(data, index, oldxgl, oldygl,
					xgl, ygl, penSizeGL);
			if (ok == false)
				return false;

			oldxgl = xgl;
			oldygl = ygl;
		}

		// The target shape is replaced only after every segment has succeeded.
		resultShape.clear();

		resultShape.makeFloatBufferFromTriangle(data, index[0]);

		return true;
	}

	private void recalculateGLDimensionsAsync() {
		Thread pt = new Thread() {
			public void run() {
				try {
					boolean ok;

					// Rebuilds the triangles of the current orientation's strokes because the
					// mapping from touch to GL has changed; any failure clears that whole list.
					synchronized (getDrawItemList()) {
						int size = getDrawItemList().size();

						for (int i = 0; i < size; i++) {
							DrawItem item = getDrawItemList().get(i);
							ok = prepareLineforDraw(item.lineGL, item.points,
									item.penSizeGL);
							if (ok == false) {
								getDrawItemList().clear();
								return; // something went wrong -> zero drawing
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};
		pt.start();
	}

	private void startLine() {
		editedLine.clear();
	}

	private void writeDrawItemListToFile(boolean isPortrait) {
		try {
			DrawItemJSON[] array = createDrawItemJsonArray(isPortrait);
			if (array != null) {
				GsonBuilder gb = new GsonBuilder();
				final Gson gson = gb.serializeNulls().create();
				String json = gson.toJson(array);

				MyPrefs.saveStringToFile(createFullFileName(isPortrait), json);
			} else {
				// With no strokes, the stale file is deleted so that an old drawing is not
				// reloaded.
				new File(createFullFileName(isPortrait)).delete();
			}
		} catch (Exception e) {
		}
	}

	// ----------------------------------------------------------------------
	// Public methods
	// ----------------------------------------------------------------------

	public NotepadData(Context ownerContext, TouchEventEngine touchEngine2,
			String fileNamePrefix) {
		owner = ownerContext;
		touchEngine = touchEngine2;
		prefsPrefix = fileNamePrefix;

		editedShape.clear();
	}

	public void draw(GL10 gl) {
		// Stored strokes are drawn first and the stroke in progress last, so it appears on top.
		synchronized (getDrawItemList()) {
			int size = getDrawItemList().size();

			for (int i = 0; i < size; i++) {
				DrawItem item = getDrawItemList().get(i);

				item.lineGL.draw(gl, item.color);
			}
		}

		synchronized (editedShape) {
			editedShape.draw(gl, editedColor);
		}
	}

	public void eraseAll() {
		synchronized (getDrawItemList()) {
			getDrawItemList().clear();
		}
	}

	public void finishApp() {
		// Writes both orientations, because each keeps its own list and file.
		writeDrawItemListToFile(true);
		writeDrawItemListToFile(false);
	}

	public void onNotepadTouchDown() {
		startLine();
	}

	public void onNotepadTouchMove() {
		addPoint();
	}

	public void onNotepadTouchUp() {
		endLine();
	}

	public void onSurfaceChanged(GL10 gl, float viewerX, float viewerY,
			float viewerUpAngle) {
		int w = FIFRenderer.mScreenWidthPx;
		int h = FIFRenderer.mScreenHeightPx;

		// Dimensions are set before loading or rebuilding, because prepareLineforDraw translates
		// points through the touch engine.
		touchEngine.setWidthAndHeight(w, h);
		touchEngine.SetGLDimensions(FIFRenderer.mMaxVisibleX,
				FIFRenderer.mMaxVisibleY);

		if (isAfterLaunch) {
			loadLastPicturesAsync();
			isAfterLaunch = false;
		} else {
			recalculateGLDimensionsAsync(); // display rotated -> something else
											// needs reloading
		}
	}

	public void setPen(float penSizeGL, GLColor color) {
			this.editedPenSizeGL = penSizeGL;

			// Components are copied into the existing editedColor, so the preview keeps drawing
			// the same object.
			editedColor.r = color.r;
			editedColor.g = color.g;
			editedColor.b = color.b;
			editedColor.a = color.a;
		}

	public void undo() {
		// Removes only the latest stroke of the current orientation.
		synchronized (getDrawItemList()) {
			int size = getDrawItemList().size();
				if (size > 0) {
					getDrawItemList().remove(size - 1);
				}
		}
	}

}
