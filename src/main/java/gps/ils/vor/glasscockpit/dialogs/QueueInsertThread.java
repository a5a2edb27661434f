/*
 * Files an info item into InfoDialogManager's shared queue by the priority in its header, under a
 * lock on that queue. Priorities 11, 12 and 13 put the item at the front and show it at once,
 * after first removing the info entries (12) or emptying the whole queue (13). Priorities 0 to 10
 * go to the index findInsertIndex gives, and items with no header or any other priority are
 * dropped.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.tools.InfoMessageHeader;

/**
 * Inserts a new InfoItem into the shared dialog queue based on its priority,
 * and shows it immediately if the queue was empty or the item is a force-show type.
 */
public final class QueueInsertThread extends Thread {
    final MenuMarker item;

    public QueueInsertThread(MenuMarker item) { this.item = item; }

    @Override
    public void run()
    {
        // Locking the queue makes the insert and the following size and open-dialog check one step
        // for all code that locks the same list.
        synchronized(InfoDialogManager.getQueue())
        {
            InfoMessageHeader header = InfoDialogManager.getHeader(item);
            if(header != null) {
                switch(header.priority)
                {
                    case 11:
                    {
                        InfoDialogManager.getQueue().add(0, item);
                        InfoDialogManager.showNextDialog(true);
                        break;
                    }
                    case 12:
                    {
                        InfoDialogManager.removeInfoEntries();

                        InfoDialogManager.getQueue().add(0, item);
                        InfoDialogManager.showNextDialog(true);
                        break;
                    }
                    case 13:
                    {
                        InfoDialogManager.getQueue().clear();

                        InfoDialogManager.getQueue().add(0, item);
                        InfoDialogManager.showNextDialog(true);
                        break;
                    }
                    default:
                    {
                        // Values 11 to 13 were handled above, so only 0 to 10 get past this check.
                        if((header.priority < 0) || (header.priority > 13))
                            break;

                        int index = InfoDialogManager.findInsertIndex(header.priority); // Index pro novou položku ve frontě
                        InfoDialogManager.getQueue().add(index, item);

                        // Only an item that lands in an empty queue while no dialog is open
                        // triggers a non-forced show.
                        if((InfoDialogManager.getQueue().size() == 1) && ! InfoDialogManager.isDialogOpen())
                            InfoDialogManager.showNextDialog(false);
                        break;
                    }
                } // switch(...)
            } // if(header != null)
        } // synchronized(...)
    }
}
