/*
 * Builds a control panel that edits a WindGridSettings object. The object covers the forecast time
 * mode (0 off, 1 now, 2 a chosen valid time), the altitude level, precipitation display and the
 * auto-in-flight thresholds. Handlers write straight into that shared settings object.
 * updateControls then redraws the widgets, and notifyListener hands the same object to the
 * GlReadyListener, while scheduleLiveApply defers that handoff so rapid changes are coalesced.
 * bind must run before the panel does useful work: it installs the settings and listener, loads
 * forecast times, and starts WindRepository polling when none exist. stopRefresh and
 * onDetachedFromWindow cancel the posted runnables. Static helpers taking the view give the
 * listener classes access to private state.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.opengl.AutoZoomController;
import gps.ils.vor.glasscockpit.opengl.WindGridSettings;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.views.KeyClickListener;
import gps.ils.vor.glasscockpit.views.ValuePickerListener;
import gps.ils.vor.glasscockpit.views.RouteTimeListener;

import java.util.ArrayList;

/**
 * Control panel for the wind forecast layer: forecast time, altitude,
 * precipitation and auto-in-flight settings.
 */
public class WindForecastView extends LinearLayout {
    /** Seek positions: 0 = now, 1 .. N = forecast hours. */
    private static final int POS_NOW = 0;
    private static final int POS_TIME0 = 1;

    private static final long BUSY_POLL_MS = 250;
    /**
     * Delay used by scheduleLiveApply. Because each call reposts the runnable, only the last
     * change within 150 ms triggers the apply.
     */
    private static final long LIVE_APPLY_MS = 150;
    /**
     * Delay before the first manifest poll that bind posts when no forecast times are available
     * yet.
     */
    private static final long MANIFEST_RETRY_MS = 1000L;
    private static final int MANIFEST_RETRY_MAX = 30;
    public static final int MENU_STEP_HOURS = 3;
    /**
     * Forecast horizon in hours passed to getForecastTimes by loadTimes; 14 * 24 = 336.
     */
    public static final int TIME_HOURLY_HOURS = 14 * 24;
    /**
     * Mutated in place by every handler and passed by reference to the listener. bind replaces it
     * with the caller's object.
     */
    private WindGridSettings set;

    private GlReadyListener listener;
    /**
     * Forecast instants in epoch milliseconds. Time seek position i + 1 maps to times[i], and
     * position 0 means now.
     */
    private ArrayList<Long> times;
    /**
     * Set by scheduleLiveApply and cleared by notifyListener. flushPendingApply reads it to decide
     * whether a deferred apply is still owed.
     */
    private boolean dirtySinceApply;
    private boolean hideUi;
    private boolean isUTC;
    /**
     * Altitude levels in meters; the altitude seek bar position is an index into this array.
     */
    private int[] altChoices;
    private ColorStateList modeButtonColors;
    /**
     * True only when bind found the repository not running. It lets stopRefresh stop just a
     * repository this view started.
     */
    private boolean startedRepository;
    private int manifestRetries;
    private boolean shownBusy;
    /**
     * Result of isAutoInFlight cached by the last updateModeText call.
     */
    private boolean shownAutoLock;

    private SwitchCompat autoSwitch;
    private SwitchCompat precipSwitch;
    private View precipLabel;

    private AppCompatButton autoDistButton;
    private AppCompatButton autoAglButton;
    private AppCompatButton altButton;
    private AppCompatButton modeButton;

    private AppCompatSeekBar timeSeekBar;
    private AppCompatSeekBar altSeekBar;
    private AvailabilityCheck radarState;

    private final Runnable refreshTimesRunnable;
    private final Runnable liveApplyRunnable;
    private final Runnable busyRunnable;

    /**
     * Feet units give 37 entries (0 to 36 × 500 ft), each rounded to meters. For example, i = 1
     * gives 152.4 → 152 and i = 36 gives 5486.4 → 5486. Other units give 56 entries from 0 to 5500
     * m.
     */
    private int[] buildAltChoices(){
      // Unit 0: 500 ft steps converted to meters; otherwise 100 m steps.
      boolean feet=UnitConverter.getAltitudeUnit()==0;
      int count=feet?36:55;
      int[] meters=new int[count+1];
      meters[0]=0;
      for(int i=1; i<=count; i++){
        meters[i]=feet?(int)Math.round(i*500*0.3048):i*100;
        }
      return meters;
    }

    /**
     * Starts with UTC display, hidden UI flag set, no listener and no times. bind supplies the
     * real settings later. Orientation comes from the XML attributes handled by super, so it is
     * already known when the columns are laid out.
     */
    public WindForecastView(Context context, AttributeSet attrs) {
      super(context,attrs);
      set=new WindGridSettings();
      isUTC=true;
      hideUi=true;
      listener=null;
      radarState=null;
      times=new ArrayList<Long>();
      startedRepository=false;
      manifestRetries=0;
      dirtySinceApply=false;
      modeButtonColors=null;
      shownBusy=false;
      shownAutoLock=false;
      altChoices=buildAltChoices();
      refreshTimesRunnable=new WindForecastPollRunnable(this);
      liveApplyRunnable=new LiveApplyTask(this,0);
      busyRunnable=new WindForecastRefreshRunnable(this);
      inflate(context,R.layout.view_wind_forecast,this);

      // Horizontal: columns side by side sharing the width; otherwise stacked.
      boolean horiz=(getOrientation()==HORIZONTAL);
      View colL=findViewById(R.id.windForecastColumnLeft);
      View colG=findViewById(R.id.windForecastColumnGap);
      View colR=findViewById(R.id.windForecastColumnRight);
      // In horizontal layout both columns get width 0 and weight 10, so they split the width
      // equally, and only the left one stretches to full height. In vertical layout each spans the
      // full width and wraps its content.
      for(View col:new View[]{colL,colR}){
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)col.getLayoutParams();
        lp.width=horiz?0:LayoutParams.MATCH_PARENT;
        lp.weight=horiz?10:0;
        lp.height=horiz&&col==colL?LayoutParams.MATCH_PARENT:LayoutParams.WRAP_CONTENT;
        col.setLayoutParams(lp);
        }
      colG.setVisibility(horiz?VISIBLE:GONE);
      // The left column filler is only shown in the horizontal layout.
      findViewById(R.id.windForecastColumnLeftFill).setVisibility(horiz?VISIBLE:GONE);

      // Strip trailing colons from labels.
      stripLabelColon((TextView)findViewById(R.id.windForecastTimeLabel));
      stripLabelColon((TextView)findViewById(R.id.windForecastAltitudeLabel));

      precipSwitch=(SwitchCompat)findViewById(R.id.windForecastShowPrecip);
      precipLabel=findViewById(R.id.windForecastShowPrecipLabel);
      autoSwitch=(SwitchCompat)findViewById(R.id.windForecastAuto);
      autoDistButton=(AppCompatButton)findViewById(R.id.windForecastAutoDistance);
      autoAglButton=(AppCompatButton)findViewById(R.id.windForecastAutoAgl);
      modeButton=(AppCompatButton)findViewById(R.id.windForecastMode);
      // Captured right after inflation, before any code changes the button, and exposed through
      // getModeButtonColors.
      modeButtonColors=modeButton.getTextColors();
      altButton=(AppCompatButton)findViewById(R.id.windForecastAltitude);
      timeSeekBar=(AppCompatSeekBar)findViewById(R.id.windForecastTimeSeekBar);
      altSeekBar=(AppCompatSeekBar)findViewById(R.id.windForecastAltitudeSeekBar);

      timeSeekBar.setOnSeekBarChangeListener(new TimeSeekListener(this));
      altSeekBar.setOnSeekBarChangeListener(new WindForecastSeekListener(this));
      // The integer tells the shared listener class which control fired; the long-click listeners
      // use their own numbering.
      autoSwitch.setOnClickListener(new ControlClickListener(this, 0));
      precipSwitch.setOnClickListener(new ControlClickListener(this, 1));
      modeButton.setOnClickListener(new ControlClickListener(this, 2));
      altButton.setOnClickListener(new ControlClickListener(this, 3));
      autoDistButton.setOnClickListener(new ControlClickListener(this, 4));
      autoAglButton.setOnClickListener(new ControlClickListener(this, 5));
      autoDistButton.setOnLongClickListener(new ControlLongClickListener(this, 2));
      autoAglButton.setOnLongClickListener(new ControlLongClickListener(this, 3));
      modeButton.setOnLongClickListener(new ControlLongClickListener(this, 0));
      altButton.setOnLongClickListener(new ControlLongClickListener(this, 1));
    }

    public static void setShownBusy(WindForecastView view,boolean shownBusy){
      view.shownBusy=shownBusy;
      }

    /** Applies a time seek bar position: 0 = now, otherwise a forecast hour. */
    public static void applyTimeProgress(WindForecastView view,int progress){
      if(progress>=1&&progress-1<view.times.size()){
        WindGridSettings set=view.set;
        set.mode=2;
        set.validTimeMillis=view.times.get(progress-1);
        }
      else view.set.mode=1;
      view.set.isEnabled=view.set.mode!=0;
      }

    public static int timeProgressOf(WindForecastView view){
      return view.getTimeProgress();
      }

    /** Marks the settings dirty and schedules a deferred apply. */
    public static void scheduleLiveApply(WindForecastView view){
      // The flag is raised before posting so that flushPendingApply can deliver the change even if
      // the runnable is cancelled first.
      view.dirtySinceApply=true;
      view.removeCallbacks(view.liveApplyRunnable);
      view.postDelayed(view.liveApplyRunnable,LIVE_APPLY_MS);
      }

    public static void stripLabelColon(TextView view){
      // "Time:" becomes "Time", and only one trailing colon is removed. Text without a colon is
      // left untouched, including any surrounding whitespace.
      String s=view.getText().toString().trim();
      if(s.endsWith(":"))
        view.setText(s.substring(0,s.length()-1).trim());
      }

    public static void onPrecipSwitchClick(WindForecastView view){
      view.set.showPrecip=view.precipSwitch.isChecked();
      view.notifyListener();
      }

    public static void showAutoAglPicker(WindForecastView view){
      // ValueKind 2 falls into the altitude formatting branch of showValuePicker.
      view.showValuePicker(WindGridSettings.getAglSteps(),new ValueKind(2),view.set.autoAglSurfaceM,new ValueSelectedCallback(view,2));
      }

    public static void showAltitudePicker(WindForecastView view){
      ContextMenuBuilder b=new ContextMenuBuilder(view.getContext());
      b.setColumns(1,1);
      b.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
      b.setRootTitleRes(R.string.OtherMenuHeaders_SelectValue);
      // Each item key is the index into altChoices. Only an exact meter match is marked, so a
      // stored altitude that is not on the list shows nothing selected.
      for(int i=0;i<view.altChoices.length;i++){
        MenuItem it=b.addItem(WindGridSettings.getAltitudeLabel(view.getContext(),view.altChoices[i]),i,-1,-1,"");
        it.selected=(view.altChoices[i]==view.set.altitudeM);
        }
      ListDialog d=new ListDialog(view.getContext(),b,-1,new ValueSelectedCallback(view,1),new ValueKind(0),view.hideUi);
      d.setChoiceMode(1);
      d.show();
      }

    public static void resetAutoNearDistance(WindForecastView view){
      AppUtils.vibrate(view.getContext(),100);
      // Long-press reset to a fixed default, followed by a haptic cue, a redraw and an immediate
      // apply.
      view.set.autoNearAirportM=5556;
      view.updateControls();
      view.notifyListener();
      }

    public static void resetAutoAgl(WindForecastView view){
      AppUtils.vibrate(view.getContext(),100);
      view.set.autoAglSurfaceM=152;
      view.updateControls();
      view.notifyListener();
      }

    public static void resetMode(WindForecastView view){
      AppUtils.vibrate(view.getContext(),100);
      WindGridSettings set=view.set;
      // Turning the layer off clears isEnabled together with the mode, because other code treats
      // the two as a pair.
      set.mode=0;
      set.isEnabled=false;
      view.updateControls();
      view.notifyListener();
      }

    public static void setAutoAglSurface(WindForecastView view,int autoAglSurfaceM){
      view.set.autoAglSurfaceM=autoAglSurfaceM;
      }

    private long getRouteTime(){
      // A result of 0 is treated as "no planned departure" by showModeDialog, updateModeText and
      // the seek-bar enabling.
      return RouteManager.getFutureDepartureTime(AppUtils.getUtcNowMillis());
    }

    private int getTimeProgress(){
      // Modes 0 and 1 have no time of their own, so both sit at position 0.
      if(set.mode==0||set.mode==1)
        return POS_NOW;
      // With an empty list, mode 2 also reports position 0.
      if(times.isEmpty()) return 0;
      long curTime=set.validTimeMillis;
      int index=0;
      long deltaMin=Long.MAX_VALUE;
      // Picks the nearest loaded time rather than an exact match. With times [1000, 2000, 3000]
      // and a valid time of 2400, the deltas are 1400, 400 and 600, so index 1 is chosen and
      // position 2 is returned. Ties keep the earlier time because the comparison is strict.
      for(int i=0;i<times.size();i++){
        long delta=Math.abs(times.get(i)-curTime);
        if(delta < deltaMin){deltaMin=delta;index=i;}}
      // Position 0 is "Now", forecast hour index i sits at position i+1.
      return 1+index;
      }

    public static void onAutoSwitchClick(WindForecastView view){
      view.set.autoInFlight=view.autoSwitch.isChecked();
      view.updateControls();
      view.notifyListener();
      }

    /**
     * Offers one of three menus in priority order: the auto lock, then a planned route time, then
     * the full forecast list. Each branch returns after showing its dialog.
     */
    public static void showModeDialog(WindForecastView view){
      // Auto in flight: offer only "Turn off" and "Auto".
      if(view.set.autoInFlight&&AutoZoomController.isInFlight()){
        ContextMenuBuilder b=new ContextMenuBuilder(view.getContext());
        b.setColumns(1,1);
        b.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        b.setRootTitleRes(R.string.OtherMenuHeaders_SelectValue);
        MenuItem offItem=b.addItem(view.getContext().getString(R.string.screen_RainfallModeOff),0,-1,-1,"");
        offItem.selected=(view.set.mode==0);
        MenuItem autoItem=b.addItem(view.getContext().getString(R.string.screen_WindTimeAuto),1,-1,-1,"");
        autoItem.selected=(view.set.mode!=0);
        ListDialog d=new ListDialog(view.getContext(),b,-1,new ValueSelectedCallback(view,3),new ValueKind(0),view.hideUi);
        d.setChoiceMode(1);
        d.show();
        return;
        }
      // Route mode: offer "Route: time" alongside Turn off.
      long routeT=view.getRouteTime();
      if(routeT!=0){
        ContextMenuBuilder b=new ContextMenuBuilder(view.getContext());
        b.setColumns(1,1);
        b.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        b.setRootTitleRes(R.string.OtherMenuHeaders_SelectValue);
        MenuItem offItem=b.addItem(view.getContext().getString(R.string.screen_RainfallModeOff),0,-1,-1,"");
        offItem.selected=(view.set.mode==0);
        MenuItem routeItem=b.addItem(view.getContext().getString(R.string.screen_WindTimeRoute,WindGridSettings.formatForecastTime(routeT,view.isUTC)),1,-1,-1,"");
        routeItem.selected=(view.set.mode==2&&view.set.validTimeMillis==routeT);
        ListDialog d=new ListDialog(view.getContext(),b,-1,new RouteTimeListener(view,routeT),new ValueKind(0),view.hideUi);
        d.setChoiceMode(1);
        d.show();
        return;
        }
      // Keys 0 (off) and 1 (now) are followed by key j + 2 for list[j]. onForecastTimeSelected
      // reverses this with index - 2.
      ArrayList<Long> list=WindGridSettings.getForecastTimes(0,view.isUTC);
      ContextMenuBuilder b=new ContextMenuBuilder(view.getContext());
      b.setColumns(1,1);
      b.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
      b.setRootTitleRes(R.string.OtherMenuHeaders_SelectValue);
      MenuItem offItem=b.addItem(view.getContext().getString(R.string.screen_RainfallModeOff),0,-1,-1,"");
      offItem.selected=(view.set.mode==0);
      MenuItem nowItem=b.addItem(view.getContext().getString(R.string.screen_WindTimeNow),1,-1,-1,"");
      nowItem.selected=(view.set.mode==1);
      for(int j=0;j<list.size();j++){
        long t=list.get(j);
        MenuItem it=b.addItem(WindGridSettings.formatForecastTime(t,view.isUTC),j+2,-1,-1,"");
        it.selected=(view.set.mode==2&&view.set.validTimeMillis==t);
        }
      ListDialog d=new ListDialog(view.getContext(),b,-1,new KeyClickListener(view,5,list),new ValueKind(0),view.hideUi);
      d.setChoiceMode(1);
      d.show();
      }

    public static void onAutoModeSelected(WindForecastView view,int index){
      // Selecting Auto keeps an existing mode 1 or 2 and only switches off to now. The chosen
      // forecast time therefore survives a round trip through this menu.
      if(index==0)
        view.set.mode=0;
      else if(view.set.mode==0)
        view.set.mode=1;
      view.set.isEnabled=view.set.mode!=0;
      view.updateControls();
      view.notifyListener();
      }

    public static void showAutoDistancePicker(WindForecastView view){
      view.showValuePicker(WindGridSettings.getDistanceSteps(),new ValueKind(1),view.set.autoNearAirportM,new ValueSelectedCallback(view,0));
      }

    public static void onForecastTimeSelected(WindForecastView view,ArrayList<Long> list,int index){
      if(index==0)
        view.set.mode=0;
      else if(index==1)
        view.set.mode=1;
      else{
        int timeIndex=index-2;
        // An index past the list leaves the previous mode unchanged instead of failing.
        if(timeIndex<list.size()){
          WindGridSettings set=view.set;
          set.mode=2;
          set.validTimeMillis=list.get(timeIndex);
          }
        }
      view.set.isEnabled=view.set.mode!=0;
      // Loads the seek-bar times on first use, so updateControls below can place the chosen time.
      if(view.times.isEmpty())
        view.loadTimes();
      view.updateControls();
      view.notifyListener();
      }

    public static void resetAltitude(WindForecastView view){
      AppUtils.vibrate(view.getContext(),100);
      view.set.altitudeM=0;
      view.updateControls();
      view.notifyListener();
      }

    public static void setAutoNearAirport(WindForecastView view,int autoNearAirportM){
      view.set.autoNearAirportM=autoNearAirportM;
      }

    public static void selectAltitudeIndex(WindForecastView view,int index){
      // Out-of-range indices are ignored without redrawing or notifying.
      if(index>=0&&index<view.altChoices.length){
        view.set.altitudeM=view.altChoices[index];
        view.updateControls();
        view.notifyListener();
        }
      }

    public static void onRouteTimeSelected(WindForecastView view,long validTimeMillis,int index){
      // Any nonzero index means the route entry, which pins mode 2 to the supplied departure time.
      if(index==0)
        view.set.mode=0;
      else{
        WindGridSettings set=view.set;
        set.mode=2;
        set.validTimeMillis=validTimeMillis;
        }
      view.set.isEnabled=view.set.mode!=0;
      view.updateControls();
      view.notifyListener();
      }

    public static int[] getAltChoices(WindForecastView view){
      return view.altChoices;
      }

    public static int getManifestRetries(WindForecastView view){
      return view.manifestRetries;
      }

    public static AppCompatButton getModeButton(WindForecastView view){
      return view.modeButton;
      }

    public static ColorStateList getModeButtonColors(WindForecastView view){
      return view.modeButtonColors;
      }

    public static WindGridSettings getSettings(WindForecastView view){
      return view.set;
      }

    public static boolean isShownAutoLock(WindForecastView view){
      return view.shownAutoLock;
      }

    public static boolean isShownBusy(WindForecastView view){
      return view.shownBusy;
      }

    public static AppCompatSeekBar getTimeSeekBar(WindForecastView view){
      return view.timeSeekBar;
      }

    public static ArrayList<Long> getTimes(WindForecastView view){
      return view.times;
      }

    public static void setManifestRetries(WindForecastView view,int manifestRetries){
      view.manifestRetries=manifestRetries;
      }

    public final void updateTimeSeekMax(){
      // The maximum equals the list size, so positions run from 0 (now) to size. Five times give
      // positions 0 to 5.
      timeSeekBar.setMax(times.size());
      }

  /**
   * Flush any pending live apply.
   */
    public final void flushPendingApply(){
      // notifyListener itself cancels the pending runnable and clears the flag. When nothing is
      // dirty, only the cancel is needed.
      if(dirtySinceApply)
        notifyListener();
      else
        removeCallbacks(liveApplyRunnable);
      }

    public final void loadTimes(){
      // Replaces the list object, so references obtained earlier through getTimes no longer
      // reflect new loads.
      times=WindGridSettings.getForecastTimes(TIME_HOURLY_HOURS,isUTC);
      }

    public final int nearestAltitudeIndex(int meters){
      // Linear scan that keeps the lower index on ties. With choices 0, 100, 200 and 150 m, index
      // 1 wins because index 2's equal distance of 50 is not strictly smaller.
      int best=0;
      for(int i=1; i<altChoices.length; i++){
        if(Math.abs(altChoices[i]-meters)<Math.abs(altChoices[best]-meters))
          best=i;
        }
      return best;
      }

    public void setRadarState(AvailabilityCheck radarState){
      // Reapplies the precipitation lock right away, so the switch reflects the new availability
      // source.
      this.radarState=radarState;
      updateRadarState();
      }

    public View[] getInteractiveViews(){
      return new View[]{precipSwitch,autoSwitch,autoDistButton,autoAglButton,modeButton,altButton,timeSeekBar,altSeekBar};
      }

    public WindGridSettings getWindGridSet(){
      return set;
      }

    @Override
    public final void onDetachedFromWindow(){
      // Cancels all three posted runnables so none runs against a detached view. The repository is
      // not stopped here; that is stopRefresh's job.
      removeCallbacks(refreshTimesRunnable);
      removeCallbacks(busyRunnable);
      removeCallbacks(liveApplyRunnable);
      super.onDetachedFromWindow();
      }

    @Override
    public final void onFinishInflate(){
      super.onFinishInflate();
      // Children declared inside this view's own XML tag are added after the constructor has
      // inflated the columns. This moves every such child into the left-bottom container.
      ViewGroup leftBottom=(ViewGroup)findViewById(R.id.windForecastColumnLeftBottom);
      // Iterate backwards so we can remove as we go
      for(int i=getChildCount()-1; i>=0; i--){
        View child=getChildAt(i);
        int id=child.getId();
        // If it's not one of the main structural columns, move it to leftBottom
        if(id!=R.id.windForecastColumnLeft&&id!=R.id.windForecastColumnGap&&id!=R.id.windForecastColumnRight){
          removeViewAt(i);
          leftBottom.addView(child,0,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
          }}
      }

    public void setDisplaySettingsRowsVisible(boolean visible) {
      int[] ids={R.id.windForecastLine1,R.id.windForecastLine3,R.id.windForecastPrecipOpacityRow,R.id.windForecastGustsRow,R.id.windForecastArrowLengthRow,R.id.windForecastArrowSpacingRow,R.id.windForecastAutoDistanceRow,R.id.windForecastAutoAglRow};
      for(int id:ids)
        findViewById(id).setVisibility(visible?VISIBLE:GONE);
      findViewById(R.id.windForecastLine2).setVisibility(visible?VISIBLE:INVISIBLE);
      }

    public final boolean isAutoInFlight(){
      // All three conditions must hold: the auto option is on, the aircraft is in flight, and the
      // layer is not off.
      return set.autoInFlight&&AutoZoomController.isInFlight()&&set.mode!=0;
      }

  /**
   * Apply the current settings now and pass them to the listener.
   */
    public final void notifyListener(){
      // Cancelling and clearing first means a queued live apply will not send the same state a
      // second time.
      removeCallbacks(liveApplyRunnable);
      dirtySinceApply=false;
      if(listener!=null)
        listener.onGlReady(set);
      }

    /**
     * Fields are assigned before loadTimes so that the new UTC flag shapes the loaded times.
     */
    public final void bind(WindGridSettings newSet,boolean isUTC,boolean hideUi,GlReadyListener listener){
      this.set=newSet;
      this.isUTC=isUTC;
      this.hideUi=hideUi;
      this.listener=listener;
      loadTimes();
      // No forecast times yet: start the repository and poll until the manifest arrives.
      if(times.isEmpty()){
        WindRepository rep=WindRepository.getInstance(getContext());
        // Records ownership only when this call actually starts the repository. If it was already
        // running, stopRefresh will not stop it.
        if(!rep.isRunning())startedRepository=true;
        rep.onForegroundChanged(true);
        rep.start();
        rep.requestManifestCheck();
        manifestRetries=0;
        // Removing before posting keeps a repeated bind from stacking several polls.
        removeCallbacks(refreshTimesRunnable);
        postDelayed(refreshTimesRunnable,MANIFEST_RETRY_MS);
        }
      // The busy runnable is posted to run right after this pass, not delayed.
      removeCallbacks(busyRunnable);
      post(busyRunnable);
      updateControls();
      // The initial apply is posted after updateControls, so it runs once the widgets already show
      // the bound settings.
      post(new LiveApplyTask(this,1));
      }

    /**
     * Kind 1 labels values as distances and any other kind as altitudes. Item keys are indices
     * into values, and only an exact match with current is marked selected.
     */
    public final void showValuePicker(int[] values,ValueKind kind,int current,ValueSelectedCallback callback){
      ContextMenuBuilder b=new ContextMenuBuilder(getContext());
      b.setColumns(1,1);
      b.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
      b.setRootTitleRes(R.string.OtherMenuHeaders_SelectValue);
      for(int i=0;i<values.length;i++){
        String label;
        switch(kind.index){
          case 1:label=WindGridSettings.formatDistance(values[i]);break;
          default:label=WindGridSettings.formatAltitudeValue(values[i]);break;
          }
        MenuItem it=b.addItem(label,i,-1,-1,"");
        it.selected=(values[i]==current);
        }
      ListDialog d=new ListDialog(getContext(),b,-1,new ValuePickerListener(this,values,callback,4),new ValueKind(0),hideUi);
      d.setChoiceMode(1);
      d.show();
      }

    public final void stopRefresh(){
      removeCallbacks(refreshTimesRunnable);
      removeCallbacks(busyRunnable);
      flushPendingApply();
      // Flushing first ensures the listener gets any pending change before the repository may
      // stop. The repository stops only if this view started it and the layer is off, and the
      // ownership flag is cleared either way.
      if(startedRepository&&set.mode==0)
        WindRepository.getInstance(getContext()).stop();
      startedRepository=false;
      }

    public final void updateAltitudeText(){
      // While auto is locked, the label and seek bar follow the altitude computed by getAltitudeM
      // instead of the stored altitudeM field.
      if(isAutoInFlight()){
        int m=set.getAltitudeM();
        altButton.setText(WindGridSettings.getAltitudeLabel(getContext(),m));
        altSeekBar.setProgress(nearestAltitudeIndex(m));
        }
      else altButton.setText(WindGridSettings.getAltitudeLabel(getContext(),set.altitudeM));
      }

    public final void updateControls(){
      precipSwitch.setChecked(set.showPrecip);
      autoSwitch.setChecked(set.autoInFlight);
      autoDistButton.setText(WindGridSettings.formatDistance(set.autoNearAirportM));
      autoAglButton.setText(WindGridSettings.formatAltitudeValue(set.autoAglSurfaceM));
      // Each maximum is set before its progress, so the new position is not clamped to a stale
      // range.
      updateTimeSeekMax();
      timeSeekBar.setProgress(getTimeProgress());
      altSeekBar.setMax(altChoices.length-1);
      altSeekBar.setProgress(nearestAltitudeIndex(set.altitudeM));
      updateModeText();
      updateAltitudeText();
      }

    public final void updateModeText(){
      // Label precedence is the auto lock, then a mode 2 time equal to the route departure, then
      // the plain mode. The time seek bar is disabled whenever auto is locked or any route
      // departure exists.
      long routeT=getRouteTime();
      shownAutoLock=isAutoInFlight();
      if(shownAutoLock)
        modeButton.setText(R.string.screen_WindTimeAuto);
      else if(routeT!=0&&set.mode==2&&set.validTimeMillis==routeT)
      modeButton.setText(getContext().getString(R.string.screen_WindTimeRoute,WindGridSettings.formatForecastTime(routeT,isUTC)));
      else
        modeButton.setText((set.mode==1)?getContext().getString(R.string.screen_WindTimeNow):(set.mode==2)?WindGridSettings.formatForecastTime(set.validTimeMillis,isUTC):getContext().getString(R.string.screen_RainfallModeOff));
      timeSeekBar.setEnabled(!shownAutoLock&&routeT==0);
      altButton.setEnabled(!shownAutoLock);
      altSeekBar.setEnabled(!shownAutoLock);
      updateRadarState();
      }

    public final void updateRadarState() {
      // The precipitation controls are locked only when an availability source is set, the layer
      // is on, the source reports availability, and the time is now, auto, or not in the future.
      boolean locked=radarState!=null
        &&set.mode!=0
        &&radarState.isAvailable()
        &&(set.mode==1||isAutoInFlight()||set.validTimeMillis<=AppUtils.getUtcNowMillis());
      precipSwitch.setEnabled(!locked);
      precipLabel.setEnabled(!locked);
      }

  }
