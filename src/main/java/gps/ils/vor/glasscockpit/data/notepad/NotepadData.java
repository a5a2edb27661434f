/*
 * Records freehand notepad strokes drawn with OpenGL, keeping separate stroke lists for portrait
 * and landscape and saving each as a JSON file. Touch down, move and up build a live stroke from
 * the touch engine's previous coordinates, rebuild its triangle mesh on every move, and on release
 * turn it into a stored item. draw renders the stored items, then the live stroke, locking each
 * list and the live shape, because loading and mesh rebuilding run on background threads. The
 * first surface change loads both saved lists, and later ones rebuild the meshes for the current
 * orientation. finishApp writes both lists out, deleting a file when its list is empty.
 */
package gps.ils.vor.glasscockpit.data.notepad;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.opengl.GLColor;
import gps.ils.vor.glasscockpit.opengl.GLShape;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class NotepadData implements Serializable {


    private Context appContext;
    private String prefsPrefix = "";
    private TouchEventEngine touchEngine;

    ///////////////////////////////// Classes //////////////////////////////////



    class Point implements Serializable {
        /**
         * Coordinates are in touch-engine screen units and are turned into GL units only inside
         * prepareLineforDraw.
         */
        float x,y;
        public  Point ( float x, float y) {
          this.x=x;
            this.y=y;
        }
    }


    /**
     * A finished stroke; its points are kept so the mesh in lineGL can be rebuilt when the GL
     * dimensions change.
     */
    class DrawItem implements Serializable {
        public int pageNum;
        public GLColor color;
        public float penSizeGL ;
        public Point[] points;
        public GLShape lineGL = new GLShape();
    }


    /**
     * Same fields as DrawItem without the mesh, so only the stroke data goes to and comes from
     * JSON.
     */
    class DrawItemJSON implements Serializable {
        public int pageNum;
        public GLColor color;
        public float penSizeGL ;
        public Point[] points;
    }

    //////////////////////////////////// Variables /////////////////////////////////////////////////////

    private int editedPageNum =0;
    /**
     * One live object: setPen changes it in place and endLine copies it, so stored strokes keep
     * their own color.
     */
    private GLColor editedColor = new GLColor (0,0,0,1);
    private float editedPenSizeGL = 0.015f;
    /**
     * The P list holds portrait strokes and the L list landscape; getDrawItemList picks one by
     * FIFRenderer.isPortrait, and the chosen list is also the lock object.
     */
    private ArrayList<DrawItem> drawItemListP = new ArrayList<DrawItem>();
    private ArrayList<DrawItem> drawItemListL = new ArrayList<DrawItem>();
    private ArrayList <Point> editedLine = new ArrayList<Point>();
    private GLShape editedShape = new GLShape();
    /**
     * True until the first onSurfaceChanged, which loads the saved pictures instead of rebuilding
     * meshes.
     */
    private boolean isAfterLaunch = true;


    ///////////////////////////////////// Constructor ///////////////////////////////////////////////////////////


    public NotepadData (Context context, TouchEventEngine touchEngine, String prefsPrefix) {
        appContext = context;
        this.touchEngine=touchEngine;
        this.prefsPrefix=prefsPrefix;
        editedShape.clear();
    }

    ///////////////////////////////////////// Private methods ////////////////////////////////////////////////////


    private void startLine() {
        editedLine.clear();
    }

    private void addPoint() {
        Point newpoint = new Point(touchEngine.prevX, touchEngine.prevY);
        editedLine.add(newpoint);
        // The whole live line is triangulated again on every move, so the cost grows with its
        // length; the lock keeps draw from reading a half-built buffer.
        final Point points[] = createPointArray();
        synchronized (editedShape) {
            prepareLineforDraw(editedShape, points, editedPenSizeGL);
        }
    }

    private void endLine() {
        // A tap with no move leaves editedLine empty, so nothing is stored.
        if (editedLine.size() >0) {
            DrawItem drawItem = new DrawItem();
            drawItem.pageNum=editedPageNum;
            // A copy, so a later setPen does not recolor this stroke.
            drawItem.color = new GLColor(editedColor);
            drawItem.penSizeGL = editedPenSizeGL;
            drawItem.points=createPointArray();
            boolean success = prepareLineforDraw(drawItem.lineGL, drawItem.points,drawItem.penSizeGL);
            if (success) {
                // The target list is chosen by the orientation at the moment of release.
                synchronized (getDrawItemList()) {
                    getDrawItemList().add(drawItem);
                }
                synchronized (editedShape) {
                    editedShape.clear();
                }
            }
        }
    }//endLine


    /**
     * Each point gets an octagon with a radius of half the pen size as a round joint, and each
     * pair of neighbouring points is joined by a band penSizeGL wide. It returns false as soon as
     * addLineTriangles fails, leaving lineShape untouched.
     */
    private boolean prepareLineforDraw(GLShape lineShape, Point points[], float penSizeGL) {


        // Calculate switch points coordinates
        int pointCount = points.length;
        // For example, 3 points need 3*72 + 18*2 = 252 floats.
        final int MAXSHAPES = pointCount * 72 + 18 * (pointCount - 1); // 24 corners for each circle + 3 corners * 3 coordinates for each sideline triangle
        float[] triangles = new float[MAXSHAPES];
        // sizes[0] is the running count of floats written; it is passed as an array so the GLShape
        // helpers can advance it.
        final int[] sizes = {0};
        float glXY[] = {0, 0};
        // These hold the previous point's GL position and are read only from k = 1 on.
        float prevX = 0;
        float prevY = 0;

        // Add little octagons at the switch points
        for (int k = 0; k < pointCount; k++) {
            touchEngine.translateXyToGl(points[k].x, points[k].y, glXY);
            GLShape.addOctanTriangles(triangles, sizes, glXY[0], glXY[1], penSizeGL / 2);
            // Draw lines
            if (k != 0) {
                boolean success = GLShape.addLineTriangles(triangles, sizes, prevX, prevY, glXY[0], glXY[1], penSizeGL);
                if (!success) return false;
            }
            prevX = glXY[0];
            prevY = glXY[1];
        } // next k

        // The shape is cleared only after every triangle was added, so a failed build keeps the
        // old mesh.
        lineShape.clear();
        lineShape.makeFloatBufferFromTriangle(triangles, sizes[0]);

        return true;
    }//prepareLineForDraw



    /**
     * A fresh array, so the stored item's points survive startLine clearing editedLine for the
     * next stroke.
     */
    private Point[] createPointArray () {
        final int pointnum =editedLine.size();
        Point lineToDraw[] = new Point [pointnum];
        for (int i=0; i<pointnum; i++) {
            lineToDraw[i]=editedLine.get(i);
        }//next i
        return lineToDraw;
    }//createPointArray


    /**
     * With prefix "A" and portrait this gives <database dir>/Notepad-A_p.json; landscape uses _l.
     */
    private String createFullFileName(boolean isPortrait) {
        String plateFolder = DataLocation.getDatabaseDirectory();
        String pixOrPdf = "Notepad-"+prefsPrefix;
        String fileFormat = isPortrait ? "_p" : "_l";
        String extension = "json";
        String fileName = plateFolder + "/" + pixOrPdf + fileFormat + '.' + extension;
        return fileName;
    }


    private String getLastPictureJson(boolean isPortrait) {
        File file = new File(createFullFileName(isPortrait));
        // A missing file yields "", which loadLastPicture treats as nothing to load.
        if (!file.exists()) return "";
        return AppUtils.readFileText(createFullFileName(isPortrait));
    }



    /**
     * An empty list deletes the file instead of writing an empty array; serializeNulls keeps null
     * fields in the output.
     */
    private void writeDrawItemListToFile(boolean isPortrait) {
        try {
            DrawItemJSON jsonObjects[] = createDrawItemJsonArray (isPortrait);
            if (jsonObjects != null) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.serializeNulls().create();
                String jsonString = gson.toJson(jsonObjects);
                Tools.saveStringToFile(createFullFileName(isPortrait), jsonString);
            } else {
                File file = new File(createFullFileName(isPortrait));
                file.delete();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns null for an empty list, which tells the writer to delete the file; color and points
     * are shared with the DrawItem, not copied.
     */
    private DrawItemJSON[] createDrawItemJsonArray (boolean isPortrait) {

        int itemCount = getDrawItemList(isPortrait).size();
        if (itemCount <= 0) return null;
        DrawItemJSON drawItemJSONs[] = new DrawItemJSON[itemCount];
        for (int i = 0; i < itemCount; i++) {
            drawItemJSONs[i] = new DrawItemJSON();
            DrawItem drawItem = getDrawItemList(isPortrait).get(i);
            drawItemJSONs[i].pageNum=drawItem.pageNum;
            drawItemJSONs[i].color = drawItem.color;
            drawItemJSONs[i].penSizeGL = drawItem.penSizeGL;
            drawItemJSONs[i].points = drawItem.points;
        }
        return drawItemJSONs;
    }

    ///////////////////////////////////////////////// draw  () //////////////////////////////////////////////

    public void draw(GL10 gl) {
        // Stored strokes are drawn first so the live stroke appears on top.
        synchronized (getDrawItemList()) {
            final int listSize = getDrawItemList().size();
            for (int i = 0; i < listSize; i++) {
                DrawItem drawItem = getDrawItemList().get(i);
                drawItem.lineGL.draw(gl, drawItem.color);
            }//next i
        }

        synchronized (editedShape ) {
            // Drawn with the live editedColor, so a pen change during a stroke recolors it at
            // once.
            editedShape.draw(gl, editedColor);
        }
    }//draw

    ////////////////////////////////////////// Loading and recalculation, partly executed in a separate thread ////////////////////////////////


    private  void loadLastPicture(boolean isPortrait) {

        String json = getLastPictureJson(isPortrait);
        if (json == null || json.isEmpty()) return;
        Gson gson = new Gson();
        DrawItemJSON drawItemsJsonList[] = gson.fromJson(json, DrawItemJSON[].class);
        if (drawItemsJsonList == null) return;
        final ArrayList<DrawItem> newList = createdrawItemList(drawItemsJsonList);
        if (newList == null) return;
        // Locks the old list, then swaps the field to the new one; saved items replace the list
        // rather than being merged into it.
        synchronized (getDrawItemList(isPortrait)) {
            if (isPortrait) drawItemListP = newList;
            else drawItemListL=newList;
        }

    }// end loadLastPicture


    /**
     * Both loads run on a new thread so onSurfaceChanged returns without waiting for file reading
     * and JSON parsing.
     */
    private void loadLastPicturesAsync() {
        Thread t = new Thread() {
            public void run() {
                try {
                    // Portrait is loaded first. An exception there does not skip the landscape load.
                    loadLastPicture(true);
                } catch (Exception exception) {
                }
                try {
                    loadLastPicture(false);
                } catch (Exception exception) {
                }
            }//end run
        };
        t.start();
    }    /// end loadLastPicturesAsync




    /**
     * Rebuilds the meshes of the current orientation's list, since translateXyToGl may map points
     * differently after the surface change; if any stroke fails, the whole list is cleared.
     */
    private void recalculateGLDimensionsAsync() {
        Thread t = new Thread() {
            public void run() {
                try {
                    synchronized (getDrawItemList()) {
                        final int listSize = getDrawItemList().size();
                        for (int i = 0; i < listSize; i++) {
                            DrawItem drawItem = getDrawItemList().get(i);
                            boolean success = prepareLineforDraw(drawItem.lineGL, drawItem.points, drawItem.penSizeGL);
                            if (!success) {
                                getDrawItemList().clear();
                                return;
                            }
                        }
                    }
                } catch (Exception exception) {
                }
            }/// end run
        };
        t.start();
    }

    /**
     * Converts parsed JSON items into DrawItems with new meshes; a failed mesh or any exception
     * returns null, so loadLastPicture keeps the existing list.
     */
    private ArrayList<DrawItem> createdrawItemList (DrawItemJSON drawItemJsonList[]) {
        try {
            ArrayList<DrawItem> newDrawItemList = new ArrayList<DrawItem>();
            for (int i = 0; i < drawItemJsonList.length; i++) {
                DrawItemJSON drawItemJSONO = drawItemJsonList[i];
                DrawItem drawItem = new DrawItem();
                drawItem.pageNum = drawItemJSONO.pageNum;
                drawItem.color = drawItemJSONO.color;
                drawItem.penSizeGL=drawItemJSONO.penSizeGL;
                drawItem.points=drawItemJSONO.points;
                drawItem.lineGL = new GLShape();
                boolean success = prepareLineforDraw(drawItem.lineGL, drawItem.points, drawItem.penSizeGL);
                if (!success) {
                    return null;
                }
                newDrawItemList.add(drawItem);
            }/// next i
            return newDrawItemList;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }

    }

    /////////////////////////////// Saving and editing //////////////////


    public void finishApp() {
        // Both orientations are saved, since strokes may exist in each.
        writeDrawItemListToFile(true);
        writeDrawItemListToFile(false);
    }

    public void eraseAll() {
        synchronized (getDrawItemList()) {
            getDrawItemList().clear();
        }
    }

    public void undo() {
        synchronized (getDrawItemList()) {
            int listSize = getDrawItemList().size();
            // Removes only the newest stroke of the current orientation.
            if (listSize > 0) getDrawItemList().remove(listSize - 1);
        }
    }

    /////////////////////////// OpenGL draw control methods ////////////////////

    public void onSurfaceChanged(GL10 unused, float w, float h, float ratio, View glView) {
        // The touch engine gets its new sizes before any load or rebuild, because
        // prepareLineforDraw relies on its coordinate translation.
        touchEngine.setWidthAndHeight( appContext,FIFRenderer.screenWidthPx,FIFRenderer.screenHeightPx,glView);
        touchEngine.setGlDimensions(FIFRenderer.maxVisibleX, FIFRenderer.maxVisibleY);

        if (isAfterLaunch) {
            loadLastPicturesAsync ();
            isAfterLaunch = false;
        }
        else {
            recalculateGLDimensionsAsync();  // Coordinate translation may have been changed in the new orientation
        }

    }




    //////////////////////////////////// Touch and pen handling ///////////////////

    public void onNotepadTouchDown() {
        startLine();
    }

    public void onNotepadTouchMove() {
        addPoint();
    }

    public void onNotepadTouchUp() {
        endLine();
    }

    /**
     * The components are copied into the existing editedColor so draw keeps using the same object.
     */
    public void setPen(float penSizeGL, GLColor colorIn) {
        editedPenSizeGL=penSizeGL;
        editedColor.r = colorIn.r;
        editedColor.g = colorIn.g;
        editedColor.b = colorIn.b;
        editedColor.a = colorIn.a;
    }


    private ArrayList<DrawItem> getDrawItemList () {
        return getDrawItemList(FIFRenderer.isPortrait);
    }

    private ArrayList<DrawItem> getDrawItemList(boolean isPortrait) {
        return isPortrait ? drawItemListP : drawItemListL;
    }
}
