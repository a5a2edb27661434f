/*
 * Handles the title bar actions of the arm editor: back hides the keyboard and closes it, the
 * right action returns the edited arm items.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/**
 * Actions listener
 */
public final class ArmEditActionListener implements TitleBarActions
{
    final ArmEdit edit;

    public ArmEditActionListener(ArmEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public void onBackClick()
    {
        edit.hideKeyboard();
        edit.finish();
    }

    @Override
    public void onRightClick()
    {
        edit.returnArmItems();
    }
}
