package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.TitleListener;
import gps.ils.vor.glasscockpit.views.ViewListener;

/**
 * Holds one MapObject for the title and view listeners; the reference is final and is set once, in
 * the constructor.
 */
public final class DialogDataWrapper implements TitleListener, ViewListener {
    public final MapObject mapObject;

    public DialogDataWrapper(MapObject maMapObjectp) {
        mapObject = maMapObjectp;
    }
}
