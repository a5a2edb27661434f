/*
 * Title bar handler for the group colours upgrade dialog. The right button starts HelperActivity
 * with a starting page number and a title and link taken from string resources, using the dialog's
 * context.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.Intent;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.helper.HelperActivity;
import gps.ils.vor.glasscockpit.views.TitleBarActions;

/**
 * Wires the {@link TitleBarActions} for {@link GroupColorsUpgradeDialog}:
 * back → defer the reminder, right → open the upgrade guide in helper.
 */
public final class TitleBarCloseListener implements TitleBarActions {
    final GroupColorsUpgradeDialog owner;

    public TitleBarCloseListener(GroupColorsUpgradeDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onBackClick() {
        // The deferral logic lives entirely in the dialog's onRemindLater.
        owner.onRemindLater();
    }

    @Override
    public final void onRightClick() {
        GroupColorsUpgradeDialog dlg = owner;
        Intent intent = new Intent(dlg.getContext(), HelperActivity.class);
        intent.putExtra("startingPage", 5);
        intent.putExtra("advertismentTitle", dlg.getContext().getString(R.string.screen_Heading));
        intent.putExtra("advertismentLink", dlg.getContext().getString(R.string.screen_upgradeGuideUrl));
        dlg.getContext().startActivity(intent);
    }
}
