package gps.ils.vor.glasscockpit.dialogs;

import android.content.Context;

import gps.ils.vor.glasscockpit.tools.DialogInfo;

/**
 * Short messages of the main activity: toasts and timed info messages, shown through InfoDialogManager.
 */
public final class MessageHelper
{
    /**
     * Only static helpers; never instantiated.
     */
    private MessageHelper()
    {
    }

    /** Shows the text as the app's toast; length is InfoDialogManager.LENGTH_SHORT or LENGTH_LONG. */
    public static void showMessage(int length, Context context, String message)
    {
        InfoDialogManager.showToast(length, context, message);
    }

    /** Shows the string resource as the app's toast. */
    public static void showMessageRes(Context context, int id, int length)
    {
        InfoDialogManager.showToastResource(context, id, length);
    }

    /** Queues an info message for the given time in ms; returns its id in the queue. */
    public static int showTimedMessage(String header, String topText, String bottomText, long duration, int priority, int type, boolean sound, DialogInfo buttonsAction)
    {
        // All arguments reach InfoDialogManager unchanged, including the priority, sound and
        // button action.
        return InfoDialogManager.addMessage(header, topText, bottomText, duration, priority, type, sound, buttonsAction);
    }
}
