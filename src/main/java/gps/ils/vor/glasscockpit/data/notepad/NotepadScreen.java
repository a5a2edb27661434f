/*
 * Keeps freehand notepad strokes in two lists, one for portrait and one for landscape, and draws
 * only the strokes on the current page. Each touch point goes into editedLine, and addEditedPoint
 * rebuilds the preview shape from all points so far. finishLine then turns the stroke into a
 * DrawItem. buildLine converts screen points to GL units through touchEngine and fills a GLShape
 * with circles and segments. The constructor starts LoadThread, and init must run once the
 * renderer knows its dimensions; both threads share loadLock. Each stroke list is also used as its
 * own lock by the drawing and editing methods.
 */
package gps.ils.vor.glasscockpit.data.notepad;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.opengl.GLShape;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class NotepadScreen implements Serializable
{
    private Context appContext;
    private String prefsPrefix = "";

    private MapTouchHandler touchEngine;

    /**
     * These are raw screen points of the stroke in progress. finishLine copies them but does not
     * clear this list; only clearEditedLine does.
     */
    private ArrayList<Point2> editedLine;
    private int editedPageNum = 0;
    private ColorRgba editedColor = new ColorRgba(0, 0, 0, 1);
    /**
     * The width is in GL units; buildLine uses half of it as the radius of each point's circle.
     */
    private float editedPenSizeGL = 0.015f;
    private GLShape editedShape;

    /**
     * Portrait strokes live here and landscape strokes in drawItemListL; getItems chooses between
     * them by the orientation flag.
     */
    private ArrayList<DrawItem> drawItemListP;
    private ArrayList<DrawItem> drawItemListL;

    private final Object loadLock = new Object();
    /**
     * save checks these flags so that a file is not overwritten before its contents have been
     * loaded.
     */
    private volatile boolean loadedP = false;
    private volatile boolean loadedL = false;
    private volatile boolean glDimensionsReady = false;

    public NotepadScreen(Context context, MapTouchHandler newTouchEngine)
    {
        drawItemListP = new ArrayList<>();
        drawItemListL = new ArrayList<>();
        editedLine = new ArrayList<>();
        editedShape = new GLShape();

        appContext = context;
        touchEngine = newTouchEngine;

        prefsPrefix = "OpenGlNotepadScreen";
        editedShape.clear();

        // Loading starts before GL is ready, which is why the geometry is rebuilt later by either
        // LoadThread or RedrawThread.
        LoadThread lt = new LoadThread(this);
        lt.start();
    }

    public boolean isGlReady()
    {
        return glDimensionsReady;
    }

    public Object getLoadLock()
    {
        return loadLock;
    }

    public void loadFromFile(boolean isPortrait)
    {
        try {
            String path = getFilePath(isPortrait);
            File file = new File(path);
            String txt = "";

            if (file.exists())
                txt = AppUtils.readFileText(getFilePath(isPortrait));
            // A missing or empty file still marks this orientation as loaded, so later saves are
            // allowed.
            if ((txt == null) || (txt.isEmpty())) {
                if (isPortrait)
                    loadedP = true;
                else
                    loadedL = true;
                return;
            }

            Gson gson = new Gson();
            StoredItem[] data = (StoredItem[]) gson.fromJson(txt, StoredItem[].class);
            if (data == null) {
                if (isPortrait)
                    loadedP = true;
                else
                    loadedL = true;
                return;
            }

            ArrayList<DrawItem> list = fromStoredItems(data);
            if (list != null) {
                ArrayList<DrawItem> array = getItems(isPortrait);
                synchronized (array) {
                    // Strokes loaded from the file go first, followed by any strokes drawn while
                    // loading ran. The list field is then replaced with this merged list.
                    list.addAll(array);
                    if (isPortrait)
                        drawItemListP = list;
                    else
                        drawItemListL = list;
                }
            }
        }
        catch (Exception ex) {
        }
        finally {
            // The orientation counts as loaded even when reading or parsing throws.
            if (isPortrait)
                loadedP = true;
            else
                loadedL = true;
        }
    }

    public StoredItem[] toStoredItems(boolean forP)
    {
        // Returns null for an empty list, and save then deletes the file.
        int lineCount = getItems(forP).size();
        if (lineCount <= 0)
            return null;

        StoredItem[] data = new StoredItem[lineCount];
        for (int i = 0; i < lineCount; i++) {
            data[i] = new StoredItem(this);
            DrawItem item = getItems(forP).get(i);

            data[i].pageNum = item.pageNum;
            // Colour and points are the same objects as in the DrawItem, not copies.
            data[i].color = item.color;
            data[i].penSizeGL = item.penSizeGL;
            data[i].points = item.points;
        }
        return data;
    }

    public String getFilePath(boolean forP)
    {
        String dir = DataFolders.getDatabaseDir();
        // For portrait this gives "<databaseDir>/Notepad-OpenGlNotepadScreen_p.json".
        return dir + "/Notepad-" + prefsPrefix + ((forP) ? "_p": "_l") + ".json";
    }

    public ArrayList<DrawItem> fromStoredItems(StoredItem[] data)
    {
        try {
            ArrayList<DrawItem> list = new ArrayList<>();
            for (int i = 0; i < data.length; i++) {
                StoredItem stored = data[i];
                DrawItem item = new DrawItem(this);
                item.pageNum = stored.pageNum;
                item.color = stored.color;
                item.penSizeGL = stored.penSizeGL;
                item.points = stored.points;
                // The new shape is empty; it is not drawn until redrawItems builds it from the
                // points.
                item.lineGL = new GLShape();
                list.add(item);
            }
            return list;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void draw(GL10 gl)
    {
        synchronized (getItems(GlScreenRenderer.isPortrait)) {
            int size = getItems(GlScreenRenderer.isPortrait).size();
            for (int i = 0; i < size; i++) {
                DrawItem drawItem = getItems(GlScreenRenderer.isPortrait).get(i);
                // Strokes on other pages are skipped; the stroke being drawn is then painted over
                // the finished ones.
                if (drawItem.pageNum != editedPageNum)
                    continue;
                drawItem.lineGL.draw(gl, drawItem.color);
            }
        }

        synchronized (editedShape) {
            editedShape.draw(gl, editedColor);
        }
    }

    public void init()
    {
        // screenToGl depends on these values, so buildLine gives correct geometry only after this
        // call.
        touchEngine.setScreenSize(appContext, GlScreenRenderer.screenWidthPx, GlScreenRenderer.screenHeightPx);
        touchEngine.setMaxGl(GlScreenRenderer.maxVisibleX, GlScreenRenderer.maxVisibleY);

        glDimensionsReady = true;
        RedrawThread rt = new RedrawThread(this);
        rt.start();
    }

    public void setEditedPage(int pageNum)
    {
        editedPageNum = pageNum;
    }

    public void setEditedPen(float newPenSize, ColorRgba newColor)
    {
        editedPenSizeGL = newPenSize;
        // The components are copied into the existing editedColor object, so draw keeps using the
        // same reference.
        editedColor.r = newColor.r;
        editedColor.g = newColor.g;
        editedColor.b = newColor.b;
        editedColor.a = newColor.a;
    }

    public void removeLastOnPage()
    {
        ArrayList<DrawItem> items = getItems(GlScreenRenderer.isPortrait);
        synchronized (items) {
            ArrayList<DrawItem> array = getItems(GlScreenRenderer.isPortrait);
            // The list is scanned from the end, so only the newest stroke on the current page is
            // removed.
            for (int i = array.size() - 1; i >= 0; i--) {
                DrawItem item = array.get(i);
                if (item.pageNum == editedPageNum) {
                    array.remove(i);
                    break;
                }
            }
        }
    }

    public ArrayList<DrawItem> getItems(boolean forPortrait)
    {
        if (forPortrait)
            return drawItemListP;
        return drawItemListL;
    }

    public void deleteEditedPage()
    {
        synchronized (getItems(GlScreenRenderer.isPortrait)) {
            ArrayList<DrawItem> list = getItems(GlScreenRenderer.isPortrait);
            int size = list.size();
            // Going backwards keeps indices that are not yet visited valid while items are
            // removed.
            for (int i = size - 1; i >= 0; i--) {
                DrawItem item = list.get(i);
                if (item.pageNum == editedPageNum) {
                    list.remove(i);
                }
            }
        }
    }

    public void clearEditedLine()
    {
        editedLine.clear();
    }

    public void addEditedPoint()
    {
        // The touch handler's prevX/prevY are taken as the latest touch position. The whole stroke
        // is rebuilt on every new point.
        Point2 p = new Point2(this, touchEngine.prevX, touchEngine.prevY);
        editedLine.add(p);
        int size = editedLine.size();
        Point2[] trackPoints = new Point2[size];
        for (int i = 0; i < size; i++) {
            trackPoints[i] = editedLine.get(i);
        }

        synchronized (editedShape) {
            buildLine(editedShape, trackPoints, editedPenSizeGL);
        }
    }

    public void finishLine()
    {
        if (editedLine.size() <= 0)
            return;

        DrawItem item = new DrawItem(this);
        item.pageNum = editedPageNum;
        // The colour is copied so that a later setEditedPen does not recolour this finished
        // stroke.
        item.color = new ColorRgba(editedColor);
        item.penSizeGL = editedPenSizeGL;
        int size = editedLine.size();
        Point2[] points = new Point2[size];
        for (int i = 0; i < size; i++) {
            points[i] = editedLine.get(i);
        }
        item.points = points;

        // The stroke is stored, and the preview cleared, only if every segment was accepted;
        // otherwise the preview stays as it is.
        if (buildLine(item.lineGL, points, item.penSizeGL)) {
            synchronized (getItems(GlScreenRenderer.isPortrait)) {
                getItems(GlScreenRenderer.isPortrait).add(item);
            }

            synchronized (editedShape) {
                editedShape.clear();
            }
        }
    }

    /*
     * @return true if the line was built, false if a segment was rejected
     */
    public boolean buildLine(GLShape shape, Point2[] trackPoints, float penSizeGL)
    {
        int counter = 0;
        int pointCount = trackPoints.length;
        // Each point gets 24 vertex slots and each segment between points gets 6. For example, 3
        // points give 72 + 12 = 84 vertices, which is 252 floats.
        int vertexCount = 24 * pointCount + 6 * (pointCount - 1);
        float[] vertexList = new float[vertexCount * 3];
        int[] vertexCounter = new int[1];
        vertexCounter[0] = 0;

        float[] xy = new float[2];
        float prevXGL = 0;
        float prevYGL = 0;
        for (Point2 p: trackPoints) {
            touchEngine.screenToGl(p.x, p.y, xy);
            GLShape.addCircle(vertexList, vertexCounter, xy[0], xy[1], penSizeGL / 2);

            // The first point only gets its circle and becomes the start of the first segment.
            if (counter == 0) {
                prevXGL = xy[0];
                prevYGL = xy[1];
                counter++;
                continue;
            }

            if (!GLShape.buildLine(vertexList, vertexCounter, prevXGL, prevYGL, xy[0], xy[1], penSizeGL)) {
                // The method returns before shape.clear, so the shape keeps its previous geometry.
                return false;
            }
            prevXGL = xy[0];
            prevYGL = xy[1];
        }

        shape.clear();
        // Only the filled part of the array, vertexCounter[0] * 3 floats, is passed on.
        shape.makeFloatBuffer(vertexList, 4, vertexCounter[0] * 3);
        return true;
    }

    public void redrawItems(ArrayList<DrawItem> items)
    {
        synchronized (items) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                DrawItem item = items.get(i);
                // An exception on one stroke is swallowed, so the other strokes are still rebuilt.
                try {
                    buildLine(item.lineGL, item.points, item.penSizeGL);
                }
                catch (Exception ex) {
                }
            }
        }
    }

    public void save(boolean forPortrait)
    {
        // No save is done until this orientation's load has finished, so strokes in the file are
        // not overwritten before they are read.
        if ((forPortrait) && (loadedP == false))
            return;
        if ((!forPortrait) && (loadedL == false))
            return;

        try {
            StoredItem[] data = toStoredItems(forPortrait);
            if (data != null) {
                String txt = "";
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.serializeSpecialFloatingPointValues();
                Gson gson = gsonBuilder.create();
                txt = gson.toJson(data);
                String path = getFilePath(forPortrait);
                try {
                    // The PrintWriter creates the file or empties an existing one before writing
                    // the JSON.
                    PrintWriter out = new PrintWriter(path);
                    out.println(txt);
                    out.close();
                }
                catch (Exception exf) {
                    exf.printStackTrace();
                }
            }
            else {
                String path = getFilePath(forPortrait);
                File file = new File(path);
                file.delete();
            }
        }
        catch (Exception ex) {
        }
    }
}
