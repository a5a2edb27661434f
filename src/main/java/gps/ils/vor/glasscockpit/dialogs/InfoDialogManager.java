package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FifMessageHandler;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.tools.AirspaceWarning;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.DialogInfo;
import gps.ils.vor.glasscockpit.tools.NavigateActionListener;
import gps.ils.vor.glasscockpit.tools.InfoMessageHeader;

import java.util.ArrayList;

/**
 * The InfoDialogManager class manages the notification queue and the info dialog.
 */
public final class InfoDialogManager
{

    /**
     * Status codes for a queued notification; these constants are not read anywhere in this class.
     */
    public static final int IN_QUEUE = 2;
    public static final int VISIBLE = 1;
    public static final int NOT_FOUND = 3;
    public static final int ERROR = 4;

    /**
     * Passed unchanged to Toast.setDuration, so they match the platform's short and long toast
     * lengths.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    /**
     * Divisors of the app height: with a height of 1500 px, the bottom offset is 1500 / 15 = 100
     * px and the top offset is 1500 / 20 = 75 px.
     */
    private static final int TOAST_DEF_Y_OFFSET_BOTTOM_RATIO = 15;
    private static final int TOAST_DEF_Y_OFFSET_TOP_RATIO = 20;

    /**
     * A displaced dialog goes back into the queue only if more than this many milliseconds of its
     * duration remain.
     */
    private static final long MIN_TIME_FOR_RECREATE = 1000l;
    
    private static Activity activity;
    private static ArrayList<MenuMarker> queue = new ArrayList<MenuMarker>();
    private static InfoDialog dlg = null;
    private static  Context context;
    /**
     * Set by showNextDialog before the UI thread runs, so a second background caller cannot start
     * another dialog in that gap.
     */
    private static volatile  boolean isDialogOpened=false; // it is true also if dialog is on UI thread call queue but not yet shown, and until it is closed
    private static  boolean isEnabled = true; //is manager enabled
    private static volatile  MenuMarker objectForCreate = null;
    private static long lastObjectElapsedTime = 0;
    /**
     * The object of the dialog currently or most recently shown; most getters return an empty
     * result while it is null.
     */
    private static volatile MenuMarker lastUsedObject = null;
    private static boolean hideUi;

    private static Handler appHandler; // main thread messages to FIF activity
    private static int appHeight;

    // =======================================================================
    /**
     * Creates dialog manager to manage info dialogs.
     *
     * @param activity
     *            Activity the dialogs are shown on
     * @param context
     *            Context used for the dialogs
     */
    public InfoDialogManager(FIFActivity activity, FIFActivity context )
    {
        // Both fields are static, so each new manager replaces the context and activity that every
        // static method uses.
        this.context = context;
        this.activity = activity; 
    }

    // =======================================================

    /**
     * Gets the serialized nav item of the given object if an object is in use, else empty string.
     * 
     * @param me
     *            Queue object
     * @return serialized nav item, if any, else empty string.
     */
    public static String getItemName(MenuMarker me)
    {
        // The check is on lastUsedObject, not on me, so a non-null me still yields "" when no
        // object has been used yet.
        if (lastUsedObject == null) return "";
        try
        {
            if (me instanceof NavItemListItem)
                return ((NavItemListItem) me).navItem.serialize();
            else
                return "";
        } catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Gets path of the nav item of the given object if an object is in use, else empty string.
     * Note that this make sense for NavItems only
     * 
     * @param me    Queue object
     * @return item path, if any, else empty string.
     */
    public static String getItemPath(MenuMarker me)
    {
        if (lastUsedObject == null) return "";
        try
        {
            if (me instanceof NavItemListItem)
                return ((NavItemListItem) me).navItem.path;
            else
                return "";
        } catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns true if info dialog is showing, else false.
     * 
     * @return true if info dialog is visible, else false.
     */
    public static boolean isDialogShowing()
    {
        if (dlg != null && dlg.isShown()) return true;
        else return false;
    }

    /**
     * Returns true if info dialog is showing notification of specified
     * messageType, else false.
     * 
     * @param messageType
     *            Type of message is checked
     * @return true if info dialog is visible, else false.
     */
    public static boolean isShowingType(int messageType)
    {
        if (lastUsedObject == null) return false;
        if (!isDialogShowing()) return false;
        try
        {
            // getHeader returns null for unknown types; the resulting NullPointerException is
            // caught below and gives false.
            InfoMessageHeader no = getHeader(lastUsedObject);

            if (no.getId() == messageType) return true;
            else return false;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets application config data.
     * 
     * @param height
     *            Application height
     * @param handler
     *            Main fif activity handler
     * @param hideUi
     *            Hide UI flag passed to toasts and dialogs
     */
    public static void setConfig(int height, FifMessageHandler handler, boolean hideUi)
    {
        appHeight = height;
        appHandler = handler;
        InfoDialogManager.hideUi = hideUi;
    }

    /**
     * This should be called when info dialog is closed to store the elapsed time of the shown object.
     */
    public static void onDialogClosed()
    {
        // Pending delayed toasts are dropped whenever the dialog closes.
        DelayedTask.dismissCurrent();
        if (dlg != null)
        {
            // Stores how long the closed dialog was visible, for later reads through
            // getLastObjectElapsedTime.
            lastObjectElapsedTime = dlg.stopTimerAndGetElapsed();
            isDialogOpened = false;
        }
    }

    /**
     * Turns off the sound of the last used message.
     */
    public static void silenceLastUsed()
    {
        if (lastUsedObject == null) return;
        InfoMessageHeader header = getHeader(lastUsedObject);
        // The header is changed in place, so the flag stays off if the same object is queued
        // again.
        header.sound = false;
        new MessageQueueThread(true).start();
    }

    /**
     * Refreshes the dialog if it shows the message with the specified id, else removes the message from the queue.
     *
     * @param itemId      Message id
     */
    public static void dismissOrRemind(int itemId)
    {
        // If the visible dialog shows this id, it is only refreshed; in every other case a
        // background thread removes the id from the queue.
        if (lastUsedObject != null && isDialogShowing())
            try
            {
                InfoMessageHeader no = getHeader(lastUsedObject);
                if (no.getId() == itemId)
                    if (dlg != null)
                    {
                        dlg.requestRefresh();
                        return;
                    }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        new RemoveWaypointThread(itemId).start();
    }

    /**
     * If there is an informational notification shown, this refreshes the dialog.
     */
    public static void dismissInfoOnly()
    {
        if (lastUsedObject != null && isDialogShowing()) try
        {
            InfoMessageHeader no = getHeader(lastUsedObject);
            // infoType 0 marks an informational message; other types are left as they are.
            if (no.infoType == 0)
            {
                if (dlg != null) dlg.requestRefresh();
                return;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //SETTINGS
    /**
     * Sets application height if changed.
     * 
     * @param value
     *            Current application height
     */
    public static void setAppHeight(int value)
    {
        appHeight = value;
    };

    /**
     * Sets manager enabled.
     * 
     * @param value
     *            The value
     */
    public static void setEnabled(boolean value)
    {
        isEnabled = value;
    }

    /**
     * Shows FIF app messages as toast-like notification on specific context and duration. Calls internal method depending on back or UI thread.
     * 
     * @param length
     *            Toast length
     * @param context
     *            Toast context
     * @param message
     *            Message to be shown
     */
    public static void showToast(int length, Context context, String message)
    {
        if (AppUtils.isMainThread())
        {
            int yOffset = getToastYOffsetBottom();
            showToastView(length, yOffset, context, message);
        } else
            showToastOnUi(length, context, message);
    }

    /**
     * Shows FIF app messages as toast-like notification on specific context and duration. Wrapper for main thread and background thread method and resource id.
     * 
     * @param context
     *            Toast context
     * @param id
     *            resource id of the message to shown
     * @param length
     *            Toast length
     */
    public static void showToastResource(Context context, int id, int length)
    {
        if (AppUtils.isMainThread())
        {
            String text = context.getString(id);
            int yOffset = getToastYOffsetBottom();
            showToastView(length, yOffset, context, text);
        } else
            showToastResourceOnUi(context, id, length);
    }

    /**
     * Shows FIF app messages as toast notification on specific context and duration. Runs only on UI thread.
     * 
     * @param length
     *            Toast length
     * @param context
     *            Toast context
     * @param message
     *            Message to be shown
     */
    public static void showToastOnUi(int length, Context context, String message)
    {
        try
        {
            ((Activity) context).runOnUiThread(new DelayedToastRunnable(length, context, message));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows FIF app messages as toast on specific context and duration. Runs only on UI thread. Wrapper for resource id.
     * 
     * @param context
     *            Toast context
     * @param id
     *            resource id of the message to shown
     * @param length
     *            Toast length
     */
    public static void showToastResourceOnUi(Context context, int id, int length)
    {
        try
        {
            ((Activity) context).runOnUiThread(new ToastRunnable(context, id, length));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows FIF app messages as toast on specific context and duration. Runs only on UI thread.
     * 
     * @param length
     *            Toast length
     * @param yOffset
     *            Vertical offset in pixels
     * @param context
     *            Toast context
     * @param message
     *            Message to be shown
     */
    public static void showToastView(int length, int yOffset, Context context, String message)
    {
        if (context == null) return;
        // When DelayedTask takes the message, no toast is built here.
        if (DelayedTask.showToast(context, message, length, hideUi)) return;
        try
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A custom layout is inflated and the text is placed in its R.id.message view.
            View toastView = inflater.inflate(R.layout.dlg_fiftoast, null);
            TextView tv = (TextView) toastView.findViewById(R.id.message);
            tv.setText(message);
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
            toast.setDuration(length);
            toast.setView(toastView);
            toast.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates and shows the info dialog for the object prepared for creation.
     * If a dialog is already showing, its object is put back to the queue when enough of its duration is left.
     *
     * @param isUiThread
     *                Flag passed to the created dialog
     */
    public static void showNextInfo(boolean isUiThread)
    {
        try
        {
            // The visible dialog is replaced; its remaining time decides whether it returns to the
            // queue.
            if (isDialogShowing())
            {
                //get last object
                long elapsedTime = -1;
                if (isDialogShowing()) try
                {
                    elapsedTime = dlg.stopTimerAndGetElapsed();
                    // Cleared so a failure further on does not leave the old dialog referenced.
                    dlg  = null;
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // store object to queue again if time left is larger than specified limit and it is not an info message
                if (elapsedTime > 0 && lastUsedObject != null)
                {
                    InfoMessageHeader no2 = getHeader(lastUsedObject);
                    // Example: a duration of 20000 ms after 5000 ms shown leaves 15000 ms, which
                    // is over 1000, so the object is queued again with duration 15000. Info
                    // messages (type 0) are never queued again.
                    if (no2 != null && (no2.duration - elapsedTime) > MIN_TIME_FOR_RECREATE && no2.infoType != 0)
                        synchronized(queue)
                        {
                            no2.duration -= elapsedTime;
                            // Added at the head so it is shown again before anything of equal or
                            // lower priority.
                            queue.add(0, lastUsedObject); //lastUsedObject object will be reused
                        }
                }
            }
            // set last time
            lastUsedObject = objectForCreate;

            // DIALOG CREATE AND SHOW
            dlg = new InfoDialog(context , lastUsedObject,appHeight, new DialogBase(), isUiThread);
            // Showing a dialog on a finishing activity would fail, so the dialog is built but not
            // shown.
            if( !activity.isFinishing())
                dlg.show();

        } catch (Exception e)
        {
            // After any failure, isDialogShowing reports false and the queue moves on to the next
            // message.
            dlg = null;
            e.printStackTrace();
            lastUsedObject = null;
            isDialogOpened = false;
            new MessageQueueThread(false).start();
        }

    }

    /**
     * Gets the application handler.
     * @return      Application handler
     */
    public static Handler getAppHandler()
    {
        return appHandler;
    }

    /**
     * Gets context from manager
     *
     * @return context
     */
    public static Context getContext() { return context; } ;

    /**
     * Gets true if info dialog is open - from UI thread calling to closing,
     * else false.
     * 
     * @return true if info dialog is open, else false if not open.
     */
    public static boolean isDialogOpen()
    {
        return isDialogOpened;
    }

    public static long getLastObjectElapsedTime()
    {
        return lastObjectElapsedTime;
    }

    public static MenuMarker getLastUsedObject()
    {
        return lastUsedObject;
    };

    public static ArrayList getQueue()
    {
        return queue;
    }

    public static void resetDialogOpened()
    {
        isDialogOpened = false;
    }

    public static void clearLastUsedObject()
    {
        lastUsedObject = null;
    }

    public static void handleButtonAction(int id)
    {
        if (lastUsedObject == null) return;
        if (!(lastUsedObject instanceof MessageInfoItem)) return;
        MessageInfoItem mo = (MessageInfoItem) lastUsedObject;
        if (mo == null) return;
        if (mo.buttonsAction == null) return;
        int actionId = 0;
        // 7 selects the left button action, 8 the right one
        if (id == 7) actionId = mo.buttonsAction.leftButtonId;
        if (id == 8) actionId = mo.buttonsAction.rightButtonId;
        if (actionId != 0) AppUtils.sendProgressMessage(actionId, 0, appHandler, "");
    };

    /**
     * Removes all informational items from queue.
     */
    public static void removeInfoEntries()
    {
        // The loop runs backwards so removing an entry does not shift the indexes still to be
        // visited.
        for (int i = queue.size() - 1; i >= 0; i--)
        { // we can't use iterator here
            InfoMessageHeader o = getHeader(queue.get(i));
            if (o.infoType == 0) queue.remove(i);
        }
    }
    // ================= PRIVATE FUNCTION SECTION

    /**
     * Finds index to insert an item of the given priority.
     *
     * @param priority
     *            Priority
     */
    public static int findInsertIndex(int priority)
    {
        // Returns the index of the first item with a lower priority, or size if there is none, so
        // items of equal priority keep arrival order. Example: priorities [10,8,5] with 8 gives 2.
        // Any item without a header makes the result 0.
        int index = 0; //index to be insered,
        int size = queue.size();
        for (int i = 0; i < size; i++)
        {
            MenuMarker me = queue.get(i);
            InfoMessageHeader o9 = getHeader(me);
            if( o9 == null )
                return 0;
            if (o9.priority < priority)
            {
                index = i;
                break;
            } else
            {
                index = size;
            }
        }
        return index;
    }

    /**
     * Gets item id (icao code or equivalent) of the given object if an object is in use, else empty string.
     * 
     * @param me
     *            Queue object
     * @return item id, Icao code or equivalent if any, else empty string.
     */
    public static String getItemIcao(MenuMarker me)
    {
        if (lastUsedObject == null) return "";
        try
        {
            if (me instanceof NavItemListItem) return ((NavItemListItem) me).navItem.icao;
            else if (me instanceof AirspaceListItem)
            {
                AirspaceListItem or = ((AirspaceListItem) me);
                return AirspaceItem.getVhfCode(or.airspace.type, or.airspace.code, or.airspace.vhfCode);
            } else if (me instanceof MessageInfoItem)
                return ((MessageInfoItem) me).icaoCode;
            else return "";
        } catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Shows next dialog in queue. This is entry point for next dialog, since it checks first if dialog can be shown.
     *
     * @param isUIThread
     *            If true the next dialog is shown even if a dialog is already open
     */
    public static void showNextDialog(boolean isUIThread)
    {
        // With an empty queue there is nothing to do, and the open flag is left as it is.
        boolean isShown = (queue.size() > 0);

        if (!isShown) return;

        //get next  item and remove
        if (isDialogOpened && !isUIThread ) return;
        objectForCreate = queue.get(0);
        // The item is removed before scheduling, so it cannot be taken twice.
        queue.remove(0);
        isDialogOpened = true;
        boolean cManage = hideUi;
        if( activity == null )
        {
            // The item has already been removed, so with no activity it is dropped and not shown.
            isDialogOpened = false;
            return;
        }
        activity.runOnUiThread(new BooleanRunnable(cManage));

    };

    /**
     * Toggles the tag of the airspace of the current dialog object.
     */
    public static void toggleAirspace()
    {
        if (lastUsedObject == null) return;
        if (!(lastUsedObject instanceof AirspaceListItem)) return;
        AirspaceWarning airspace = ((AirspaceListItem) lastUsedObject).airspace;
        int state = 0;
        // Any nonzero tag toggles to 0, and a tag of 0 toggles to 1.
        if (airspace.tag == 0) state = 1;
        long id = ((AirspaceListItem) lastUsedObject).airspace.id;
        NavDatabase db = new NavDatabase();
        boolean flag = false;
        if (db.open(null, true))
        {
            flag = db.setAirspaceFlag(state, id);
            db.close();
        }
        if (flag)
        {
            // The activity is notified only if the database update succeeded; the new state is
            // sent as the string argument.
            AppUtils.sendProgressMessage(98, (int) ((AirspaceListItem) lastUsedObject).airspace.id, appHandler, "" + state);
        }
    }

    public static int addAirspaceInfo(AirspaceWarning area, long duration, int priority, int type, boolean snd)
    {
        AirspaceListItem mi = new AirspaceListItem();
        mi.header.setPriority(priority);
        mi.header.duration = duration;
        mi.header.infoType = type;
        mi.header.sound = snd;
        mi.airspace = area;
        enqueue(mi);
        return mi.header.getId();
    }

    public static int addNavItemInfo(NavItem item, long duration, NavigateActionListener navigateListener)
    {
        NavItemListItem mi = new NavItemListItem();
        // Nav item info always uses priority 12 and is informational (type 0) with no sound.
        mi.header.setPriority(12);
        mi.header.duration = duration;
        mi.header.infoType = 0;
        mi.header.sound = false;
        mi.header.navigateListener = navigateListener;
        mi.navItem = item;
        enqueue(mi);
        return mi.header.getId();
    }

    public static int addMessage(String header, String topStr, String bottomStr, long duration, int priority, int type, boolean snd, DialogInfo buttonsAction)
    {
        return addMessageFull( header, topStr, bottomStr, "", "",duration, priority,type, snd,buttonsAction);
    }

    public static int addMessageFull(String header, String topStr, String bottomStr, String countryCode, String icaoCode, long duration, int priority, int type, boolean snd, DialogInfo buttonsAction)
    {
        MessageInfoItem mi = new MessageInfoItem();
        mi.header.setPriority(priority);
        // Any non-empty bottom text replaces the given duration with
        // InfoMessageHeader.infoWithReminderDuration.
        if (bottomStr.length() != 0) duration = InfoMessageHeader.infoWithReminderDuration;
        mi.header.duration = duration;
        mi.header.infoType = type;
        mi.header.sound = snd;
        mi.headerInfo = header;
        mi.topMessage = topStr;
        mi.bottomMessage = bottomStr;
        mi.icaoCode = icaoCode;
        mi.countryCode = countryCode;
        // Buttons are copied only if at least one label is non-empty; otherwise handleButtonAction
        // finds null and does nothing.
        if( buttonsAction != null  && (!buttonsAction.leftButtonText.isEmpty() || !buttonsAction.rightButtonText.isEmpty())   )
        {
            mi.buttonsAction = new DialogInfo(buttonsAction.leftButtonText,buttonsAction.leftButtonId,   buttonsAction.rightButtonText,   buttonsAction.rightButtonId);
        }
        enqueue(mi);
        return mi.header.getId();
    }

    // ==================================================================

    /**
     * Shows notification that invalid wind data is stored in wind set
     *
     */
    public static void showInvalidWindDataInfo()
    {
        try
        {
            String title= context.getString(R.string.WindSetInfo_InvalidDataTitle);
            String text = context.getString(R.string.WindSetInfo_InvalidDataText);
            // Priority 8, type 2, sound on, shown for 20000 ms.
            addMessageFull( title,text,"","","",20000, 8, 2, true,null);
        }catch(Exception e)   {    e.printStackTrace();    }
    }

    /**
     * Queues incoming notification on a background thread.
     * 
     * @param menuMarker
     *            Item to be shown
     */

    public static void enqueue(MenuMarker menuMarker)
    {
        // check if manager is enabled
        if (!isEnabled) return;

        // start background thread that inserts the item into the queue
        new QueueInsertThread(menuMarker).start();
    }
    //PRIVATE FUNCTIONS
    /**
     * Gets nav item info of the given object as string if an object is in use.
     *
     * @param me
     *            Queue object
     * @return country;icao;latitude;longitude string if any, else empty string.
     */

    public static String getItemInfoString(MenuMarker me)
    {
        if (lastUsedObject == null) return "";
        try
        {
            if (me instanceof NavItemListItem) //country;icao;lat;lon
            {
                NavItem obj = ((NavItemListItem) me).navItem;
                // Output has the form country;icao;latitude;longitude, joined with semicolons.
                return obj.country + ";" + obj.icao   +";" + obj.latitude +";" +obj.longitude;
            } else return "";
        } catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gets bottom vertical offset in pixels for toast messages
     *
     * @return bottom vertical offset in pixels for toast messages
     */
    public static int getToastYOffsetBottom()
    {
        return appHeight / TOAST_DEF_Y_OFFSET_BOTTOM_RATIO;
    }

    /**
     * Gets top vertical offset in pixels for toast messages
     *
     * @return top vertical offset in pixels for toast messages
     */
    public static int getToastYOffsetTop()
    {
        return appHeight / TOAST_DEF_Y_OFFSET_TOP_RATIO;
    }

    /**
     * Gets header part.
     * @param me    Queue object
     * @return      Header part of the object
     */
    public static InfoMessageHeader getHeader(MenuMarker me)
    {
        // RadarDataHolder is covered here but not by the item getters above; other types return
        // null, which callers must handle.
        try
        {
            if (me instanceof NavItemListItem)
                return ((NavItemListItem) me).header;
            else if (me instanceof AirspaceListItem)
                return ((AirspaceListItem) me).header;
            else if (me instanceof MessageInfoItem)
                return ((MessageInfoItem) me).header;
            else if (me instanceof RadarDataHolder)
                return ((RadarDataHolder) me).header;
            else
                return null;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Gets nav item id of the given object if an object is in use, else -1.
     * 
     * @param me
     *            Queue object
     * @return nav item id if any, else -1.
     */
    public static int getItemId(MenuMarker me)
    {
        if (lastUsedObject == null) return -1;
        try
        {
            if (me instanceof NavItemListItem) return ((NavItemListItem) me).navItem.itemId;
            else return -1;
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public final String toString()
    {
        try
        {
            String s = "Count=" + queue.size() + ", ";
            for (MenuMarker m : queue)
            {
                InfoMessageHeader o = getHeader(m);
                // Throws on an item without a header; the catch then returns "Error".
                s += o.getId() + " " + o.priority + ", ";
            }
            return s;
        } catch (Exception e)
        {
            e.printStackTrace();
            return "Error";
        }
    }

}
