/*
 * Closes the promo-code thread's progress dialog and shows a toast with the activation message for
 * the stored code. It then dismisses the thread's owner dialog and ignores any exception from that
 * step.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.Context;

public final class ProgressErrorRunnable implements Runnable
   {

   final PromoCodeThread2
      promoCodeThread;
   final int
      code;

   public ProgressErrorRunnable( PromoCodeThread2 promoCodeThread, int code )
      {
      this.promoCodeThread = promoCodeThread;
      this.code = code;
      }

   @Override
   public void run()
      {
      PromoCodeThread2 thread = promoCodeThread;
      // The progress dialog is closed before the toast appears, so the message is not shown over a
      // spinner that is still running.
      ProgressDlg.dismissSafely(thread.progressDlg, NewFeaturesDialog.getActivity(thread.owner));
      Context context = thread.context;
      String msg = TrialDialog.getActivationMessage(context, code);

      InfoDialogManager.showToast(1, context, msg);
      try { promoCodeThread.owner.dismiss(); } catch (Exception ignored) { }
      }
   }
