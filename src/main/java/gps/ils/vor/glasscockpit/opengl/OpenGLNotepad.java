/*
 * Wraps a NotepadData drawing surface and forwards drawing, touch, undo and erase calls to it. Pen
 * size, rubber size and pen colour are static, so they are shared by every instance. They are read
 * from default shared preferences under a caller-given prefix and are passed to the data only when
 * selectPen or selectRubber is called. Static save helpers write the same keys, resetting
 * out-of-range sizes to their defaults.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.notepad.NotepadData;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import javax.microedition.khronos.opengles.GL10;

    public class OpenGLNotepad {
        public static final float MIN_PEN_SIZE = 0.005F;
        public static final float DEF_PEN_SIZE = 0.015F; //normalized size
        public static final float MAX_PEN_SIZE = 0.06F;

        public static final float MIN_RUBBER_SIZE = 0.1F;
        public static final float DEF_RUBBER_SIZE = 0.2F; //normalized size
        public static final float MAX_RUBBER_SIZE = 0.3F;

        /**
         * Static, so the last loadPreferences from any instance sets these for all instances.
         */
        private static float penSizeGL = DEF_PEN_SIZE;
        private static float rubberSizeGL = DEF_RUBBER_SIZE;

        private static GLColor penColor = new GLColor(0.0F, 0.0F, 0.0F, 1.0F);

        /**
         * The eraser paints in the renderer's background colour for the id 4, fixed when the class
         * is loaded.
         */
        private static GLColor eraserColor = new GLColor(
                FIFRenderer.getBackgroundColor(4));

        private Context appContext;
        private NotepadData data;
        private TouchEventEngine touchEngine;
        private String prefsPrefix;

    public OpenGLNotepad(Context context, TouchEventEngine tempTouchEngine, String prefPrefix) {
        appContext = context;
        touchEngine = tempTouchEngine;
        prefsPrefix = prefPrefix;
        data = new NotepadData(appContext, touchEngine, prefsPrefix);
    }

    /**
     * Reads key prefix + ".penColor" into the given object in place, defaulting to opaque black.
     */
    public static void loadPenColorFromPrefs(SharedPreferences mySharedPreferences, String prefsPrefix, GLColor glColor)
    {
        glColor.loadFromPrefs(mySharedPreferences, prefsPrefix + ".penColor", 0.0F, 0.0F, 0.0F, 1.0F);
    }

    public static float loadPenSizeFromPreferences(SharedPreferences mySharedPreferences, String prefsPrefix)
    {
        return mySharedPreferences.getFloat(prefsPrefix + ".penSizeGL", OpenGLNotepad.DEF_PEN_SIZE);
    }

    public static float loadRubberSizeFromPreferences(SharedPreferences mySharedPreferences, String prefsPrefix)
    {
        return mySharedPreferences.getFloat(prefsPrefix + ".rubberSizeGL", OpenGLNotepad.DEF_RUBBER_SIZE);
    }

    public static void savePenColorToPrefs(SharedPreferences.Editor myEditor, String prefsPrefix, GLColor penColor)
    {
        penColor.saveToPrefs(myEditor, prefsPrefix + ".penColor");
    }

    /**
     * Out-of-range sizes are reset to the default, not clamped. For example, 0.1 or 0.001 is saved
     * as 0.015.
     */
    public static void savePenSizeToPreferences(SharedPreferences.Editor myEditor, String prefsPrefix, float newPenSizeGL)
    {
        if (newPenSizeGL < OpenGLNotepad.MIN_PEN_SIZE) {
            newPenSizeGL = OpenGLNotepad.DEF_PEN_SIZE;
        }
        if (newPenSizeGL > OpenGLNotepad.MAX_PEN_SIZE) {
            newPenSizeGL = OpenGLNotepad.DEF_PEN_SIZE;
        }
        myEditor.putFloat(prefsPrefix + ".penSizeGL", newPenSizeGL);
    }

    /**
     * Out-of-range sizes reset to the default the same way. For example, 0.05 is saved as 0.2.
     */
    public static void saveRubberSizeToPreferences(SharedPreferences.Editor myEditor, String prefsPrefix, float newRubberSizeGL)
    {
        if (newRubberSizeGL < OpenGLNotepad.MIN_RUBBER_SIZE) {
            newRubberSizeGL = OpenGLNotepad.DEF_RUBBER_SIZE;
        }
        if (newRubberSizeGL > OpenGLNotepad.MAX_RUBBER_SIZE) {
            newRubberSizeGL = OpenGLNotepad.DEF_RUBBER_SIZE;
        }
        myEditor.putFloat(prefsPrefix + ".rubberSizeGL", newRubberSizeGL);
    }

    public void draw(GL10 tempNDK, int drawingPhase)
    {
        data.draw(tempNDK);
    }

    public void eraseAll()
    {
        data.eraseAll();
    }

    public void finishApp()
    {
        data.finishApp();
    }

    /**
     * selectPen and selectRubber use whatever these fields hold, so without this call they use the
     * defaults and black.
     */
    public void loadPreferences()
    {
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        penSizeGL = loadPenSizeFromPreferences(mySharedPreferences, prefsPrefix);
        rubberSizeGL = loadRubberSizeFromPreferences(mySharedPreferences, prefsPrefix);
        loadPenColorFromPrefs(mySharedPreferences, prefsPrefix, penColor);
    }

    public void onNotepadTouchDown()
    {
        data.onNotepadTouchDown();
    }

    public void onNotepadTouchMove()
    {
        data.onNotepadTouchMove();
   }

    public void onNotepadTouchUp()
    {
        data.onNotepadTouchUp();
    }

    public void onSurfaceChanged(GL10 tempNDK, float iconSizeGL, float scaleSuborderConstant, float scaleSizeMetre, View fifRendererView)
    {
        data.onSurfaceChanged(tempNDK, iconSizeGL, scaleSuborderConstant, scaleSizeMetre, fifRendererView);
    }

    /**
     * Passes the shared static penColor object, which a later loadPreferences modifies in place.
     */
    public void selectPen()
    {
        data.setPen(penSizeGL, penColor);
    }

    public void selectRubber()
    {
        data.setPen(rubberSizeGL, eraserColor);
    }

    public void undo()
    {
        data.undo();
   }
}
