/*
 * Shows a disclaimer that must be answered with agree or disagree. The constructor blocks
 * cancelling and outside touches, and onBackPressed is empty, so only the two buttons close it.
 * They go through dismissDlg, which reports the answer to OnDismissListener. With mHideUI set,
 * show also hides the system UI on the dialog window.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class DisclaimerDlg extends Dialog implements
                                    android.view.View.OnClickListener
{
  public interface OnDismissListener
  {
    void onDismiss(boolean agree);
  }

  private Handler mMainActivityHandler = null;
  private DisclaimerDlg.OnDismissListener mListener;
  private boolean mHideUI = false;

  public DisclaimerDlg(Context context, Handler mainActivityHandler,
                       DisclaimerDlg.OnDismissListener listener,
                       boolean hideUI)
  {
    super(context);
    mMainActivityHandler = mainActivityHandler;
    mListener = listener;
    mHideUI = hideUI;
    setCanceledOnTouchOutside(false);
    setCancelable(false);
  }


  @Override
  public void
  onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.disclaimer);

    ((Button)findViewById(R.id.disagreeButton)).setOnClickListener(this);
    ((Button)findViewById(R.id.agreeButton)).setOnClickListener(this);
  }


  @Override
  public void show()
  {
    if(mHideUI) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

      super.show();

      FIFActivity.hideAndroidUI(this.getWindow().getDecorView());

      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    else
      super.show();
  }


  /**
   * Left empty so Back cannot close the dialog without an answer.
   */
  @Override
  public void onBackPressed()
  {
  }


  @Override
  public void
  onClick(View v)
  {
    switch(v.getId()) {
      case R.id.disagreeButton:
        dismissDlg(false);
        break;
      case R.id.agreeButton:
        dismissDlg(true);
        break;
    }
  }


  private void dismissDlg(boolean agree)
  {
    // If dismiss throws, the flag change, the message and the listener call are all skipped.
    try {
        dismiss();
        // Agreeing clears FIFActivity.mEnableShowDisclaimerDlg; disagreeing instead sends message
        // code 14 through the main activity's handler. The listener hears the answer in both
        // cases.
        if(agree)
          FIFActivity.mEnableShowDisclaimerDlg = false;
        else MyPrefs.SendMessage(14, 0, mMainActivityHandler, "");
        mListener.onDismiss(agree);
    }
    catch(Exception e) {
    }
  }
}
