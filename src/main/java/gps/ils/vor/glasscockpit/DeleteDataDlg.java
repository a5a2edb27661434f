/*
 * Lets the user pick categories of stored data to delete and hands the choice back to the caller
 * through OnDeleteListener. onCreate wires the two buttons and the "delete all" box to onClick,
 * which routes to onOKPressed, FinishDlg or onDeleteAllPressed. onOKPressed packs the checkbox
 * states into a WhatToDelete and asks for confirmation in a MessageDlg. Only the confirmation's OK
 * calls the listener and closes this dialog. When mHideUI is set, show also hides the system UI on
 * the dialog window.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class DeleteDataDlg extends Dialog implements
                                         android.view.View.OnClickListener
{
/**
 * Callback that receives the selected categories; it runs only after the user confirms in the
 * second dialog.
 */
public interface OnDeleteListener
{
  void delete(WhatToDelete pWTD);
}

  private OnDeleteListener mListener;
  private boolean mHideUI = false;

  public DeleteDataDlg(Context context, OnDeleteListener listener, boolean pHideUI)
  {
    super(context);
    mListener = listener;
    mHideUI = pHideUI;
  }


  @Override
  public void
  onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.delete_data_dlg);

    ((ImageButton)findViewById(R.id.cancelButton)).setOnClickListener(this);
    ((ImageButton)findViewById(R.id.okButton)).setOnClickListener(this);
    ((CheckBox)findViewById(R.id.deleteAll)).setOnClickListener(this);
  }


  @Override
  public void show()
  {
    // The window is added non-focusable so it cannot take focus before FIFActivity.hideAndroidUI
    // has been applied to its decor view; the flag is cleared afterwards so the buttons still take
    // input.
    if(mHideUI) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                           WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

      super.show();

      FIFActivity.hideAndroidUI(this.getWindow().getDecorView());

      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    else
      super.show();
  }


  @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.okButton:
              onOKPressed();
              break;
            case R.id.cancelButton:
              FinishDlg();
              break;
            case R.id.deleteAll:
              onDeleteAllPressed();
              break;
        }
    }

  private void onOKPressed()
  {
    // Declared final so the confirmation's OK listener can capture it. Disabled boxes keep their
    // checked state, so with "all" set the other flags may still be true.
    final WhatToDelete wtd = new WhatToDelete();

    wtd.navBase = ((CheckBox)findViewById(R.id.deleteDatabase)).isChecked();
    wtd.logbook = ((CheckBox)findViewById(R.id.deleteLogbook)).isChecked();
    wtd.elev = ((CheckBox)findViewById(R.id.deleteElev)).isChecked();
    wtd.topo = ((CheckBox)findViewById(R.id.deleteMap)).isChecked();
    wtd.pdf = ((CheckBox)findViewById(R.id.deletePDF)).isChecked();
    wtd.all = ((CheckBox)findViewById(R.id.deleteAll)).isChecked();

       // With nothing checked, show a hint and keep the dialog open without asking for
       // confirmation.
       if(wtd.navBase == false && wtd.logbook == false && wtd.elev == false &&
          wtd.topo == false && wtd.pdf == false && wtd.all == false)
       {
         InfoEngine.Toast(getContext(), R.string.DeleteDataDlg_NothingChecked, Toast.LENGTH_LONG);
         return;
       }

       final MessageDlg dlg = new MessageDlg(getContext(), new MessageDlg.CancelListener() {
                                                             // Cancelling the confirmation does nothing, leaving
                                                             // this dialog open with its selection intact.
                                                             public void cancelPressed(){
                                                             }
                                                           },
                                              new MessageDlg.OKListener() {
                                                             @Override
                                                             public void okPressed(String s) {
                                                               // The listener gets the flags as they were read when
                                                               // OK was pressed here; checkbox changes made while
                                                               // the confirmation is up are not seen.
                                                               mListener.delete(wtd);
                                                               FinishDlg();
                                                             }
                                                           },
                                             mHideUI);

       dlg.setTitle(R.string.dialogs_AreYouSure);
       dlg.setMessage(R.string.DeleteDataDlg_DoYouReally);
       dlg.show();
  }


  private void
  FinishDlg()
  {
    // Any exception from dismiss is swallowed so closing never throws back into the click handler.
    try {
        dismiss();
    }
    catch(Exception e) {
    }
  }


  private void onDeleteAllPressed()
  {
    // Checking "delete all" disables the five single-category boxes and their explanation texts;
    // unchecking it enables them again.
    boolean enable = true;

    if(((CheckBox)findViewById(R.id.deleteAll)).isChecked())
      enable = false;

    ((CheckBox)findViewById(R.id.deleteDatabase)).setEnabled(enable);
    ((CheckBox)findViewById(R.id.deleteLogbook)).setEnabled(enable);
    ((CheckBox)findViewById(R.id.deleteElev)).setEnabled(enable);
    ((CheckBox)findViewById(R.id.deleteMap)).setEnabled(enable);
    ((CheckBox)findViewById(R.id.deletePDF)).setEnabled(enable);

    ((TextView)findViewById(R.id.deleteDatabaseExplanation)).setEnabled(enable);
    ((TextView)findViewById(R.id.deleteLogbookExplanation)).setEnabled(enable);
    ((TextView)findViewById(R.id.deleteElevExplanation)).setEnabled(enable);
    ((TextView)findViewById(R.id.deleteMapExplanation)).setEnabled(enable);
    ((TextView)findViewById(R.id.deletePDFExplanation)).setEnabled(enable);
  }

  /**
   * Flag set passed to OnDeleteListener; every flag starts false and onOKPressed sets each one
   * from its checkbox.
   */
  class WhatToDelete
  {
    boolean navBase = false;
    boolean logbook = false;
    boolean elev = false;
    boolean topo = false;
    boolean pdf = false;
    boolean all = false;
  }
}
