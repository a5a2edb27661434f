/*
 * Read-only dialog that shows a LogbookSummary handed to it by the caller. onCreate fills the
 * fixed totals, then shows the pilot filter's name, then fills the per-role PIC, co-pilot,
 * instructor and dual fields for the TOTAL slot. Clicking a radio button re-fills only those
 * per-role fields from the POWER, GLIDER or TOTAL slot. show() can hide the system UI around the
 * actual show when the dialog was built with hideUI.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

public class LogbookSummaryDlg extends Dialog implements View.OnClickListener
{
 /**
  * A null summary makes onCreate dismiss the dialog before any field is touched.
  */
 private LogbookSummary mLBSummary;
 /**
  * onCreate calls mSurname.length(), so the pilot and its surname must be non-null.
  */
 private PilotItem mPilotFilter;
 private boolean mHideUI = false;
 
// ==============================================================================================================
 
 // Constructor
 
 public LogbookSummaryDlg(Context Context, LogbookSummary LBSummary, PilotItem Pilot, boolean hideUI)
 {
  super(Context);
  mLBSummary = LBSummary;
  mPilotFilter = Pilot;
  mHideUI = hideUI;
 }

// ==============================================================================================================

 public void onCreate(Bundle savedInstanceState)
 {
  super.onCreate(savedInstanceState);
  requestWindowFeature(Window.FEATURE_NO_TITLE);
  setContentView(R.layout.logbooksummary);

  // Dismissing here leaves the layout empty, and any exception from dismiss() is swallowed so
  // creation still returns normally.
  if (mLBSummary == null)
  {
    try{dismiss();} catch (Exception e) {} 
    return;
  }

  // Durations go through MyPrefs.FormatHourAndMinute, and landings go through FormatLandings.
  TextView temp = (TextView)findViewById(R.id.durationTotal); temp.setText(MyPrefs.FormatHourAndMinute(mLBSummary.mDurationTotal));
  temp = (TextView)findViewById(R.id.durationNight); temp.setText(MyPrefs.FormatHourAndMinute(mLBSummary.mDurationNight));
  temp = (TextView)findViewById(R.id.durationIFR); temp.setText(MyPrefs.FormatHourAndMinute(mLBSummary.mDurationIFR));
  temp = (TextView)findViewById(R.id.durationGlider); temp.setText(MyPrefs.FormatHourAndMinute(mLBSummary.mDurationGlider));

  temp = (TextView)findViewById(R.id.landingsTotal); temp.setText(FormatLandings(mLBSummary.mLandingsTotal));
  temp = (TextView)findViewById(R.id.landingsNight); temp.setText(FormatLandings(mLBSummary.mLandingsNight));
  temp = (TextView)findViewById(R.id.landingsGlider); temp.setText(FormatLandings(mLBSummary.mLandingsGlider));

  temp = (TextView)findViewById(R.id.durationSE); temp.setText(MyPrefs.FormatHourAndMinute(mLBSummary.mDurationSE));
  temp = (TextView)findViewById(R.id.durationME); temp.setText(MyPrefs.FormatHourAndMinute(mLBSummary.mDurationME));

  temp = (TextView)findViewById(R.id.landingsSE); temp.setText(FormatLandings(mLBSummary.mLandingsSE));
  temp = (TextView)findViewById(R.id.landingsME); temp.setText(FormatLandings(mLBSummary.mLandingsME));
 
  temp = (TextView)findViewById(R.id.durationMultiCrew); temp.setText(MyPrefs.FormatHourAndMinute(mLBSummary.mDurationMultiCrew));
  temp = (TextView)findViewById(R.id.landingsMultiCrew); temp.setText(FormatLandings(mLBSummary.mLandingsMultiCrew));

  temp = (TextView)findViewById(R.id.selectedPilot);
  // With an empty surname the name text is not replaced and is only tinted light red,
  // rgb(255,100,100); otherwise it shows name and surname in white.
  if (mPilotFilter.mSurname.length() == 0)
  {
   temp.setTextColor(Color.rgb(255,100,100));
  }
  else
  {
   temp.setTextColor(Color.WHITE);
   temp.setText(mPilotFilter.mName + " " + mPilotFilter.mSurname);
  }
  
  // Power and glider details
  
  FillFilteredDurationAndLandings(LogbookSummary.TOTAL);
  ((RadioButton)findViewById(R.id.totalRB)).setChecked(true);
  ((RadioButton)findViewById(R.id.totalRB)).setOnClickListener(this);
  ((RadioButton)findViewById(R.id.powerRB)).setOnClickListener(this);
  ((RadioButton)findViewById(R.id.gliderRB)).setOnClickListener(this);

  // Buttons

  ((Button)findViewById(R.id.cancelHeaderButton)).setOnClickListener(this);
 }

// ==============================================================================================================

 @Override
 public void show()
 {
  if (mHideUI)
  {
   // The window is made not focusable before super.show(), so it does not take focus while
   // hideAndroidUI hides the system UI on its decor view.
   getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

   super.show();  // Actual show()
    
   // Clearing the flag afterwards lets the dialog take touches and keys again; without it the
   // dialog would stay unfocusable.
   FIFActivity.hideAndroidUI(getWindow().getDecorView());

   // Make the dialog focusable again.
   
   getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
  }
  else
   super.show();  
 }

// ==============================================================================================================

 public void onClick(View V)
 {
  // The radio buttons pass their slot index straight to FillFilteredDurationAndLandings, and the
  // other nine summary fields are left as onCreate set them.
  switch (V.getId())
  {
   // An exception from dismiss() is ignored.
   case R.id.cancelHeaderButton:try{dismiss();} catch (Exception e) {}; break;

   case R.id.totalRB:FillFilteredDurationAndLandings(LogbookSummary.TOTAL); break;
   case R.id.powerRB:FillFilteredDurationAndLandings(LogbookSummary.POWER); break;
   case R.id.gliderRB:FillFilteredDurationAndLandings(LogbookSummary.GLIDER); break;
  }
 }
 
// ==============================================================================================================

 private void FillFilteredDurationAndLandings(int Type)
 {
  // Type indexes all eight arrays directly, so it must be 0, 1 or 2; for example powerRB passes 1
  // and shows mDurationPIC[1] and mLandingsPIC[1].
  TextView temp = (TextView)findViewById(R.id.durationPIC); temp.setText(MyPrefs.FormatHourAndMinute(mLBSummary.mDurationPIC[Type]));
  temp = (TextView)findViewById(R.id.durationCoPilot); temp.setText(MyPrefs.FormatHourAndMinute(mLBSummary.mDurationCoPilot[Type]));
  temp = (TextView)findViewById(R.id.durationInstructor); temp.setText(MyPrefs.FormatHourAndMinute(mLBSummary.mDurationInstructor[Type]));
  temp = (TextView)findViewById(R.id.durationDual); temp.setText(MyPrefs.FormatHourAndMinute(mLBSummary.mDurationDual[Type]));

  temp = (TextView)findViewById(R.id.landingsPIC); temp.setText(FormatLandings(mLBSummary.mLandingsPIC[Type]));
  temp = (TextView)findViewById(R.id.landingsCoPilot); temp.setText(FormatLandings(mLBSummary.mLandingsCoPilot[Type]));
  temp = (TextView)findViewById(R.id.landingsInstructor); temp.setText(FormatLandings(mLBSummary.mLandingsInstructor[Type]));
  temp = (TextView)findViewById(R.id.landingsDual); temp.setText(FormatLandings(mLBSummary.mLandingsDual[Type]));
 }

// ==============================================================================================================

 private String FormatLandings(long Landings)
 {
  // Int counts widen to long here; a negative count such as -1 prints "?", while 12 prints "12".
  return (Landings < 0) ? "?" : String.format("%d",Landings);
 }

// ==============================================================================================================
}
