/*
 * Loads both orientation files inside loadLock. It rebuilds GL geometry for the current
 * orientation only if init has already run; otherwise RedrawThread does it later.
 */
package gps.ils.vor.glasscockpit.data.notepad;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class LoadThread extends Thread
{
    final NotepadScreen screen;

    public LoadThread(NotepadScreen newScreen)
    {
        screen = newScreen;
    }

    @Override
    public final void run()
    {
        synchronized (screen.getLoadLock()) {
            screen.loadFromFile(true);
            screen.loadFromFile(false);
            if (screen.isGlReady()) {
                screen.redrawItems(screen.getItems(GlScreenRenderer.isPortrait));
            }
        }
    }
}
