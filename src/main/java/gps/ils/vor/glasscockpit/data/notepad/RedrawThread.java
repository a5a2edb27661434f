/*
 * Rebuilds the GL geometry of the current orientation's strokes. It holds loadLock, so it waits
 * for any LoadThread still running.
 */
package gps.ils.vor.glasscockpit.data.notepad;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class RedrawThread extends Thread
{
    final NotepadScreen screen;

    public RedrawThread(NotepadScreen newScreen)
    {
        screen = newScreen;
    }

    @Override
    public final void run()
    {
        synchronized (screen.getLoadLock()) {
            screen.redrawItems(screen.getItems(GlScreenRenderer.isPortrait));
        }
    }
}
