/*
 * Receives the four components chosen in a color dialog and writes them into the ColorRgba it was
 * built with, changing that object in place. It then refreshes the color button and, when one was
 * given, the fill style button's tint.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.content.res.ColorStateList;

import androidx.appcompat.widget.AppCompatButton;

import gps.ils.vor.glasscockpit.dialogs.ValuesListener;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.views.TriStateButton;

public final class ColorPickListener implements ValuesListener
{
    final ColorItemHolder holder;
    final ColorRgba color;
    final AppCompatButton button;
    final TriStateButton fillStyle;


    public ColorPickListener(
            ColorItemHolder holder,
            ColorRgba color,
            AppCompatButton button,
            TriStateButton fillStyle)
    {
        this.holder = holder;
        this.color = color;
        this.button = button;
        this.fillStyle = fillStyle;
    }


    /**
     * Components are copied one by one into the existing object rather than replaced, so every
     * holder of that same ColorRgba sees the new color at once.
     */
    @Override
    public void onValuesChanged(float r, float g, float b, float a)
    {
        color.r = r;
        color.g = g;
        color.b = b;
        color.a = a;
        ColorItemHolder.bindColorButton(button, color);
        // Only fill pickers pass a style button; outline pickers pass null and skip this step. The
        // tint uses the color converted to ARGB so the pattern preview shows the new color.
        if(fillStyle != null)
            fillStyle.setButtonTintList(ColorStateList.valueOf(color.toArgb()));
    }
}
