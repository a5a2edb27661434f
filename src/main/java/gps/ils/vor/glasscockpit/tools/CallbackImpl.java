/*
 * Implements ActionCallback2 with an empty onAction, so invoking it does nothing.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public class CallbackImpl implements ActionCallback2 {

    @Override
    public final void onAction(){
    }

}
