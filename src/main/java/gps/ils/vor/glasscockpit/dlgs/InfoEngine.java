/*
 * Keeps one static, priority-ordered queue of in-app messages and shows them one at a time in an
 * InfoDlg, plus custom toasts. Each add method builds a message object, fills it and hands it to a
 * short-lived thread. That thread inserts it into the queue under a lock on the queue and, if
 * nothing is showing, calls handle() to pop the head and post createInfoDlg to the UI thread. When
 * the dialog is dismissed, its listener routes the chosen action through the app Handler, clears
 * the current message and queues the next one. The constructor and onCreate must both run before
 * the first message is shown, because they supply the activity, context, height and handler.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListActivity;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.radar.RadarObject;
import gps.ils.vor.glasscockpit.tools.AirspaceWarningItem;
import gps.ils.vor.glasscockpit.tools.ButtonsAction;
import gps.ils.vor.glasscockpit.tools.MsgHeader;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.ArrayList;

public class InfoEngine
{
    /**
     * Status codes returned by getIdStatus (VISIBLE, IN_QUEUE, NOT_FOUND, ERROR) share one int
     * space with the toast durations (LENGTH_SHORT, LENGTH_LONG), so VISIBLE and LENGTH_LONG are
     * both 1.
     */
    public static final int                     VISIBLE                         = 1,
                                                LENGTH_SHORT                    = 0,
                                                LENGTH_LONG                     = 1,
                                                IN_QUEUE                        = 2,
                                                NOT_FOUND                       = 3,
                                                ERROR                           = 4;

    /**
     * Milliseconds of display time a message must still have to be put back in the queue after its
     * dialog is closed early.
     */
    private static final long                   MIN_TIME_FOR_RECREATE           = 1000;
    /**
     * Toast offsets are appHeight divided by these ratios, e.g. a height of 1200 gives 60 px from
     * the top and 80 px from the bottom.
     */
    private static final int TOAST_DEF_Y_OFFSET_TOP_RATIO = 20,
                             TOAST_DEF_Y_OFFSET_BOTTOM_RATIO = 15;

    /**
     * Pending messages, head first; the background threads below only change it inside
     * synchronized(queue).
     */
    static ArrayList<InfoInterface>             queue                           = new ArrayList<>();
    private static Activity                     activity;
    /**
     * Set by the constructor and used to inflate dialogs, read strings and start the NOTAM list.
     */
    static Context                              context;
    private static int                          appHeight;
    private static InfoDlg                      dlg                             = null;
    /**
     * Receives every action as a progress message; it is set in onCreate, so actions sent before
     * that go to a null handler.
     */
    static Handler                              appHandler;
    /**
     * Set as soon as handle() takes a message, before the dialog exists on the UI thread, so a
     * second message cannot also be taken in that gap.
     */
    static volatile boolean                     isDialogOpened                  = false;
    private static boolean                      isEnabled                       = true;
    private static boolean                      hideUi;
    /**
     * Hands the message taken by handle() on a worker thread to createInfoDlg on the UI thread.
     */
    private static volatile InfoInterface       objectForCreate                 = null;
    /**
     * Display time already used by the dialog destroyed in onDestroyMainWindow, subtracted from
     * the message's duration when the window is recreated.
     */
    static long                                 lastObjectElapsedTime           = 0;
    /**
     * The message the dialog is showing or was last built for; the action helpers and the dismiss
     * listener read it.
     */
    static volatile InfoInterface               lastUsedObject                  = null;


    /**
     * Stores the activity and context in static fields, so the most recently built instance
     * decides where every later dialog and string comes from.
     */
    public InfoEngine(Activity a, Context c)
    {
        context  =  c;
        activity =  a;
    }

    /**
     * Returns the new message's header ID at once; the message reaches the queue later on its own
     * thread, or never when the engine is disabled.
     */
    public static int addAirspace(AirspaceWarningItem airspace, long duration, int infoType, int priority, boolean sound)
    {
        InfoAirspace ia;

        ia = new InfoAirspace();
        ia.FillMessage(airspace, duration, infoType, priority, sound);

        addToQueueThread(ia);

        return ia.header.GetID();
    }

    public static int addDatabaseObject(NavItem ni, long duration, int infoType, int priority, boolean sound, MsgHeader.onNavigateListener navigateListener)
    {
        InfoDatabaseObject id;

        id = new InfoDatabaseObject();
        id.FillMessage(ni, duration, infoType, priority, sound, navigateListener);

        addToQueueThread(id);

        return id.header.GetID();
    }

    public static int addRadarObject(RadarObject radarObject, long duration, int infoType, int priority, boolean sound)
    {
        InfoRadar infoRadar;

        infoRadar = new InfoRadar();
        infoRadar.FillMessage(radarObject, duration, infoType, priority, sound);

        addToQueueThread(infoRadar);

        return infoRadar.header.GetID();
    }

    /**
     * Resource-ID variant: a negative text ID means no long text. If any string lookup throws,
     * nothing is queued and -1 is returned instead of an ID.
     */
    public static int addSimpleMessage(int title, int message, int text, long duration, int infoType, int priority, boolean sound, ButtonsAction buttonsAction)
    {
        String titleString, messageString, textString = "";

        try
        {
            titleString = context.getString(title);
            messageString = context.getString(message);

            if (text >= 0) textString = context.getString(text);

            return addSimpleMessage(titleString, messageString, textString, "", "", duration, infoType, priority, sound, buttonsAction);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return -1;
    }

    public static int addSimpleMessage(String title, String message, String text, long duration, int infoType, int priority, boolean sound, ButtonsAction buttonsAction)
    {
        return addSimpleMessage(title, message, text, "", "", duration, infoType, priority, sound, buttonsAction);
    }

    public static int addSimpleMessage(String title, String message, String longText, String leftButton, String rightButton, long duration, int infoType, int priority, boolean sound, ButtonsAction buttonsAction)
    {
        InfoSimpleMessage ism;

        ism = new InfoSimpleMessage();
        ism.FillMessage(title, message, longText, leftButton, rightButton, duration, infoType, priority, sound, buttonsAction);

        addToQueueThread(ism);

        return ism.header.GetID();
    }

    /**
     * Queues on a new thread so callers never wait for the queue lock. Priorities 11 to 13 jump
     * the queue and call handle(true), which shows the message even over an open dialog. Any other
     * priority is queued only if header.TestPriority() accepts it, at the place found by
     * getNewMessageOrder.
     */
    private static void addToQueueThread(final InfoInterface object)
    {
        if (!isEnabled) return;

        new Thread()
        {
            public void run()
            {
                synchronized (queue)
                {
                    MsgHeader header;

                    header = getHeader(object);
                    // Objects of a type getHeader does not know are dropped here without an error.
                    if (header == null) return;

                    switch (header.priority)
                    {
                        case 11:    // put on top
                            queue.add(0, object);
                            // Forcing replaces the open dialog; createInfoDlg then puts the
                            // replaced message back at the head when enough of its time is left,
                            // so it comes next.
                            handle(true);
                            break;
                        case 12:    // put on top, drop queued information messages
                            // Drops only infoType 0 entries; the others stay behind the new
                            // message.
                            clearInformationFromQueue();
                            queue.add(0, object);
                            handle(true);
                            break;
                        case 13:    // put on top, drop the whole queue
                            queue.clear();
                            queue.add(0, object);
                            handle(true);
                            break;
                        default:
                            if (header.TestPriority())
                            {
                                queue.add(getNewMessageOrder(header.priority), object);
                                // A size of 1 means the new message is the only one waiting, so
                                // with no dialog open nothing else will ever trigger handle(); in
                                // every other case the next dismissal does.
                                if (queue.size() == 1 && !isDialogOpened) handle(false);
                            }
                            break;
                    }
                }
            }
        }.start();
    }

    /**
     * Maps dialog action 7 to the message's leftButtonId and 8 to its rightButtonId and sends that
     * ID to the app handler. Only InfoSimpleMessage objects that carry a ButtonsAction do
     * anything, and an ID of 0 means the button sends nothing.
     */
    static void buttonAction(int action)
    {
        InfoSimpleMessage ism;
        int               buttonAction;

        if (lastUsedObject == null) return;
        if (!(lastUsedObject instanceof InfoSimpleMessage)) return;

        ism = (InfoSimpleMessage) lastUsedObject;
        if (ism == null) return;
        if (ism.buttonsAction == null) return;

        buttonAction = 0;

        // 7 = left button, 8 = right button
        if (action == 7) buttonAction = ism.buttonsAction.leftButtonId;
        else if (action == 8) buttonAction = ism.buttonsAction.rightButtonId;

        if (buttonAction != 0)
        {
            AppUtils.sendProgressMessage(buttonAction, 0, appHandler, "");
        }
    }

    /**
     * Removes every infoType 0 message. The loop runs from the end so that removing index i does
     * not shift any index still to be visited. Callers are expected to hold the queue lock, as
     * addToQueueThread does.
     */
    static void clearInformationFromQueue()
    {
        MsgHeader header;

        for (int i=queue.size()-1; i>=0; i--)
        {
            header = getHeader(queue.get(i));
            if (header.infoType == 0)
            {
                queue.remove(i);
            }
        }
    }

    /**
     * Empties the queue on a background thread; the dialog now on screen is left open.
     */
    public static void clearThread()
    {
        new Thread()
        {
            public void run()
            {
                synchronized (queue)
                {
                    queue.clear();
                }
            }
        }.start();
    }

    /**
     * Returns the milliseconds the dialog was shown, as reported by destroyDlg, or -1 when no
     * dialog is showing or closing it throws.
     */
    private static long closeInfoDlg()
    {
        if (!isReallyDialogOpened()) return -1;

        try
        {
            long elapsedTime = dlg.destroyDlg();
            dlg = null;

            return elapsedTime;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Runs on the UI thread and shows objectForCreate. Any dialog already on screen is closed
     * first. If it is not an infoType 0 message and has more than MIN_TIME_FOR_RECREATE left, it
     * goes back to the head with its duration reduced. Example: duration 5000 and 3000 shown
     * leaves 2000, so it is requeued with 2000; 4500 shown leaves 500, so it is dropped.
     */
    public static void createInfoDlg(boolean hideUi)
    {
        long       elapsedTime;
        MsgHeader  header;

        try
        {
            if (isReallyDialogOpened())
            {
                elapsedTime = closeInfoDlg();
                if ((elapsedTime > 0) && (lastUsedObject != null))
                {
                    header = getHeader(lastUsedObject);
                    if (header != null)
                    {
                        if (((header.duration - elapsedTime) > MIN_TIME_FOR_RECREATE) && (header.infoType != 0))
                        {
                            synchronized (queue)
                            {
                                header.duration = header.duration - elapsedTime;
                                queue.add(0, lastUsedObject);
                            }
                        }
                    }
                }
            }

            // Set only after the old dialog has been dealt with, because the requeue step above
            // still needs the previous object here.
            lastUsedObject = objectForCreate;

            dlg = (new InfoDlg(context, lastUsedObject, appHeight, new InfoDlg.onDlgDismissListener()
            {
                @Override
                public void dismissDlg(int actionId)
                {
                    // The listener reads lastUsedObject at dismissal time, not when the dialog was
                    // built, so every case acts on whatever message is current then.
                    int     index = 0;
                    String  str;
                    AirspaceWarningItem airspace;
                    MsgHeader msgHeader;

                    switch (actionId)
                    {
                        // Actions 1, 4 and 6 go to the message's own navigate listener, if it has
                        // one, with the action ID.
                        case 1:
                        case 4:
                        case 6:
                            if (lastUsedObject != null)
                            {
                                msgHeader = getHeader(lastUsedObject);
                                if (msgHeader.navigateListener != null)
                                {
                                    msgHeader.navigateListener.longTapDismissDlg(context, actionId);
                                }
                            }
                            break;
                        case 2:     // tune VHF
                            str = getVhfCode(lastUsedObject);
                            // A code of one character or less, including the empty string returned
                            // for objects without one, tunes nothing.
                            if (str.length() > 1)
                            {
                                AppUtils.sendProgressMessage(43,
                                                  0,
                                                  appHandler,
                                                  str);
                            }
                            break;
                        case 3:     // info
                            // Airspaces send action 102 with the airspace ID and country code and
                            // leave the switch; everything else sends 44 with the item ID and
                            // path, which are -1 and "" for objects other than database items.
                            if (lastUsedObject instanceof InfoAirspace)
                            {
                                airspace = ((InfoAirspace) lastUsedObject).airspace;
                                Log.d("AAA", airspace.countryCode + ", " + airspace.code + ", " + airspace.id);
                                AppUtils.sendProgressMessage(102, (int) airspace.id, appHandler, airspace.countryCode);
                                break;
                            }
                            index = getItemId(lastUsedObject);
                            AppUtils.sendProgressMessage(44,
                                              index,
                                              appHandler,
                                              getPath(lastUsedObject));
                            break;
                        case 5:     // show PDF
                            str = getCountryIcao(lastUsedObject);
                            // getCountryIcao gives "" for objects other than database items, so
                            // those fail this length check and get the "PDF not available" message
                            // (47) instead.
                            if (str.length() > 4)
                            {
                                AppUtils.sendProgressMessage(24, 0, appHandler, str);
                            }
                            else AppUtils.sendProgressMessage(47,
                                                   R.string.InfoEngine_PDFNotAvailable,
                                                   appHandler, "");
                            break;
                        case 7:
                        case 8:
                            buttonAction(actionId);
                            break;
                        case 9:
                            // Toggles the airspace's stored tag; see onAirspaceTagPressed.
                            onAirspaceTagPressed();
                            break;
                        case 10:
                            // Same country;icao;lat;lon string as the PDF action, sent as action
                            // 99; it is silently skipped when the string is too short.
                            str = getCountryIcao(lastUsedObject);
                            if (str.length() > 4)
                            {
                                AppUtils.sendProgressMessage(99, 0, appHandler, str);
                            }
                            break;
                        case 11:
                            // Sends the serialized nav item, or "" for other object types.
                            AppUtils.sendProgressMessage(100, 0, appHandler, getNavItem(lastUsedObject));
                            break;
                        case 12:    // NOTAM list
                            if (lastUsedObject instanceof InfoAirspace)
                            {
                                airspace = ((InfoAirspace) lastUsedObject).airspace;
                                NotamFaaListActivity.launchFromNotamId(context, airspace.notamId);
                            }
                            break;
                        default:
                            break;
                    }

                    // Runs after every action, including unknown ones, so each dismissal frees the
                    // engine and asks handleThread for the next message without forcing.
                    isDialogOpened = false;
                    lastUsedObject = null;
                    handleThread(false, false);
                }
            }, hideUi));

            // The dialog is built but not shown while the activity is finishing, so
            // isReallyDialogOpened stays false for it.
            if (!activity.isFinishing()) dlg.show();
        }
        catch (Exception e)
        {
            // A failed build leaves isDialogOpened true, so only a forced handle() shows the next
            // message.
            dlg = null;
            e.printStackTrace();
        }
    }

    public static void createInfoDlgOnUiThread(final boolean hideUi)
    {
        activity.runOnUiThread(() -> createInfoDlg(hideUi));
    }

    /**
     * Builds "country;icao;latitude;longitude" from a database item's NavItem. It returns "" for
     * any other type, or whenever lastUsedObject is null, whatever object is passed.
     */
    public static String getCountryIcao(InfoInterface object)
    {
        if (lastUsedObject == null) return "";

        try
        {
            if (object instanceof InfoDatabaseObject)
            {
                return ((InfoDatabaseObject) object).navItem.country + ";" + ((InfoDatabaseObject) object).navItem.icao + ";" + ((InfoDatabaseObject) object).navItem.latitude + ";"  + ((InfoDatabaseObject) object).navItem.longitude;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }

    public static int getDefaultToastYOffsetBottom()
    {
        return appHeight / TOAST_DEF_Y_OFFSET_BOTTOM_RATIO;
    }

    public static int getDefaultToastYOffsetTop()
    {
        return appHeight / TOAST_DEF_Y_OFFSET_TOP_RATIO;
    }

    /**
     * Finds the MsgHeader by checking each of the four message types in turn; any other type, or
     * null, gives null.
     */
    public static MsgHeader getHeader(InfoInterface object)
    {
        try
        {
            if (object instanceof InfoDatabaseObject) return ((InfoDatabaseObject) object).header;
            else if (object instanceof InfoAirspace) return ((InfoAirspace) object).header;
            else if (object instanceof InfoSimpleMessage) return ((InfoSimpleMessage) object).header;
            else if (object instanceof InfoRadar) return ((InfoRadar) object).header;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reports VISIBLE only if the ID belongs to the message on screen, IN_QUEUE if some queued
     * message has it, NOT_FOUND otherwise, and ERROR if a lookup throws, e.g. on a null header.
     */
    public static int getIdStatus(int id)
    {
        int size;

        try
        {
            if (lastUsedObject != null && isReallyDialogOpened())
            {
                if (getHeader(lastUsedObject).GetID() == id) return VISIBLE;
            }

            size = queue.size();
            for (int i = 0; i < size; i++)
            {
                if (getHeader(queue.get(i)).GetID() == id) return IN_QUEUE;
            }

            return NOT_FOUND;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ERROR;
    }

    /**
     * Returns the NavItem's itemId for database items, otherwise -1; like the other lookups it
     * also returns -1 when lastUsedObject is null.
     */
    public static int getItemId(InfoInterface object)
    {
        if (lastUsedObject == null) return -1;

        try
        {
            if (object instanceof InfoDatabaseObject)
            {
                return ((InfoDatabaseObject) object).navItem.itemId;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return -1;
    }

    public static String getNavItem(InfoInterface object)
    {
        if (lastUsedObject == null) return "";

        try
        {
            if (object instanceof InfoDatabaseObject)
            {
                return ((InfoDatabaseObject) object).navItem.serialize();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the index of the first queued message with a strictly lower priority, so higher
     * values come first and equal priorities keep arrival order. Example: priorities [5,3,3] give
     * index 3 for a new 3 and index 1 for a new 4. A header-less entry makes the new message go
     * first.
     */
    static int getNewMessageOrder(int priority)
    {
        int      size;
        MsgHeader header;

        size = queue.size();
        for (int i=0; i<size; i++)
        {
            header = getHeader(queue.get(i));
            if (header == null) return 0;

            if (header.priority < priority) return i;
        }

        return size;
    }

    public static String getPath(InfoInterface object)
    {
        if (lastUsedObject == null) return "";

        try
        {
            if (object instanceof InfoDatabaseObject)
            {
                return ((InfoDatabaseObject) object).navItem.path;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Database items give their ICAO code, airspaces a code worked out by AirspaceItem.getVhfCode
     * from type, code and vhfCode, and simple messages their icaoCode. Other types, or a null
     * lastUsedObject, give "".
     */
    static String getVhfCode(InfoInterface object)
    {
        if (lastUsedObject == null) return "";

        try
        {
            if (object instanceof InfoDatabaseObject)
            {
                return ((InfoDatabaseObject) object).navItem.icao;
            }
            else if (object instanceof InfoAirspace)
            {
                AirspaceWarningItem airspace;
                String result;

                airspace = ((InfoAirspace) object).airspace;

                result = AirspaceItem.getVhfCode(airspace.type, airspace.code, airspace.vhfCode);

                return result;
            }
            else if (object instanceof InfoSimpleMessage)
            {
                return ((InfoSimpleMessage) object).icaoCode;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Callers hold the queue lock. It does nothing on an empty queue, or when a dialog is open and
     * force is false. Otherwise it moves the head into objectForCreate, marks a dialog as open and
     * posts the dialog to the UI thread.
     */
    private static void handle(boolean force)
    {
        if (queue.size() <= 0) return;
        if (isDialogOpened && !force) return;

        objectForCreate = queue.get(0);
        queue.remove(0);
        isDialogOpened = true;

        createInfoDlgOnUiThread(hideUi);
    }

    /**
     * When useLastUsedObject is set, the time already shown is subtracted first. The message is
     * put back at the head only if at least MIN_TIME_FOR_RECREATE remains. Example: 4000 minus
     * 2500 leaves 1500, so it is shown again for 1500.
     */
    private static void handleThread(final boolean forceHandle, final boolean useLastUsedObject)
    {
        new Thread()
        {
            public void run()
            {
                synchronized (queue)
                {
                    MsgHeader header;

                    if ((useLastUsedObject) && (lastUsedObject != null))
                    {
                        header = getHeader(lastUsedObject);
                        header.duration -= lastObjectElapsedTime;
                        // A message with too little time left is not requeued, but handle() still
                        // runs so the rest of the queue is shown.
                        if (header.duration >= MIN_TIME_FOR_RECREATE) queue.add(0, lastUsedObject);
                    }

                    handle(forceHandle);
                }
            }
        }.start();
    }

    /**
     * Checks the real dialog, unlike isDialogOpened, which is also true while a dialog is still
     * waiting to be built on the UI thread.
     */
    private static boolean isReallyDialogOpened()
    {
        if (dlg == null) return false;
        if (!dlg.isShowing()) return false;

        return true;
    }

    /**
     * True only when the given ID belongs to the message in a dialog that is actually showing.
     */
    public static boolean isThisVisible(int id)
    {
        if (lastUsedObject != null && isReallyDialogOpened())
        {
            try
            {
                if (getHeader(lastUsedObject).GetID() == id) return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Turns a tag of 0 into 1 and any other value into 0, writes it to the database, and sends
     * action 98 with the airspace ID and new tag only if the write succeeded.
     */
    static void onAirspaceTagPressed()
    {
        int airspaceTag;

        if ((lastUsedObject == null) || !(lastUsedObject instanceof InfoAirspace)) return;

        airspaceTag = (((InfoAirspace) lastUsedObject).airspace.tag == 0) ? 1 : 0;
        NavDatabase db = new NavDatabase();
        boolean stored = false;
        if (db.open(null, true)) { stored = db.setAirspaceTag(airspaceTag, ((InfoAirspace) lastUsedObject).airspace.id); db.close(); }
        if (stored)
        {
            AppUtils.sendProgressMessage(98, (int) ((InfoAirspace) lastUsedObject).airspace.id, appHandler, airspaceTag + "");
        }
    }

    /**
     * Must run before messages are handled: it supplies the dialog height, the handler for all
     * actions and the hide-UI flag passed to every dialog.
     */
    public static void onCreate(int height, Handler handler, boolean hideUI)
    {
        appHeight = height;
        appHandler = handler;
        hideUi    = hideUI;
    }

    /**
     * Saves how long the current message has been shown so onReCreateMainWindow can resume it with
     * the rest of its time. lastUsedObject is kept for that.
     */
    public static void onDestroyMainWindow()
    {
        if (dlg == null) return;

        lastObjectElapsedTime = dlg.destroyDlg();

        isDialogOpened = false;
    }

    /**
     * Shows the interrupted message again without its sound, for the time left after
     * lastObjectElapsedTime is subtracted.
     */
    public static void onReCreateMainWindow()
    {
        if (lastUsedObject == null) return;

        getHeader(lastUsedObject).sound = false;

        handleThread(false, true);
    }

    /**
     * A message on screen is dismissed through the dialog's handler, so the dismiss listener still
     * runs and moves on to the next message. Otherwise the first queued message with that ID is
     * removed on a background thread.
     */
    public static void removeMessage(int id)
    {
        if (lastUsedObject != null && isReallyDialogOpened())
        {
            try
            {
                if (getHeader(lastUsedObject).GetID() == id)
                {
                    if (dlg != null)
                    {
                        dlg.dismissDlgUsingHandler();
                        return;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        removeMessageThread(id);
    }

    /**
     * Stops after the first match, so only one queued message with a given ID is removed.
     */
    public static void removeMessageThread(final int id)
    {
        new Thread()
        {
            public void run()
            {
                synchronized (queue)
                {
                    for (int i=0; i<queue.size(); i++)
                    {
                        if (getHeader(queue.get(i)).GetID() == id)
                        {
                            queue.remove(i);
                            break;
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * Dismisses the current dialog only when it shows an infoType 0 message; queued ones are left
     * alone.
     */
    public static void removeTapMessage()
    {
        if (lastUsedObject != null && isReallyDialogOpened())
        {
            try
            {
                if (getHeader(lastUsedObject).infoType == 0)
                {
                    if (dlg != null)
                    {
                        dlg.dismissDlgUsingHandler();
                        return;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void setHeight(int height)
    {
        appHeight = height;
    }

    /**
     * While disabled, add calls still return IDs but nothing is queued; messages already queued
     * are still shown.
     */
    public static void setIsEnabled(boolean enabled)
    {
        isEnabled = enabled;
    }

    /**
     * On the main thread the toast is shown at once. From any other thread it is posted through
     * the context, which then has to be an Activity; otherwise the cast fails and only a stack
     * trace is printed.
     */
    public static void toast(Context context, int message, int duration)
    {
        if (AppUtils.isMainThread())
        {
            toastInternal(context, context.getString(message), duration, getDefaultToastYOffsetTop(), getDefaultToastYOffsetBottom());
        }
        else
        {
            toastAsync(context, message, duration);
        }
    }

    public static void toast(Context context, String message, int duration)
    {
        if (AppUtils.isMainThread())
        {
            toastInternal(context, message, duration, getDefaultToastYOffsetTop(), getDefaultToastYOffsetBottom());
        }
        else
        {
            toastAsync(context, message, duration);
        }
    }

    /**
     * Off the main thread the custom offsets are lost, since toastAsync always uses the default
     * offsets.
     */
    public static void toast(Context context, String message, int duration, int yOffsetTop, int yOffsetBottom)
    {
        if (AppUtils.isMainThread())
        {
            toastInternal(context, message, duration, yOffsetTop, yOffsetBottom);
        }
        else
        {
            toastAsync(context, message, duration);
        }
    }

    public static void toastAsync(final Context context, final int message, final int duration)
    {
        try
        {
            ((Activity) context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    toastInternal(context, message, duration, getDefaultToastYOffsetTop(), getDefaultToastYOffsetBottom());
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void toastAsync(final Context context, final String message, final int duration)
    {
        try
        {
            ((Activity) context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    toastInternal(context, message, duration, getDefaultToastYOffsetTop(), getDefaultToastYOffsetBottom());
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns quietly on a null context; a bad resource ID only prints a stack trace.
     */
    static void toastInternal(Context context, int message, int duration, int yOffsetTop, int yOffsetBottom)
    {
        if (context == null) return;

        try
        {
            toastInternal(context, context.getString(message), duration, yOffsetTop, yOffsetBottom);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the custom toast layout and puts the text into its message view. The "toastOnTop"
     * preference (default false) chooses the top edge with yOffsetTop or the bottom edge with
     * yOffsetBottom. duration is passed straight to Toast.setDuration.
     */
    static void toastInternal(Context context, String text, int duration, int yOffsetTop, int yOffsetBottom)
    {
        if (context == null) return;

        LayoutInflater inflater;
        View myView;
        TextView textView;
        Toast toast;
        SharedPreferences settings;

        try
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            myView   = inflater.inflate(R.layout.dlg_fiftoast, null);

            textView = (TextView) myView.findViewById(R.id.message);
            textView.setText(text);

            toast = new Toast(context);

            settings = PreferenceManager.getDefaultSharedPreferences(context);
            if (settings.getBoolean("toastOnTop", false))
            {
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, yOffsetTop);
            }
            else
            {
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, yOffsetBottom);
            }
            toast.setDuration(duration);
            toast.setView(myView);

            toast.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lists the queue as "Count=n, " followed by "id priority, " per message, e.g. "Count=2, 7 5,
     * 9 3, ", or "Error" if a header lookup throws.
     */
    @Override
    public String toString()
    {
        MsgHeader header;
        String    buffer;
        try
        {
            buffer = "Count=" + queue.size() + ", ";
            for (InfoInterface object: queue)
            {
                header = getHeader(object);
                buffer += header.GetID() + " " + header.priority + ", ";
            }

            return buffer;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "Error";
    }
}
