package gps.ils.vor.glasscockpit.opengl;

import android.graphics.Color;

/**
 * Text label of the OpenGL screens. Holds the colour that labels and lists use for a value in error.
 */
public class TextLabel
{
    private static final int ERROR_TEXT_COLOR = Color.rgb(255, 48, 48);

    public static int getErrorTextColor()
    {
        return ERROR_TEXT_COLOR;
    }
}
