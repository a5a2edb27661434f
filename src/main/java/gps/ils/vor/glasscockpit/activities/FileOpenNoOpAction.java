/*
 * Implements ActionListener2 with an empty onAction, so calling it has no effect; the
 * FileOpenActivity passed in is kept in owner.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Listener, ktorý nič nerobí.
 */
public final class FileOpenNoOpAction implements ActionListener2
{
    final FileOpenActivity owner;

    public FileOpenNoOpAction(FileOpenActivity activity)
    {
        owner = activity;
    }

    @Override
    public final void onAction()
    {

    }

}
