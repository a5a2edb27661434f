package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.activities.AirspaceList;
import gps.ils.vor.glasscockpit.data.NavItem;
import gps.ils.vor.glasscockpit.data.RadarObject;
import gps.ils.vor.glasscockpit.tools.AirspaceWarningItem;
import gps.ils.vor.glasscockpit.tools.ButtonsAction;
import gps.ils.vor.glasscockpit.tools.MsgHeader;
import gps.ils.vor.glasscockpit.tools.MyPrefs;

import java.util.ArrayList;

/**
 * Queues info messages and shows them one at a time in an InfoDlg. All state is static, so every
 * instance shares one queue and one dialog; the constructor only resets the owner activity and
 * context.
 */
public class InfoEngine {
    /**
     * Toast display durations
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    /**
     * Application context
     */
    private static Context mOwnerContext;

    /**
     * Activity of the main window
     */
    private static Activity mOwnerActivity;

    /**
     * Height of main window
     */
    private static int mOwnerHeight;

    /**
     * Handler from main window
     */
    private static Handler mOwnerHandler;

    /**
     * List of Information objects
     */
    private static ArrayList<InfoInterface> mQueue = new ArrayList<>();

    /**
     * Displayed dialog
     */
    private static InfoDlg mDlg = null;

    /**
     * Handler that creates the info dialog in the UI thread
     */
    private static Handler mHandler = null;

    /**
     * True from the moment Handle pops an object until the dismiss listener runs. It is set before
     * the dialog exists, so it can be true while IsReallyDialogOpened is still false.
     */
    private static volatile boolean mIsDialogOpened = false;
    /**
     * Written by Handle on a worker thread and read by CreateInfoDlg on the UI thread after
     * message 40 is delivered.
     */
    private static volatile InfoInterface mObjectForCreate = null;

    /**
     * Elapsed time for object during destroy
     */
    private static long mLastObjectElepsedTime = 0;
    /**
     * The object shown in the dialog. Cleared on dismiss, but onDestroyMainWindow leaves it set so
     * that onReCreateMainWindow can put it back in the queue.
     */
    private static volatile InfoInterface mLastUsedObject = null;

    /**
     * In milliseconds. A displaced or recreated message is shown again only if more than this much
     * of its duration is left.
     */
    private static final long MIN_TIME_FOR_RECREATE = 1000;
    public static final int VISIBLE = 1;
    public static final int IN_QUEUE = 2;
    public static final int NOT_FOUND = 3;
    public static final int ERROR = 4;

    /**
     * Constructor
     * @param ownerActivity Activity of main window
     * @param ownerContext Application context
     */
    public InfoEngine(Activity ownerActivity, Context ownerContext) {
        mOwnerContext = ownerContext;
        mOwnerActivity = ownerActivity;
    }

    /**
     * Add airspace item to queue
     * @param a - Airspace with needed data
     * @param duration - Time for display (milliseconds)
     * @param priority - Message priority
     * @param infoType - Short or long info
     * @param withSound - If message has sound
     * @return Message ID
     */
    public static int AddAirspace(AirspaceWarningItem a, long duration, int priority,
                                  int infoType, boolean withSound) {
        InfoAirspace ai = new InfoAirspace();
        ai.FillMessage(a, duration, priority, infoType, withSound);
        // The object is queued on a separate thread, so the ID is returned before the message is
        // in the queue. GetIDStatus may report NOT_FOUND for a short time.
        AddToQueueThread(ai);
        return ai.mHeader.GetID();
    }

    /**
     * Add database object to queue
     * @param ai - Airport/NavItem object from database
     * @param duration - Time for display (milliseconds)
     * @param priority - Message priority
     * @param infoType - Short or long info
     * @param withSound - If message has sound
     * @return Message ID
     */
    public static int AddDatabaseObject(NavItem ai, long duration, int priority,
                                        int infoType, boolean withSound, MsgHeader.onNavigateListener listener) {
        InfoDatabaseObject idb = new InfoDatabaseObject();
        idb.FillMessage(ai, duration, priority, infoType, withSound, listener);
        AddToQueueThread(idb);
        return idb.mHeader.GetID();
    }

    /**
     * Add RadarObject to queue
     * @param ro RadarObject for add
     * @param duration - Time for display (milliseconds)
     * @param priority - Message priority
     * @param infoType - Short or long info
     * @param withSound - If message has sound
     * @return Message ID
     */
    public static int AddRadarObject(RadarObject ro, long duration, int priority, int infoType,
                              boolean withSound) {
        InfoRadar ir = new InfoRadar();
        ir.FillMessage(ro, duration, priority, infoType, withSound);
        AddToQueueThread(ir);
        return ir.mHeader.GetID();
    }

    /**
     * Add simple message to queue
     * @param headerInfoID - Header or icon string ID
     * @param topMessageID - Main string ID
     * @param bottomMessageID - Add information string ID
     * @param duration - Time for display (milliseconds)
     * @param priority - Message priority
     * @param infoType - Short or long info
     * @param withSound - If message has sound
     * @param ba - Button(s) action
     * @return Message ID
     */
    public static int AddSimpleMessage(int headerInfoID, int topMessageID, int bottomMessageID,
                                       long duration, int priority, int infoType,
                                       boolean withSound, ButtonsAction ba) {
        try {
            String bottomMessageString = "";
            // A negative bottom ID means no bottom text. A non-empty bottom text changes the
            // duration in InfoSimpleMessage.FillMessage.
            if (bottomMessageID >= 0)
                bottomMessageString = mOwnerContext.getString(bottomMessageID);
            return AddSimpleMessage(mOwnerContext.getString(headerInfoID),
                    mOwnerContext.getString(topMessageID), bottomMessageString, "",
                    "", duration, priority, infoType, withSound, ba);

        } catch (Exception e) {
            e.printStackTrace();
            // -1 is returned when a resource lookup fails (for example, if onCreate/constructor
            // has not set the context yet); no message is queued in that case.
            return -1;
        }
    }

    /**
     * Add simple message to queue
     * @param headerInfoString - Header or icon string
     * @param topMessageString - Main string
     * @param bottomMessageString - Add information string
     * @param duration - Time for display (milliseconds)
     * @param priority - Message priority
     * @param infoType - Short or long info
     * @param withSound - If message has sound
     * @param ba - Button(s) action
     * @return Message ID
     */
    public static int AddSimpleMessage(String headerInfoString, String topMessageString,
                                       String bottomMessageString, long duration, int priority,
                                       int infoType, boolean withSound, ButtonsAction ba) {
        return AddSimpleMessage(headerInfoString, topMessageString, bottomMessageString, "", "",
                duration, priority, infoType, withSound, ba);
    }

    /**
     * Add simple message to queue
     * @param headerInfoString - Header or icon string
     * @param topMessageString - Main string
     * @param bottomMessageString - Add information string
     * @param countryICAO - Country ICAO
     * @param VHFCode - Airport/NavItem ICAO Code
     * @param duration - Time for display (milliseconds)
     * @param priority - Message priority
     * @param infoType - Short or long info
     * @param withSound - If message has sound
     * @param ba - Button(s) action
     * @return Message ID
     */
    public static int AddSimpleMessage(String headerInfoString, String topMessageString,
                                       String bottomMessageString, String countryICAO,
                                       String VHFCode, long duration, int priority,
                                       int infoType, boolean withSound, ButtonsAction ba) {
        InfoSimpleMessage ism = new InfoSimpleMessage();
        ism.FillMessage(headerInfoString, topMessageString, bottomMessageString, countryICAO,
                VHFCode, duration, priority, infoType, withSound, ba);
        AddToQueueThread(ism);
        return ism.mHeader.GetID();
    }

    /**
     * Add object to queue and handle (Run in thread)
     * @param ii Object to add
     */
    private static void AddToQueueThread(final InfoInterface ii) {
        // Each add runs on its own thread, so two adds made close together may reach the queue in
        // either order.
        new Thread() {
            @Override
            public void run() {
                synchronized (mQueue) {
                    MsgHeader mh = GetHeader(ii);
                    // Object types that GetHeader does not know are dropped without any message.
                    if (mh == null)
                        return;
                    switch (mh.mPriority) {
                        /**
                         * Priority REPLACE CURRENT
                         */
                        case 11:
                            // The new message goes to the front and Handle(true) pops it even
                            // while a dialog is open. CreateInfoDlg then closes the current dialog
                            // and may push the old object back in front.
                            mQueue.add(0, ii);
                            Handle(true);
                            break;

                        /**
                         * Priority ERASE AND UP
                         */
                        case 12:
                            // Removes only messages with infoType 0 before jumping ahead of the
                            // rest.
                            ClearInformationFromQueue();
                            mQueue.add(0, ii);
                            Handle(true);
                            break;

                        /**
                         * Priority Erase All
                         */
                        case 13:
                            mQueue.clear();
                            mQueue.add(0, ii);
                            Handle(true);
                            break;

                        /**
                         * All other priorities
                         */
                        default:
                            // A message that fails TestPriority is not queued, although its ID has
                            // already been returned to the caller.
                            if (mh.TestPriority()) {
                                int newOrder = GetNewMessageOrder(mh.mPriority);
                                mQueue.add(newOrder, ii);
                                // Only an add to an empty queue with no dialog starts display.
                                // Otherwise the next message is popped from the dismiss path.
                                if ((mQueue.size() == 1) && (!mIsDialogOpened))
                                    Handle(false);
                            }
                    } // switch
                } // synchronized
            } // run
        }.start();
    }

    /**
     * Erase informations from queue
     */
    private static void ClearInformationFromQueue() {
        // Walks backwards so that remove(i) does not shift entries that have not been checked yet.
        for (int i = mQueue.size() - 1; i >= 0; i--) {
            MsgHeader mh = GetHeader(mQueue.get(i));
            if (mh.mInfoType == 0)
                mQueue.remove(i);
        }
    }

    /**
     * Clear all data (Run in thread)
     */
    public static void ClearThread() {
        new Thread() {
            @Override
            public void run() {
                synchronized (mQueue) {
                    mQueue.clear();
                }
            }
        }.start();
    }

    /**
     * Close info dialog
     */
    private static long CloseInfoDlg() {
        // Returns the elapsed display time from DestroyDlg, or -1 when no dialog was showing or
        // destroying it failed.
        if (IsReallyDialogOpened()) {
                try {
                    long elapsedTime = mDlg.DestroyDlg();
                    mDlg = null;
                    return elapsedTime;
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return -1;
    }

    /**
     * Create and show dialog (RUN IN UI Thread)
     * hideUI - Shows if need set dialog as full screen
     */
    public static void CreateInfoDlg(final boolean hideUI) {
        try {
            /**
             * Destroy dialog, if it is created
             */
            if (IsReallyDialogOpened()) {
                // A forced replace arrives here while the old dialog is still showing.
                long elepsedTime = CloseInfoDlg();
                /**
                 * There is object: push into queue
                 */
                if (elepsedTime > 0) {
                    if (mLastUsedObject != null) {
                        MsgHeader mh = GetHeader(mLastUsedObject);
                        if (mh != null)
                            if (mh.mDuration - elepsedTime > MIN_TIME_FOR_RECREATE) {
                                if (mh.mInfoType != 0) {
                                    synchronized (mQueue) {
                                        mh.mDuration -= elepsedTime;
                                        mQueue.add(0, mLastUsedObject);
                                    }
                                }
                            }
                    }
                }
            }

            /**
             * Create object in dialog
             */
            mLastUsedObject = mObjectForCreate;
            // The dismiss listener always ends by clearing the open flag and the current object,
            // then pulls the next queued message on a worker thread.
            mDlg = new InfoDlg(mOwnerContext, mLastUsedObject, mOwnerHeight, new InfoDlg.onDlgDismissListener() {
                @Override
				public void dismissDlg(int buttonID) {
                    switch (buttonID) {
                        /**
                         * Pass the dismiss to the navigate listener
                         */
                        case 1:
                        case 4:
                        case 6:
                            if (mLastUsedObject != null) {
                                MsgHeader mh = GetHeader(mLastUsedObject);
                                if (mh.mNavigateListener != null)
                                    mh.mNavigateListener.longTapDismissDlg(mOwnerContext, buttonID);
                            }
                            break;
                        /**
                         * Button MEMO
                         */
                        case 2:
                            String vhfCodeString = GetVHFCode(mLastUsedObject);
                            // A code of length 0 or 1 does not trigger the MEMO action.
                            if (vhfCodeString.length() > 1) {
                                /**
                                 * Simulate that MEMO button was pressed
                                 */
                                MyPrefs.SendMessage(43, 0, mOwnerHandler, vhfCodeString);
                            }
                            break;
                        /**
                         * Button SYMBOL PANEL
                         */
                        case 3:
                            /**
                             * Simulate that SYMBOL PANEL button was pressed
                             */
                            int itemID = GetItemID(mLastUsedObject);
                            String path = GetPath(mLastUsedObject);
                            MyPrefs.SendMessage(44, itemID, mOwnerHandler, path);
                            break;
                        /**
                         * Button PDF documents
                         */
                        case 5:
                            String countryICAO = getCountryICAO(mLastUsedObject);
                            // getCountryICAO returns "country;ICAO". A length over 4 treats the
                            // result as having real content, since the separator alone has length
                            // 1.
                            if (countryICAO.length() > 4) {
                                /**
                                 * Simulate that PDF button was pressed
                                 */
                                MyPrefs.SendMessage(24, 0, mOwnerHandler, countryICAO);
                            } else {
                                /**
                                 * PDF not available: show message
                                 */
                                MyPrefs.SendMessage(47,
                                        R.string.InfoEngine_PDFNotAvailable, mOwnerHandler, "");
                            }
                            break;
                        /**
                         * Simple message buttons
                         */
                        case 7:
                        case 8:
                            buttonAction(buttonID);
                            break;
                        /**
                         * Button AIRSPACE TAG
                         */
                        case 9:
                            /**
                             * Simulate that airspace tag button was pressed
                             */
                            onAirspaceTagPressed();
                            break;
                        /**
                         * Button ANNA METARS
                         */
                        case 10:
                            String countryICAO2 = getCountryICAO(mLastUsedObject);
                            if (countryICAO2.length() > 4) {
                                /**
                                 * Simulate that ANNA METARS button was pressed
                                 */
                                MyPrefs.SendMessage(99, 0, mOwnerHandler, countryICAO2);
                            }
                            break;
                        /**
                         * Button navigate
                         */
                        case 11:
                            String navItemString = getNavItem(mLastUsedObject);
                            /**
                             * Simulate that big button was pressed (navigate)
                             */
                            MyPrefs.SendMessage(100, 0, mOwnerHandler, navItemString);
                            break;

                    }
                    mIsDialogOpened = false;
                    mLastUsedObject = null;
                    HandleThread(false, false);
                } // dismiss dialog
            }, hideUI);

            // Skips show() while the activity is finishing. mDlg is still assigned in that case,
            // but isShowing stays false.
            if (!mOwnerActivity.isFinishing())
                mDlg.show();

        } catch (Exception e) {
            // On failure the dialog reference is dropped and the queue moves on to the next
            // message.
            mDlg = null;
            e.printStackTrace();
            mIsDialogOpened = false;
            mLastUsedObject = null;
            HandleThread(false, false);
        }
    }

    /**
     * Get ID status
     * @param id - ID of message
     * @return Shows if message was in queue, is visible or not found
     */
    public static int GetIDStatus(int id) {
        // Reads the queue without locking mQueue, so a concurrent add or remove can throw. That
        // case is reported as ERROR.
        try {
			/**
             * Find id between objects
			 */
            if ((mLastUsedObject != null) && IsReallyDialogOpened()) {
                MsgHeader mh = GetHeader(mLastUsedObject);
                if (mh.GetID() == id)
                    return VISIBLE;
            }

            int size = mQueue.size();
            for (int i = 0; i < size; i++) {
                MsgHeader mh = GetHeader(mQueue.get(i));
                if (mh.GetID() == id)
                    return IN_QUEUE;
            }
            return NOT_FOUND;
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR;
        }
    }

    /**
     * Return database ItemID (Database object or -1)
     */
    public static int GetItemID(InfoInterface ii) {
        // Tests mLastUsedObject rather than the argument. A null argument still ends up at -1
        // through instanceof.
        if (mLastUsedObject == null)
            return -1;

        try {
            if (ii instanceof InfoDatabaseObject)
                return ((InfoDatabaseObject) ii).mVI.ItemID;
            else
                return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
	
	/**
     * Get NEW message order
     * @param priority - Message priority
     * @return NEW order for message
     */
    private static int GetNewMessageOrder(int priority) {
        int size = mQueue.size();
        // Scans for the first entry with a strictly lower priority, so equal priorities keep FIFO
        // order. Example: priorities [5,3,3] with a new 3 gives index 3 (the end); a new 4 gives
        // index 1.
        for (int i = 0; i < size; i++) {
            MsgHeader mh = GetHeader(mQueue.get(i));
            // An entry without a header sends the new message to the front.
            if (mh == null)
                return 0;
            /**
             * Priority is lower: Insert to exact position
             */
            if (mh.mPriority < priority)
                return i;
        }
        return size;
    }

    /**
     * Return database path (Database object or empty string)
     */
    public static String GetPath(InfoInterface ii) {
        if (mLastUsedObject == null)
            return "";

        try {
            if (ii instanceof InfoDatabaseObject)
                return ((InfoDatabaseObject) ii).mVI.Path;
            else
                return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Get MsgHeader from object
     * @param ii Inserted object
     * @return MsgHeader or null
     */
    public static MsgHeader GetHeader(InfoInterface ii) {
        try {
            if (ii instanceof InfoDatabaseObject)
                return ((InfoDatabaseObject) ii).mHeader;
            if (ii instanceof InfoAirspace)
                return ((InfoAirspace) ii).mHeader;
            if (ii instanceof InfoSimpleMessage)
                return ((InfoSimpleMessage) ii).mHeader;
            if (ii instanceof InfoRadar)
                return ((InfoRadar) ii).mHeader;
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Return database ICAO code (Database object or empty string)
     * @param ii Inserted object
     */
    private static String GetVHFCode(InfoInterface ii) {
        if (mLastUsedObject == null)
            return "";

        try {
            if (ii instanceof InfoDatabaseObject)
                return ((InfoDatabaseObject) ii).mVI.ICAOCode;
            else if (ii instanceof InfoAirspace) {
                AirspaceWarningItem awi = ((InfoAirspace) ii).mAirspace;
                // For airspace types 2, 3 and 5 with no VHF code, the airspace code is used
                // instead.
                if ((awi.mType == 2) ||
                        (awi.mType == 3) ||
                        (awi.mType == 5))
                    if (awi.mVHFCode.isEmpty())
                        return awi.mCode;
                return awi.mVHFCode;
            } else if (ii instanceof InfoSimpleMessage) {
                return ((InfoSimpleMessage) ii).mICAOCode;
            } else
                return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Handle queue main function (Not run in thread !!)
     * @param forceHandle Force next object in queue (only priority REPLACE)
     */
    private static void Handle(boolean forceHandle) {
        // Caller must hold the mQueue lock; every caller in this class does.
        if (mQueue.size() <= 0)
            return;
        // forceHandle pops and sends message 40 even while a dialog is open.
        if (mIsDialogOpened && (!forceHandle))
            return;

        /**
         * Pop object
         */
        mObjectForCreate = mQueue.get(0);
        mQueue.remove(0);

        /**
         * Send message to create dialog
         */
        mIsDialogOpened = true;
        // The dialog must be built on the UI thread, so creation is handed to mHandler, which
        // calls CreateInfoDlg. Before onCreate sets mHandler, this sends to a null handler.
        MyPrefs.SendMessage(40, 0, mHandler, "");
    }

    /**
     * Handle queue main function (Run in thread !!)
     * @param forceHandle Force next object in queue (only priority REPLACE)
     * @param useLastObject True: add last object to queue (remove if dialog force close)
     */
    private static void HandleThread(final boolean forceHandle, final boolean useLastObject) {
        new Thread() {
            @Override
            public void run() {
                synchronized (mQueue) {
                    /**
                     * Return last object to queue
                     */
                    if (useLastObject) {
                        // Used after the main window is recreated. The time already shown, saved
                        // by onDestroyMainWindow, is subtracted first.
                        if (mLastUsedObject != null) {
                            MsgHeader mh = GetHeader(mLastUsedObject);
                            mh.mDuration -= mLastObjectElepsedTime;
                            // A message with too little time left is not put back; the rest of
                            // the queue is still handled.
                            if (mh.mDuration >= MIN_TIME_FOR_RECREATE)
                                mQueue.add(0, mLastUsedObject);
                        }
                    }
                    /**
                     * Handle queue
                     */
                    Handle(forceHandle);
                }
            }
        }.start();
    }

    /**
     * Test if DLG is opened or used
     * @return Is dialog opened and really displayed
     */
    private static boolean IsReallyDialogOpened() {
        boolean isOpened;
        // Copies the field to a local so that a concurrent set to null between the check and
        // isShowing() cannot cause a null dereference.
        InfoDlg dlg = mDlg;
        if (dlg == null)
            return false;
        isOpened = dlg.isShowing();
        if (!isOpened)
            return false;
        return true;
    }

    /**
     * Test if message is visible
     * @param id - ID of message
     * @return Return TRUE, if message with this ID is visible
     */
    public static boolean IsThisVisible(int id) {
        if ((mLastUsedObject != null) && IsReallyDialogOpened()) {
            try {
                MsgHeader mh = GetHeader(mLastUsedObject);
                if (mh.GetID() == id)
                    return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Remove message
     * @param id ID of message
     */
    public static void RemoveMessage(int id) {
        if (mLastUsedObject != null) {
            if (IsReallyDialogOpened())
                try {
                    MsgHeader mh = GetHeader(mLastUsedObject);
                    // A visible message is closed through the dialog. Its dismiss listener then
                    // advances the queue, so it is not searched for in the queue.
                    if ((mh.GetID() == id) && (mDlg != null)) {
                        mDlg.DismissDlgUsingHandler();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        RemoveMessageThread(id);
    }

    /**
     * Remove message from queue (Run in thread)
     * @param id ID of message
     */
    public static void RemoveMessageThread(final int id) {
        new Thread() {
            @Override
            public void run() {
                synchronized (mQueue) {
                    int size = mQueue.size();
                    for (int i = 0; i < size; i++) {
                        MsgHeader mh = GetHeader(mQueue.get(i));
                        if (mh.GetID() == id) {
                            // Only the first entry with this ID is removed; returning right away
                            // also keeps the cached size valid.
                            mQueue.remove(i);
                            return;
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Remove tap message
     */
    public static void RemoveTapMessage() {
        if ((mLastUsedObject != null) && IsReallyDialogOpened()) {
            try {
                MsgHeader mh = GetHeader(mLastUsedObject);
                // Only a visible message with infoType 0 is closed; queued messages are left
                // untouched.
                if ((mh.mInfoType == 0) && (mDlg != null)) {
                    mDlg.DismissDlgUsingHandler();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toast display
     * @param context The application context
     * @param messageStringID Id of string resources
     * @param duration Duration of messages
     */
    public static void Toast(Context context, int messageStringID, int duration) {
        if (context == null)
            return;
        Toast(context, context.getString(messageStringID), duration);
    }

    /**
     * Fi Toast display
     * @param context The application context
     * @param messageString The string message
     * @param duration Duration of messages
     */
    public static void Toast(Context context, String messageString, int duration) {
        if (context == null)
            return;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toast_layout = inflater.inflate(R.layout.fiftoast, null);

        TextView text = (TextView) toast_layout.findViewById(R.id.message);
        text.setText(messageString);

        Toast toast = new Toast(context);
        // The vertical offset is 1/15 of the main window height, for example 80 px for a 1200 px
        // window. Before onCreate or setHeight the height is 0, so the offset is 0.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, mOwnerHeight / 15);
        toast.setDuration(duration);
        toast.setView(toast_layout);
        toast.show();
    }

    // ==========================================================================
    // === PRIVATE SECTION
    // ==========================================================================

    /**
     * SIMPLE MESSAGE: Button pressed action
     * @param buttonID Button left or right
     */
    private static void buttonAction(int buttonID) {
        if (mLastUsedObject == null)
            return;
        if (!(mLastUsedObject instanceof InfoSimpleMessage))
            return;

        // IDs 7 and 8 map to the left and right buttons; a zero action ID sends nothing.
        int messageID = 0;
        InfoSimpleMessage ism = (InfoSimpleMessage) mLastUsedObject;
        if (ism == null)
            return;
        if (ism.mButtonsAction == null)
            return;

        switch (buttonID) {
            case 7:
                messageID = ism.mButtonsAction.mLeftButtonID;
                break;
            case 8:
                messageID = ism.mButtonsAction.mRightButtonID;
                break;
        }

        /**
         * Simulate that button was pressed (Send action)
         */
        if (messageID != 0)
            MyPrefs.SendMessage(messageID, 0, mOwnerHandler, "");
    }

    /**
     * Get Country ICAO code, from database
     * @param ii Input object
     * @return Country code or empty string
     */
    public static String getCountryICAO(InfoInterface ii) {
        if (mLastUsedObject == null)
            return "";

        try {
            if (ii instanceof InfoDatabaseObject)
                return ((InfoDatabaseObject) ii).mVI.countryCode + ";" + ((InfoDatabaseObject) ii).mVI.ICAOCode;
            else
                return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Get NavItem
     * @param ii Inserted object
     * @return Airport/NavItem or empty string
     */
    public static String getNavItem(InfoInterface ii) {
        if (mLastUsedObject == null)
            return "";

        try {
            if (ii instanceof InfoDatabaseObject) {
                return ((InfoDatabaseObject)ii).mVI.FormatStringToFile();
            } else
                return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Airspace tag pressed
     */
    private static void onAirspaceTagPressed() {
        if ((mLastUsedObject != null) && (mLastUsedObject instanceof InfoAirspace)) {
            int currentTag = ((InfoAirspace)mLastUsedObject).mAirspace.mTag;
            // The message is sent only if the new tag was stored.
            int newTag = AirspaceList.switchAirspaceTag(currentTag);
            if (AirspaceList.setAirspaceTag(((InfoAirspace)mLastUsedObject).mAirspace.mID, newTag))
            MyPrefs.SendMessage(98,
                    (int) ((InfoAirspace)mLastUsedObject).mAirspace.mID, mOwnerHandler, "" + newTag);
        }
    }

    /**
     * On create main window
     * @param height - Height of main window
     * @param handler - Handler for dialog buttons and action
     * @param hideUI - Dialog will have hide status bar
     */
    public static void onCreate(final int height, Handler handler, final boolean hideUI) {
        // Must run before any message is queued, because Handle posts to mHandler.
        mOwnerHeight = height;
        mOwnerHandler = handler;

        /**
         * Create info dialog in main UI thread
         */
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                msg.getData().getString("message");
                if (msg.what == 40)
                    CreateInfoDlg(hideUI);
            }
        };
    }

    /**
     * On destroy MainWindow
     */
    public static void onDestroyMainWindow() {
        /**
         * Close dialog
         */
        InfoDlg dlg = mDlg;
        if (dlg != null) {
            // Keeps the elapsed time so onReCreateMainWindow can reduce the message's remaining
            // duration. mLastUsedObject is kept on purpose.
            mLastObjectElepsedTime = dlg.DestroyDlg();
            mIsDialogOpened = false;
        }
    }

    /**
     * Recreate main window: return last object to queue without sound
     */
    public static void onReCreateMainWindow() {
        if(mLastUsedObject != null) {
            MsgHeader mh = GetHeader(mLastUsedObject);
            // The returned message is shown again without sound.
            mh.mSound = false;
            HandleThread(false, true);
        }
    }

    /**
     * Set output height for toast
     */
    public static void setHeight(int height) {
        mOwnerHeight = height;
    }

    /**
     * Return queue desc as string
     */
    @Override
    public String toString() {
        try {
            // Iterates without the mQueue lock; a concurrent change ends in the "Error" result.
            String s = "Count=" + mQueue.size() + ", ";
            for (InfoInterface ii: mQueue) {
                MsgHeader mh = GetHeader(ii);
                s+= mh.GetID() + " " + mh.mPriority + ", ";
            }
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            return "Error";
        }
    }
}
