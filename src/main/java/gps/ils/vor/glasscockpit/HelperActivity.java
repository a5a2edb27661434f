package gps.ils.vor.glasscockpit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.regex.Matcher;

/**
 * JavaScript is enabled on purpose because the generated pages call the FIF bridge; the annotation
 * only silences the lint warning about it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HelperActivity extends Activity {
	
	/**
	 * setOptionsMenu picks visibilities from mStartingPage, not from this value, so these two
	 * constants only label the call sites.
	 */
	private static final int OPTIONS_MENU_HELPER = 1;
	/**
	 * Request codes for startActivityForResult. onActivityResult and createAllPages both switch on
	 * them, so after a sub-activity returns only the pages its data affects are rebuilt.
	 */
	private static final int AIRCRAFT_LIST_ACTIVITY = 10005;
	private static final int ELEV_DOWNLOAD_ACTIVITY = 10002;
	private static final int TOPO_DOWNLOAD_ACTIVITY = 10003;
	private static final int IMPORT_NAV_DATABASE_ACTIVITY = 10001;
	private static final int UNIT_SETTINGS_ACTIVITY = 10004;
	private static final int PDF_ACTIVITY = 10006;
	private static final int PDF_DOWNLOAD_ACTIVITY = 10133;
	private static final int PILOT_LIST_ACTIVITY = 10007;
	
	/**
	 * Put into the result intent by finishActivity, and only when mRestart is set.
	 */
	public static final String RESTART_KEY = "Restart";
	/**
	 * Intent extra read in onCreate that selects the mode. Values other than DATA_DOWNLOADING and
	 * ADVERTISMENT fall to the default branches, which means the root index page with the full
	 * helper UI.
	 */
	public static final String STARTING_PAGE_KEY = "startingPage";
	
	public static final int ROOT = 0;
	public static final int DATA_DOWNLOADING = 1;
	public static final int ADVERTISMENT = 3;

	private static final int OPTIONS_MENU_HIDEN = 0;	
	
	/**
	 * Static cache of the boolean preference stored under the literal key showHelperOnStartUp. It
	 * is filled by loadPreferences and updated by setShowOnStartup, and it stays true until either
	 * one runs.
	 */
	private static boolean mShowOnStartUp = true;
    public static final String SHOW_ON_START_UP_KEY = "ShowHelperOnStartUp";
    /**
     * Extras read by fillAdverisment when the starting page is ADVERTISMENT.
     */
    public static final String ADVERTISMENT_ID_KEY = "advertismentID";
    public static final String ADVERTISMENT_LINK_KEY = "advertismentLink";
    public static final String ADVERTISMENT_DOWNLOAD_LINK_KEY = "advertismentDownloadLink";
    public static final String ADVERTISMENT_NOTES_KEY = "advertismentNotes";
    public static final String ADVERTISMENT_TITLE_KEY = "advertismentTitle";
    
    /**
     * Item ids of the long-press link menu, dispatched in onContextMenuItemPressed.
     */
    private static final int MENUITEM_OPEN = 20001;
	private static final int MENUITEM_OPEN_IN_BROWSER = 20002;
    
	/**
	 * Asset subfolders under ASSETS_FOLDER. A full build copies them into the temp root next to
	 * the generated pages.
	 */
	private static final String ICON_FOLDER = "icons";
	private static final String FLAG_FOLDER = "flags";
	private static final String PICTURES_FOLDER = "pictures";
	private static final String ASSETS_FOLDER = "HelperView";
	/**
	 * Each template is read from ASSETS_FOLDER, and the filled copy is saved under the same file
	 * name in the temp root.
	 */
	private static final String INDEX_HTML = "index.html";
	private static final String GUIDES_HTML = "guides.html";
	private static final String MENU_HTML = "menu.html";
	private static final String DOWNLOADING_HTML = "downloading.html";

	/**
	 * Action strings the pages send through the FIF bridge. webAction compares them
	 * case-insensitively, and a string that matches none of them does nothing.
	 */
	private static final String SHARE = "SendMail"; 
	private static final String DOWNLOAD_TOPO = "DownloadTopo";
	private static final String DOWNLOAD_ELEV = "DownloadElev";
	private static final String DOWNLOAD_NAV_DATABASE = "DownloadNavDatabase";
	private static final String DOWNLOAD_PDF = "DownloadPDF";
	private static final String UNIT_SETTINS = "UnitSettings";
	private static final String AIRCRAFT_SETTINS = "AircraftSettings";
	private static final String HOW_TO_USE_APP = "HowToUseApp";
	private static final String DISPLAY_NAV_BAR = "DisplayNavBar";
	private static final String HIDE_NAV_BAR = "HideNavBar";
	private static final String PILOT_SETTINGS = "PilotSettings";
	private static final String RATE_APPLICATION = "RateApp";
	private static final String OPEN_PARTNERS = "OpenPartners";
	
	private WebView mWebView;
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	private boolean mHideUI = false;	
	private boolean mRestart = false;
	private String mLongClickURL = "";
	private int mStartingPage = ROOT;
	/**
	 * Starts true and is toggled by the WebViewClient callbacks. onRightButtonPressed reads it to
	 * choose between stopping the load and opening the options menu.
	 */
	private boolean mIsLoadingPages = true;
	/**
	 * Written in onPageStarted and read by the bridge listener. volatile makes the latest URL
	 * visible to whichever thread runs the listener. The empty string means no page has started
	 * yet, and isLocalPage rejects it.
	 */
	private volatile String mPageURL = "";
	
	/**
	 * Visibilities that setProgressVisibility(false) restores; both are set once by
	 * setOptionsMenu. Their initial 0 is View.VISIBLE.
	 */
	private int mMenuVisibility = 0;
	private int mButtonVisibility = 0;
	
	/**
	 * Stays -1 when the extra is missing; onDoNotShowAgain passes it to
	 * ExternalAdvertisment.disableID.
	 */
	private int mAdvertisingID = -1;
	/**
	 * In advertisement mode this raw link is the page URL; no pages are generated.
	 */
	private String mAdvertisingLink = "";
	private String mDownloadLink = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Paired with FIFActivity.SetRequestOrientation in dismissProgress, which runs when
		// message 61 arrives. In advertisement mode that call is skipped.
		FIFActivity.SetScreen(this);
		FIFActivity.FixCurrentOrientation(this);
		
		setContentView(R.layout.helper_view);
		// The handler must exist before any worker thread or setFullScreen posts to it, so it is
		// created before the WebView setup and the first build.
		CreateNewHandlerProgress();
		
		Intent data = getIntent();
		// getExtras() is dereferenced directly, so the starting intent must carry at least one
		// extra. mStartingPage has to be set before fillUI, which switches on it.
		mStartingPage = data.getExtras().getInt(STARTING_PAGE_KEY, ROOT);
		fillUI(data);
		
		mWebView = (WebView)findViewById(R.id.webView);
		// The progress bar stays up until onPageFinished, or until a stop from the right button.
		setProgressVisibility(true);
		WebSettings webSettings = mWebView.getSettings();		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadsImagesAutomatically(true);		
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(false);
		
		mWebView.setWebViewClient(new WebViewClient() {
			  @Override
			  public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    // PDF links are handled separately, everything else stays in this WebView
				  if (url.toLowerCase().endsWith(".pdf")) {
					  pdfClicked(view, url);
				  } else {
					  view.loadUrl(url);
				  }
				  
			     // Returning true tells the WebView the app has handled the URL. Non-PDF links are
			     // loaded again with loadUrl so they stay in this WebView instead of opening
			     // elsewhere.
			     return true;
			   }
			  
			  public void onPageStarted(WebView view, String url, Bitmap favicon) {				  
				  // Records the URL for the bridge check. A null URL is stored as "" so
				  // isLocalPage rejects it.
				  mPageURL = (url == null) ? "" : url;
				  mIsLoadingPages = true;
				  setProgressVisibility(true);
			  }
			
			  public void onPageFinished(WebView view, String url) {
				  mIsLoadingPages = false;
				  setProgressVisibility(false);
			  }
			});
		
		// The FIF object is reachable from every page this WebView loads, including http pages
		// opened from the helper, so the listener below filters by the URL of the current page.
		mWebView.addJavascriptInterface(new HelperInterface(this, new HelperInterface.OnActionListener() {			
			@Override
			public void action(String type) {
				// actions are accepted only from the locally generated helper pages
				if (isLocalPage(mPageURL)) {
					webAction(type);
				}
			}
		}), "FIF");
		
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {            
		    public boolean onLongClick(View v) {
		      final WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();		      
		      if (hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
		    	  boolean validHttp = testURL(hitTestResult.getExtra());
		    	  if (validHttp) {
		    		  FIFActivity.LongTapAction(100, HelperActivity.this);
		    		  onCreateCustomContextMenu(hitTestResult.getExtra());
			    	  // False is returned on both paths, so the WebView's own long-press handling
			    	  // continues after the menu is opened.
			    	  return false; 
		    	  }		    	  
		      }		      
		      return false;
		    }
		});		
		
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else {
			// 62: open the root page when done
			createAndDisplayAllPagesAsync(this, R.string.HelperView_Building, 62, -1);
		}
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the WebView's history and state go into the bundle; onCreate restores them instead
		// of rebuilding the pages.
		mWebView.saveState(outState);
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first. Leaving goes through finishActivity, so
		// the restart flag is still returned.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finishActivity();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        super.onActivityResult(requestCode, resultCode, data);
                    
        switch (requestCode) {
        // This case has no break. After the unit preferences are reloaded it falls through to the
        // same rebuild as the other codes. Request codes not listed here, such as PDF_ACTIVITY,
        // trigger no rebuild, and resultCode is never checked.
        case UNIT_SETTINGS_ACTIVITY:
        	// reload unit preferences
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		// createMainPage builds its units line from these engines, so they are reloaded before
    		// the rebuild starts.
    		AltitudeEngine.LoadPreferences(prefs);
    		NavigationEngine.loadUnitPreferences(prefs);
    		FIFActivity.loadUnits(prefs);
        case IMPORT_NAV_DATABASE_ACTIVITY:
        case ELEV_DOWNLOAD_ACTIVITY:
        case TOPO_DOWNLOAD_ACTIVITY:
        case AIRCRAFT_LIST_ACTIVITY:
        case PILOT_LIST_ACTIVITY:
        case PDF_DOWNLOAD_ACTIVITY:
        	// 68: reload the current page when done
       		createAndDisplayAllPagesAsync(this, R.string.HelperView_Refreshing, 68, requestCode);
        	break;
        }
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		prepareOptionsMenu(true);		
		// The custom dialog is shown instead of the system menu, and returning false keeps the
		// system menu hidden.
		return false;
	}
	
	private void prepareOptionsMenu(boolean vibrate) {
		// Only the system-menu path gives the long-tap feedback; onRightButtonPressed passes
		// false.
		if (vibrate) {
			FIFActivity.LongTapAction(100, this);
		}
		
		CustomMenu cm = new CustomMenu(this);
        cm.setType(1);
        cm.setColumnNum(2, 2);
        cm.setInteligentLandscape(true);
        
        if (cm.createMenu(R.menu.helpermenu) && cm.getItemNum() > 0) {
        	// Exactly one of the two items is enabled, chosen by the cached flag; show is offered
        	// while the helper is currently hidden at start-up.
        	cm.findItem(R.id.showAtStartUp).setEnabled(!showOnStartUp(this));
        	cm.findItem(R.id.hideAtStartUp).setEnabled(showOnStartUp(this));  	
        	openOptionsCustomMenu(cm);
        }
	}
	
	private void openOptionsCustomMenu(CustomMenu cm) {
	    // A static guard in CustomMenuDlg stops a second menu dialog from opening while one is
	    // already open.
	    if (CustomMenuDlg.isAlreadyOpened()) {
	        return;
	    }
	    
        CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1,    
            new CustomMenuDlg.OnMenuItemClickListener() {
                @Override
                public void menuItemPressed(int id, int pos) {
                    onCustomMenuItemPressed(id, pos);
                }
            },
            new CustomMenuDlg.OnDetachedFromWindow() {
                @Override
                public void detachedFromWindow() {                      
                }
            }, mHideUI);
        dlg.setTitleBarVisibility(1);
        
        if (!isFinishing()) {
        	dlg.show();
        }
    }
	
	private void onCustomMenuItemPressed(int id, int pos) {
		switch (id) {
			case R.id.showAtStartUp:
				setShowOnStartup(this, true);
				break;
			case R.id.hideAtStartUp:
				setShowOnStartup(this, false);
				break;
		}		
    }
	
	/**
	 * The link is stored in mLongClickURL only when the menu has items, so a later item press acts
	 * on the link that was long-pressed.
	 */
	public void onCreateCustomContextMenu(String link) {
		CustomMenu cm = new CustomMenu(this);
        cm.setType(1);
        cm.setInteligentLandscape(true);  
        
        cm.addMenuItem(MENUITEM_OPEN, -1, getString(R.string.HelperActivity_Open), "", R.drawable.icon_open_link_white);
        cm.addMenuItem(MENUITEM_OPEN_IN_BROWSER, -1, getString(R.string.HelperActivity_OpenInBrowser), "", R.drawable.icon_open_link_in_browser_white);
        
        if (cm.getItemNum() > 0) {
        	mLongClickURL = link;
        	openCustomContextCustomMenu(cm);
        }
	}
	
	private void openCustomContextCustomMenu(CustomMenu cm) {
	    if (CustomMenuDlg.isAlreadyOpened()) {
	        return;
	    }
	    
	    CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1,    
	        new CustomMenuDlg.OnMenuItemClickListener() {
	            @Override
	            public void menuItemPressed(int id, int pos) {
	                onContextMenuItemPressed(id, pos);
	            }
	        },
	        new CustomMenuDlg.OnDetachedFromWindow() {
	            @Override
	            public void detachedFromWindow() {	                
	            }
	        }, mHideUI);
	    dlg.setTitleBarVisibility(1);
	    if (!isFinishing()) {
	    	dlg.show();
	    }
	}
	
	/**
	 * Both actions check the stored link again with testURL before using it.
	 */
	private void onContextMenuItemPressed(int id, int pos) {
		switch (id) {
		case MENUITEM_OPEN:
			openURL(mLongClickURL);
			break;
		case MENUITEM_OPEN_IN_BROWSER:
			openURLInBrowser(mLongClickURL);
			break;
		}
	}

	public static void loadPreferences(SharedPreferences prefs) {
		// Defaults to true when the key has never been written.
		mShowOnStartUp = prefs.getBoolean("showHelperOnStartUp", true);
	}
	
	public static boolean showOnStartUp(Context context) {
		// Returns the cached flag without reading preferences.
		return mShowOnStartUp;
	}
	
	public static void setShowOnStartup(Context context, boolean show) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("showHelperOnStartUp", show);
		// commit writes synchronously, so the preference is on disk before the cache is updated.
		editor.commit();
		
		mShowOnStartUp = show;
	}
	
	/**
	 * While progress shows, the menu icon is GONE and the right button is INVISIBLE, so its space
	 * in the layout is kept. When progress hides, the mode values from setOptionsMenu come back.
	 * In advertisement mode those are also GONE and INVISIBLE, so nothing changes.
	 */
	public void setProgressVisibility(boolean progressVisible) {
		int menuVisibility = mMenuVisibility;
		int progressVisibility = View.GONE;
		int buttonVisibility = mButtonVisibility;
		
		if (progressVisible) {
			progressVisibility = View.VISIBLE;
			menuVisibility = View.GONE;
			buttonVisibility = View.INVISIBLE;
		}
						
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(progressVisibility);
		ImageView optionsMenu = (ImageView)findViewById(R.id.optionsMenu);
		optionsMenu.setVisibility(menuVisibility);
		Button stopButton = (Button)findViewById(R.id.rightButton);
		stopButton.setVisibility(buttonVisibility);
	}
	
	private String getDownloadedFilePath(String url) {
		// A URL always maps to the same local file, built as the download directory, a slash and
		// the file name MyPrefs derives from the URL. The size checks and the delete all rely on
		// this.
		return MyPrefs.getDownloadPath() + "/" + MyPrefs.getFileNameFromURL(url);
	}
	
	private boolean isFileDownloaded(String url) {
		File file = new File(getDownloadedFilePath(url));
        return file.exists();
	}
	
	private void pdfClicked(WebView view, final String url) {
		// A modal wait dialog covers the network size query. The worker thread always ends with
		// message 61, which dismisses it.
		mProgressDialog = ProgressDialog.show(this, "", getString(R.string.dialogs_PleaseWait), true);
		
		Thread thread = new Thread() {	
			@Override
			public void run() {
				ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				int autorization = MyPrefs.CheckInternetConnection(cm, true);
				// When the check returns 1, no size query is made and only an existing local copy
				// can be opened.
				if (autorization == 1) {
					// use the local copy if there is one
					if (isFileDownloaded(url)) {
						// open pdf (64)
						MyPrefs.SendMessage(64, 0, mHandler, getDownloadedFilePath(url));
					} else {					
						MyPrefs.SendMessage(47, R.string.dialogs_InternetError, mHandler, "");
					}
				} else {
					// A size of zero or less counts as unavailable. Tracing the branches: remote 0
					// and local 5000 opens the local file; remote 5000 and local 0 starts a
					// download; 5000 and 5000 opens the local file; 5000 and 4800 deletes the
					// local file and downloads again; both 0 shows the internet error.
					long urlSize = MyPrefs.getURLFileSize(url);
					long fileSize = MyPrefs.getFileSize(getDownloadedFilePath(url));
					
					if (urlSize <= 0 && fileSize <= 0) {
						MyPrefs.SendMessage(47, R.string.dialogs_InternetError, mHandler, "");
					} else {
						if (urlSize <= 0) {
							// there is no connection to website, but local file was found, open
							MyPrefs.SendMessage(64, 0, mHandler, getDownloadedFilePath(url));
						} else {
							if (fileSize <= 0) {
								// there is connection and PDF file not found locally, start downloading
								MyPrefs.launchDownloadManager(HelperActivity.this, url, mHandler);
							} else if (urlSize > 0 && fileSize > 0) {
								// there is connection and PDF file was found locally, compare sizes
								if (urlSize == fileSize) {
									MyPrefs.SendMessage(64, 0, mHandler, getDownloadedFilePath(url));
								} else {
									// file was changed, delete old and reload
									File file = new File(getDownloadedFilePath(url));
									// The stale copy is deleted before the download starts, so the
									// same path can be reused.
									file.delete();
									MyPrefs.launchDownloadManager(HelperActivity.this, url, mHandler);
								}
							}
						}
					} 					
				}
				
				// dismiss progress (61)
				MyPrefs.SendMessage(61, 0, mHandler, "");
			}
		};

		thread.start();
	}
	
	private void finishActivity() {
		// The result is always RESULT_OK. Only the restart flag is optional.
		Intent data = new Intent();
		if (mRestart) {
			data.putExtra(RESTART_KEY, true);
		}
		
		setResult(RESULT_OK, data);
		finish();
	}
	
	private void CreateNewHandlerProgress() {
		// Handler() binds to the looper of the thread that creates it. Because it is created in
		// onCreate, every case below runs on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The string sent with each message arrives under the message key, holding the
					// root directory, ad link or PDF path. A missing string becomes "".
					String message = msg.getData().getString("message");
					if (message == null) {
						message = "";
					}

					switch (msg.what) {
					case 3:		// toast
						InfoEngine.Toast(HelperActivity.this, message, 1);
						break;

					case 64:	// open pdf
						MyPrefs.OpenPDFActivity(HelperActivity.this, message, PDF_ACTIVITY);
						break;
						
					case 47:	// toast with string resource id
						// Message 47 carries a string resource id under total instead of text.
						InfoEngine.Toast(HelperActivity.this, HelperActivity.this.getString(msg.getData().getInt("total")), 1);
						break;

					case 61:	// dismiss progress
						dismissProgress();
						break;
					
					case 62:	// open root page
						// The string is the temp root, or the raw ad link in advertisement mode;
						// loadFirstURL decides how to use it.
						loadFirstURL(message);
						break;
						
					case 68:	// refresh root page
						// Reloads the page currently shown, not necessarily the root. Its file on
						// disk has just been rewritten by the rebuild.
						mWebView.reload();
						break;
								
					case 20:	// finish
						finishActivity();
						break;	
						
					}
				} catch(Exception e) {
					// Any exception in a case is logged and swallowed, so one bad message cannot
					// end the UI thread.
					e.printStackTrace();
				}
			}
		};
	}
	
	private void dismissProgress() {
		// Guarded because message 61 is also sent when no dialog is open. The field is cleared so
		// a second 61 does nothing to the old dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception ex) {
			}
		}
		
		// Message 61 is sent once per build or PDF click, so orientation is released after each.
		// It is skipped in advertisement mode.
		switch (mStartingPage) {
		case ADVERTISMENT:
			break;
		default:
			FIFActivity.SetRequestOrientation(this);
		}			
	}
	
	public void onCancelPressed(View v) {
		finishActivity();
	}
	
	public void onDoNotShowAgain(View v) {
		// The ad id is disabled before finishing; with a missing extra that id is -1.
		ExternalAdvertisment.disableID(this, mAdvertisingID);
		finishActivity();
	}
	
	public void onDownloadPressed(View v) {
		MyPrefs.openPage(this, mDownloadLink);
	}
	
	public void onRightButtonPressed(View v) {
		// While loading, the right button stops the WebView and hides progress right away.
		// Otherwise it opens the options menu without the long-tap feedback.
		if (mIsLoadingPages) {
			try {
				mWebView.stopLoading();
				setProgressVisibility(false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			prepareOptionsMenu(false);
		}
	}
	
	public void onOKPressed(View v) {
		finishActivity();
	}
	
	/**
	 * Runs only for local pages, through the bridge listener. Unknown strings fall through every
	 * branch.
	 */
	private void webAction(String type) {
		if (type.equalsIgnoreCase(DOWNLOAD_TOPO)) {
			startDownloadTopoActivity();
		} else if (type.equalsIgnoreCase(DOWNLOAD_ELEV)) {
			StartDownloadElevActivity();
		} else if (type.equalsIgnoreCase(DOWNLOAD_NAV_DATABASE)) {
			startDownloadNavDatabase();
		} else if (type.equalsIgnoreCase(DOWNLOAD_PDF)) {
			startDownloadPDFs();
		} else if (type.equalsIgnoreCase(UNIT_SETTINS)) {
			startUnitSettingsActivity(); 
		} else if (type.equalsIgnoreCase(AIRCRAFT_SETTINS)) {
			startAircraftSettingsActivity();
		} else if (type.equalsIgnoreCase(HOW_TO_USE_APP)) {
			openHowToControlApplication();
		} else if (type.equalsIgnoreCase(DISPLAY_NAV_BAR)) {
			setFullScreen(false);
		} else if (type.equalsIgnoreCase(HIDE_NAV_BAR)) {
			setFullScreen(true);
		} else if (type.equalsIgnoreCase(PILOT_SETTINGS)) {
			startPilotSettingsActivity();
		} else if (type.equalsIgnoreCase(SHARE)) {
			shareActivity();
		} else if (type.equalsIgnoreCase(RATE_APPLICATION)) {
			FIFActivity.rateApplication(this);
		} else if (type.equalsIgnoreCase(OPEN_PARTNERS)) {
			FIFActivity.openPartners(this);
		}
	}
	
	private void startDownloadTopoActivity() {
		// Topo, elevation, nav database, PDF, unit and full-screen actions set mRestart; the
		// aircraft and pilot lists do not.
		mRestart = true;
		Intent i = new Intent(this, DownloadTopoMap.class);
		startActivityForResult(i, TOPO_DOWNLOAD_ACTIVITY);
	}
	
	private void StartDownloadElevActivity() {
		mRestart = true;
		Intent i = new Intent(this, ElevDownload.class);
		startActivityForResult(i, ELEV_DOWNLOAD_ACTIVITY);
	}
	
	private void startDownloadNavDatabase() {
		mRestart = true;
		Intent i = new Intent(this, ImportNavDatabase.class);
		startActivityForResult(i, IMPORT_NAV_DATABASE_ACTIVITY);
	}
	
	private void startDownloadPDFs() {
		mRestart = true;
		Intent i = new Intent(this, DownloadPDFs.class);
		startActivityForResult(i, PDF_DOWNLOAD_ACTIVITY);
	}
	
	private void startUnitSettingsActivity() {
		mRestart = true;
		Intent i = new Intent(this, EditPreferences.class);
		i.putExtra("openWhat", "unitdetail");
		startActivityForResult(i, UNIT_SETTINGS_ACTIVITY);
	}
	
	private void startAircraftSettingsActivity() {
		Intent i = new Intent(this, AircraftList.class);
		i.putExtra("SelectItemPossible", true);
		i.putExtra("OpenNew", true);
		startActivityForResult(i, AIRCRAFT_LIST_ACTIVITY);		
	}
	
	private void startPilotSettingsActivity() {
		Intent i = new Intent(this, PilotList.class);
		startActivityForResult(i, PILOT_LIST_ACTIVITY);
	}
	
	private void shareActivity() {
		String subject = getString(R.string.HelperView_ShareSubject);
		// The share body is the share text, a CRLF, then the store link string.
		String text = getString(R.string.HelperView_ShareText) + "\r\n" + getString(R.string.PlayGoogleLink);
		MyPrefs.shareText(this, subject, text);
	}
	
	private void openHowToControlApplication() {
		// Opens the PDF bundled as a raw resource, not a downloaded file.
		MyPrefs.OpenPDFActivityFromRaw(this, "short_info.pdf", R.raw.short_info, PDF_ACTIVITY);
	}
	
	/**
	 * finishMessage is 62 for the first build and 68 for a refresh. activityNum is -1 for the
	 * first build, which makes createAllPages do a full build, or the returning request code.
	 */
	private void createAndDisplayAllPagesAsync(final Context context, final int dlgMessageID,
			final int finishMessage, final int activityNum) {
		FIFActivity.FixCurrentOrientation(this);
		
		// The dialog is shown on the UI thread before the worker starts and is dismissed only
		// through message 61.
		mProgressDialog = ProgressDialog.show(this, getString(dlgMessageID), getString(R.string.dialogs_PleaseWait), true);

		Thread thread = new Thread() {
			@Override
			public void run() {
				// mStartingPage is set in onCreate before any build, and the worker thread only
				// reads it.
				switch (mStartingPage) {
				case ADVERTISMENT:
					// Advertisement mode skips data checks and file writing; the ad link itself
					// goes out as the page to load.
					MyPrefs.SendMessage(62, 0, mHandler, mAdvertisingLink);
					MyPrefs.SendMessage(61, 0, mHandler, "");	
					break;
					
				default:
					DataCheck dataCheck = new DataCheck();
					// All checks finish before createAllPages, because the page builders read
					// their results.
					dataCheck.checkAllData(context);
					dataCheck.checkAircraftInUse(context);
					dataCheck.checkPilots(context);
					
					String root = DataFolderDlg.getTempHelperViewDirectory();
					boolean success = createAllPages(root, dataCheck, activityNum);
					
					if (success) {
						// The handler runs messages in the order they are sent: load or reload
						// first, then dismiss. On failure it shows the toast, dismisses, then
						// finishes.
						MyPrefs.SendMessage(finishMessage, 0, mHandler, root);
						MyPrefs.SendMessage(61, 0, mHandler, "");	
					} else {					
						MyPrefs.SendMessage(47, R.string.HelperView_PagesCreateError, mHandler, "");
						MyPrefs.SendMessage(61, 0, mHandler, "");	
						MyPrefs.SendMessage(20, 0, mHandler, "");
					}
					break;
				}
			}
		};

		thread.start();
	}
	
	private boolean createAllPages(String root, DataCheck dataCheck, int activityNum) {
		// Rebuilds only what the returning activity can change, and runs the full build for -1 and
		// every other code.
		switch (activityNum) {		
		// Aircraft and unit changes only appear on index.html.
		case AIRCRAFT_LIST_ACTIVITY:
		case UNIT_SETTINGS_ACTIVITY:
			if (!createMainPage(root, dataCheck)) {
				return false;
			}
			break;
			
		// Downloads change both the data-status line on index.html and downloading.html.
		case IMPORT_NAV_DATABASE_ACTIVITY:	
		case TOPO_DOWNLOAD_ACTIVITY:	
		case ELEV_DOWNLOAD_ACTIVITY:	
		case PDF_DOWNLOAD_ACTIVITY:		
			if (!createMainPage(root, dataCheck) ||
				!createDownloadingPage(root, dataCheck)) {
				return false;			
			}
			break;
			
		default:
			// The || chain stops at the first failure, so later steps are not run. An empty root
			// aborts before any file is written.
			if (root.isEmpty() ||
				!copyFolderFromAssets(root, ICON_FOLDER) ||
				!copyFolderFromAssets(root, FLAG_FOLDER) ||
				!copyFolderFromAssets(root, PICTURES_FOLDER) ||
				!createMainPage(root, dataCheck) || 
				!createGuidesPage(root) ||
				!createDownloadingPage(root, dataCheck) || 
				!createMenuPage(root)) {
				return false;
			}
			break;
		}
		
		return true;
	}
	
	private boolean copyFolderFromAssets(String root, String folderName) {
		String destPath = root + "/" + folderName;
		
		boolean successCreate = false;
		File dir = new File(destPath);
		// An existing folder is reused; the copy then runs over it.
		if (dir.exists()) {
			successCreate = true;
		} else {
			// does not exists, make it
			successCreate = dir.mkdirs();
		}
		
		if (successCreate) {
			return MyPrefs.copyAllFilesFromAssets(this, ASSETS_FOLDER + "/" + folderName, destPath, false);
		}
		
		return false;
	}
	
	private boolean createMainPage(String root, DataCheck dataCheck) {
		String source = MyPrefs.loadFileFromAssetsToString(this, ASSETS_FOLDER, INDEX_HTML);
		// An empty or unreadable template counts as failure, and failure aborts the build.
		if (source.isEmpty()) {
			return false;
		}
		
		// Placeholders are replaced with replaceFirst, so each marker must appear once in the
		// template, and the first occurrence wins. The replacement text is read as a regex
		// replacement, so user data such as registrations and pilot names is quoted to be
		// inserted literally.
		source = source.replaceFirst("#Menu Settings", getString(R.string.HelperView_Index_MenuSettings));
		source = source.replaceFirst("#Data downloading", getString(R.string.HelperView_Index_DataDownloading));
		
		// Exactly one of each OK and not-OK marker pair gets text, and the other is blanked. The
		// same pattern follows for aircraft, pilots and the downloading page.
		if (dataCheck.isDataOK()) {
			source = source.replaceFirst("#Data OK", getString(R.string.HelperView_Index_DataOK));
			source = source.replaceFirst("#Data Attention", "");
		} else {
			source = source.replaceFirst("#Data OK", "");
			source = source.replaceFirst("#Data Attention", getString(R.string.HelperView_Index_DataNotOK));
		}		
		
		// Units		
		source = source.replaceFirst("#Unit settings", getString(R.string.HelperView_Index_UnitSettings));
		// Builds a comma-separated line such as GS <speed unit>, DME <distance unit>, and so on
		// through QNH, with the coordinate format lowercased.
		String units = "GS " + NavigationEngine.getSpeedUnitStr() +
				", DME " + NavigationEngine.getDistUnitStr() +
				", ALT " + NavigationEngine.getAltUnitStr() +
				", VS " + NavigationEngine.getVerticalSpeedUnitStr() +
				", DIR " + NavigationEngine.getDirectionUnitString() +
				", RWY " + NavigationEngine.getRWYUnitStr() +
				", COORD " + FIFActivity.GetCoordintesFormat(false).toLowerCase() +
				", T " + AltitudeEngine.GetCurrentTemperatureUnit() + 
				", QNH " + AltitudeEngine.GetCurrentPressureUnit(); 
		source = source.replaceFirst("#Units", units);
		
		// Aircraft
		source = source.replaceFirst("#Aircraft settings", getString(R.string.HelperView_Index_AircraftSettings));
		if (dataCheck.getAircraftInUse() == null) {
			source = source.replaceFirst("#Aircraft OK", "");
			source = source.replaceFirst("#No Aircraft", getString(R.string.HelperView_Index_NoAircraftSelected));
		} else {
			source = source.replaceFirst("#Aircraft OK", Matcher.quoteReplacement(dataCheck.getAircraftInUse().mRegistration));
			source = source.replaceFirst("#No Aircraft", "");
		}
		
		// Pilots
		source = source.replaceFirst("#Pilot settings", getString(R.string.HelperView_Index_Pilots));
		PilotItem pilot1 = dataCheck.getPilot1();
		PilotItem pilot2 = dataCheck.getPilot2();
		
		// Pilot 2 is shown only after pilot 1. With no pilot 1, the no-pilot text appears even
		// when pilot 2 is set.
		if (pilot1 == null) {
			source = source.replaceFirst("#Pilot OK", "");
			source = source.replaceFirst("#No Pilot", getString(R.string.HelperView_Index_NoPilotSelected));
		} else {
			String pilotInfo = "";
			// Each pilot is rendered as name, surname, two spaces and the position in parentheses;
			// a second pilot follows after a br tag.
			pilotInfo += pilot1.mName + " " + pilot1.mSurname + "  (" + PilotItem.GetPositionString(pilot1.mPosition) + ")";
			if (pilot2 != null) {
				pilotInfo += "<br/>" + pilot2.mName + " " + pilot2.mSurname + "  (" + PilotItem.GetPositionString(pilot2.mPosition) + ")";
			}
			source = source.replaceFirst("#Pilot OK", Matcher.quoteReplacement(pilotInfo));
			source = source.replaceFirst("#No Pilot", "");
		}
		
		// Guides
		source = source.replaceFirst("#User guides", getString(R.string.HelperView_Index_UserGuides));
		// Aviation Webs
		source = source.replaceFirst("#Aviation webs", getString(R.string.HelperView_Index_AviationWebs));	
		// Forum
		source = source.replaceFirst("#Forum", getString(R.string.HelperView_Index_Forum));
		// Sharing
		source = source.replaceFirst("#Send mail", getString(R.string.HelperView_Index_Share));	
		// Rate
		source = source.replaceFirst("#Rate app", getString(R.string.HelperView_RateApp));	
		// Partners
		source = source.replaceFirst("#Partners", getString(R.string.HelperView_Partners));	
		
		// Returns whether the filled page was saved, and the build succeeds or fails on that
		// value.
		return MyPrefs.saveStringToFile(root, INDEX_HTML, source);
	}
	
	private boolean createGuidesPage(String root) {
		String source = MyPrefs.loadFileFromAssetsToString(this, ASSETS_FOLDER, GUIDES_HTML);
		if (source.isEmpty()) {
			return false;
		}
		
		// How to use this application
		source = source.replaceFirst("#How to use this application", getString(R.string.HelperView_Guides_Using));	
		source = source.replaceFirst("#User guides", getString(R.string.HelperView_Guides_UserGuides));	
		source = source.replaceFirst("#Starter guides", getString(R.string.HelperView_Guides_StarterGuides));	
		source = source.replaceFirst("#Video guides", getString(R.string.HelperView_Guides_VideoGuides));	
		
		return MyPrefs.saveStringToFile(root, GUIDES_HTML, source);
	}
	
	private boolean createMenuPage(String root) {
		String source = MyPrefs.loadFileFromAssetsToString(this, ASSETS_FOLDER, MENU_HTML);
		if (source.isEmpty()) {
			return false;
		}
		
		source = source.replaceFirst("#Menu settings", getString(R.string.HelperView_Index_MenuSettings));	
		source = source.replaceFirst("#How to display menu:", getString(R.string.HelperView_Menu_0));	
		
		source = source.replaceFirst("#1. Press hardware menu button", getString(R.string.HelperView_Menu_1));	
		source = source.replaceFirst("#2. Tap the compass rose", getString(R.string.HelperView_Menu_2));	
		source = source.replaceFirst("#3. Long tap the square button at the navigation bar.", getString(R.string.HelperView_Menu_3));	
		
		source = source.replaceFirst("#Display navigation bar at the main screen", getString(R.string.HelperView_Menu_4));	
		source = source.replaceFirst("#Hide navigation bar at the main screen", getString(R.string.HelperView_Menu_5));	
		source = source.replaceFirst("#If the navigation bar is hidden", getString(R.string.HelperView_Menu_6));	
		
		return MyPrefs.saveStringToFile(root, MENU_HTML, source);
	}

	private boolean createDownloadingPage(String root, DataCheck dataCheck) {
		String source = MyPrefs.loadFileFromAssetsToString(this, ASSETS_FOLDER, DOWNLOADING_HTML);
		if (source.isEmpty()) {
			return false;
		}
		
		source = source.replaceFirst("#Data downloading", getString(R.string.HelperView_Index_DataDownloading));	
		source = source.replaceFirst("#Navigation database", getString(R.string.HelperView_Downloading_NavigationDatabase));	
		
		// State 2 fills the country list and state 1 shows the old-data text. Any other value is
		// treated as not downloaded.
		switch (dataCheck.getDatabaseState()) {
		default:
			source = source.replaceFirst("#Nav OK", "");
			source = source.replaceFirst("#No Nav", getString(R.string.aboutDlg_WD_NotDownloaded));
			source = source.replaceFirst("#Countries", "");
			break;
		case 1:		// old version
			source = source.replaceFirst("#Nav OK", "");
			source = source.replaceFirst("#No Nav", getString(R.string.aboutDlg_WD_Old));
			source = source.replaceFirst("#Countries", "");
			break;
		case 2:		// downloaded
			String countries = ImportNavDatabase.GetPreviouslyImportedCountryList(null, ", ");
			// A null country list is shown as ??? instead of aborting the page.
			if (countries == null) {
				countries = "???";
			}
			source = source.replaceFirst("#Nav OK", getString(R.string.HelperView_Downloading_Founded) + " ");
			source = source.replaceFirst("#No Nav", "");
			source = source.replaceFirst("#Countries", Matcher.quoteReplacement(countries));
			break;
		}
		
		// Topo maps
		source = source.replaceFirst("#Topograhical maps", getString(R.string.HelperView_Downloading_TopograhicalMaps));
		if (dataCheck.isMapDownloaded()) {
			source = source.replaceFirst("#Topo OK", getString(R.string.HelperView_Downloading_Founded) + " ");
			source = source.replaceFirst("#No Topo", "");
			// Filled only when maps were found, so #Maps is blank otherwise.
			String mapList = MBTiles.GetAvailableFiles("", true);
			String convertedMapList = MyPrefs.convertFieldToString(mapList);
			source = source.replaceFirst("#Maps", Matcher.quoteReplacement(convertedMapList));		
		} else {
			source = source.replaceFirst("#Topo OK", "");
			source = source.replaceFirst("#No Topo", getString(R.string.aboutDlg_Map_NotDownloaded));
			source = source.replaceFirst("#Maps", "");
		}
		
		// Elevation data
		source = source.replaceFirst("#Elevation data", getString(R.string.HelperView_Downloading_ElevationData));
		if (dataCheck.isTerrainDownloaded()) {
			source = source.replaceFirst("#Elev OK", getString(R.string.aboutDlg_ElevData_Found));
			source = source.replaceFirst("#No Elev", "");		
		} else {
			source = source.replaceFirst("#Elev OK", "");
			source = source.replaceFirst("#No Elev", getString(R.string.aboutDlg_ElevData_NotDownloaded));
		}
		
		// PDFs
		source = source.replaceFirst("#PDF", getString(R.string.HelperView_Downloading_PDFs));
		// Status 3 shows the OK text and status 2 the bad text. Any other value blanks both
		// markers.
		switch (dataCheck.getPDFStatus()) {
		default:
			source = source.replaceFirst("#PDF OK", "");
			source = source.replaceFirst("#No PDF", "");
			break;
		case 2:		// found but bad
			source = source.replaceFirst("#PDF OK", "");
			source = source.replaceFirst("#No PDF", getString(R.string.HelperView_Downloading_PDFs_Bad));
			break;
		case 3:		// found and OK
			source = source.replaceFirst("#PDF OK", getString(R.string.HelperView_Downloading_PDFs_OK));
			source = source.replaceFirst("#No PDF", "");
			break;
		}
		
		return MyPrefs.saveStringToFile(root, DOWNLOADING_HTML, source);
	}
	
	private boolean isLocalPage(String url) {
		return url != null && url.regionMatches(true, 0, "file://", 0, 7);
	}
	
	private boolean testURL(String url) {
		// A prefix check only: http, https and any other string starting with http pass, and null
		// or empty fail.
		if (url != null && !url.isEmpty() && url.toLowerCase().startsWith("http")) {
			return true;
		}
		
		return false;
	}
	
	private void openURL(String url) {
		if (testURL(url)) {
			mWebView.loadUrl(url);
		}
	}
	
	private void openURLInBrowser(String url) {
		if (testURL(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);	
		}
	}
	
	private void setFullScreen(boolean fullScreen) {
		// Display changes need the caller to restart, so the flag is set before the preference is
		// written.
		mRestart = true; 
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("fullScreen", fullScreen);
		editor.commit();
		
		if (fullScreen) {
			// Goes through the handler like the worker threads do, which shows the toast from
			// message 47.
			MyPrefs.SendMessage(47, R.string.HelperView_NavBarHidden, mHandler, "");
		} else {
			MyPrefs.SendMessage(47, R.string.HelperView_NavBarDisplayed, mHandler, "");
		}
	}
	
	private void loadFirstURL(String path) {
		switch (mStartingPage) {
		case DATA_DOWNLOADING:
			mWebView.loadUrl("file://" + path +"/" + DOWNLOADING_HTML);
			break;
		case ADVERTISMENT:
			mWebView.loadUrl(path);
			break;
		default:
			mWebView.loadUrl("file://" + path +"/" + INDEX_HTML);
		}
	}
	
	private void setOptionsMenu(int optionsMenu) {
		// Advertisement mode hides the menu icon and keeps the right button's space INVISIBLE.
		// Every other mode shows both.
		switch (mStartingPage) {
		case ADVERTISMENT:
			mMenuVisibility = View.GONE;
			mButtonVisibility = View.INVISIBLE;
			break;
		default:
			mMenuVisibility = View.VISIBLE;
			mButtonVisibility = View.VISIBLE;
			break;
		}
	}
	
	private void fillUI(Intent data) {
		TextView tw = (TextView)findViewById(R.id.notes);
		// Notes and bottom buttons start hidden; only advertisement mode shows them again in
		// fillAdverisment.
		tw.setVisibility(View.GONE);
		LinearLayout ll = (LinearLayout)findViewById(R.id.bottomButtons);
		ll.setVisibility(View.GONE);
		
		switch (mStartingPage) {
		case ADVERTISMENT:
			fillAdverisment(data);
			setOptionsMenu(OPTIONS_MENU_HIDEN);
			break;
		default:
			setOptionsMenu(OPTIONS_MENU_HELPER);
			break;
		}
	}
	
	private void fillAdverisment(Intent data) {
		// Missing extras default to -1 or "". An empty title keeps the layout's heading, and empty
		// notes keep the notes view hidden.
		mAdvertisingID = data.getExtras().getInt(ADVERTISMENT_ID_KEY, -1);
		mAdvertisingLink = data.getExtras().getString(ADVERTISMENT_LINK_KEY, "");
		mDownloadLink = data.getExtras().getString(ADVERTISMENT_DOWNLOAD_LINK_KEY, "");
		String title = data.getExtras().getString(ADVERTISMENT_TITLE_KEY, "");
		String notes =  data.getExtras().getString(ADVERTISMENT_NOTES_KEY, "");
		
		if (!title.isEmpty()) { 
			TextView caption = (TextView)findViewById(R.id.headingInfo);
			caption.setText(title);	
		}
		
		TextView tw = (TextView)findViewById(R.id.notes);
		
		if (!notes.isEmpty()) {
			tw.setVisibility(View.VISIBLE);
			tw.setText(notes);	
		}
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.bottomButtons);
		ll.setVisibility(View.VISIBLE);
		
		// The download button is shown only when a download link was supplied, since
		// onDownloadPressed opens that link.
		if (!mDownloadLink.isEmpty()) {
			ImageButton btn = (ImageButton)findViewById(R.id.downloadButton);
			btn.setVisibility(View.VISIBLE);		
		} else {
			ImageButton btn = (ImageButton)findViewById(R.id.downloadButton);
			btn.setVisibility(View.GONE);
		}
	}
}
