/*
 * Maps the title bar's back and right buttons to PilotEdit's cancel and save handlers, passing
 * null because neither handler reads its View argument.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class PilotEditBarListener implements TitleBarActions {
    final PilotEdit edit;
    public PilotEditBarListener(PilotEdit edit) { this.edit = edit; }
    @Override public final void onBackClick(){ edit.onCancelPressed(null); }
    @Override public final void onRightClick(){ edit.onSavePressed(null); }
}
