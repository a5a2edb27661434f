package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.TitleListener;
import gps.ils.vor.glasscockpit.views.ViewListener;

/**
 * Holds the colour picker dialog for its hue and sat/val views' listeners; the reference is final and is set once, in
 * the constructor.
 */
public final class DialogDataWrapper implements TitleListener, ViewListener {
    public final ColorPickerDialog dialog;

    public DialogDataWrapper(ColorPickerDialog maMapObjectp) {
        dialog = maMapObjectp;
    }
}
