/*
 * Turns numbered messages posted to this Handler into actions on the main activity. Each msg.what
 * code selects one action, such as a toast, showing or hiding progress, opening a dialog, settings
 * or another activity, or reloading navigation data. Payloads travel in the message's data bundle:
 * a string under "message" and an int under "total". Each case reads only the part it needs.
 * Because handleMessage runs on the looper given to the constructor, code on other threads can
 * post here and the activity calls still run on that looper's thread.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemDialog;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.MessageHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.DocumentUtils;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.RouteManager;

import geo.NavItem;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;

public final class FifMessageHandler extends Handler {
    final FIFActivity fifActivity;

    /**
     * The looper decides which thread handleMessage runs on. The activity reference is held for
     * the handler's whole life.
     */
    public FifMessageHandler(FIFActivity activity, Looper looper) {
        super(looper);
        this.fifActivity = activity;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        try {
            // A missing string is turned into an empty one, so later cases can call isEmpty or
            // split without a null check.
            String message = msg.getData().getString("message");
            if (message == null) {
                message = "";
            }
            // Codes not listed fall into default and are ignored. Some codes share an action: 14
            // and 37 both exit, and 51 and 67 both open settings.
            switch (msg.what) {
                case 3:
                    MessageHelper.showMessage(Toast.LENGTH_LONG, this.fifActivity, message);
                    break;
                case 9:
                    FIFActivity.getProgressIndicator(this.fifActivity).showProgress();
                    break;
                case 10:
                    FIFActivity.getProgressIndicator(this.fifActivity).hideProgress();
                    break;
                case 12:
                    this.fifActivity.showLicenceInfo();
                    break;
                case 13:
                    // The int under "total" is read by several codes. Here it is a count, while
                    // code 47 uses it as a string resource id and code 59 as the progress total.
                    AppUtils.showCountInfo(this.fifActivity, msg.getData().getInt("total"));
                    break;
                case 14:
                    this.fifActivity.exitApp();
                    break;
                case 24:
                    boolean hideUi = FIFActivity.hideUi;
                    try {
                        if (!message.isEmpty()) {
                            // The string is split on ';', for example "a;b" gives two parts that
                            // are passed to the document picker in order. An empty string or a
                            // single part opens nothing.
                            String[] parts = message.split("[;]");
                            if (parts.length >= 2) {
                                DocumentUtils.showDocumentPicker(this.fifActivity, this.fifActivity, parts[0], parts[1], hideUi);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 27:
                    this.fifActivity.checkLicence();
                    break;
                case 37:
                    this.fifActivity.exitApp();
                    break;
                case 39:
                    FIFActivity.applyLicence(this.fifActivity);
                    Context fifActivity = this.fifActivity;
                    int defaultLicence = LicenceManager.getPromoDaysLeft();
                    // Only when 0 to 14 days of the promo code remain does a timed notice appear.
                    // For example, 3 days left formats 3 into the expiration text, while -1 or 15
                    // shows nothing.
                    if (defaultLicence >= 0 && defaultLicence < 15) {
                        try {
                            MessageHelper.showTimedMessage(fifActivity.getString(R.string.trialDlg_PromoCode), String.format(fifActivity.getString(R.string.FIFActivity_PromoCodeExpirationInfo), new Object[]{Integer.valueOf(defaultLicence)}), "", 60000L, 2, 2, true, null);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    break;
                case 41:
                    FIFActivity.getNavEngine(this.fifActivity).loadSelectedNav1(true);   // the stored NAV1 (direct-to), screens reset
                    FIFActivity.getNavEngine(this.fifActivity).routeNavEngine.refreshWaypoints();
                    FIFActivity.getNavEngine(this.fifActivity).routeNavEngine.updateRouteDisplay();
                    break;
                case 43:
                    this.fifActivity.showWarning(message);
                    break;
                case 44:
                    NavItemDialog dialog = new NavItemDialog(this.fifActivity);
                    dialog.init(msg.getData().getInt("total"), this.fifActivity, message);
                    this.fifActivity.showNavItemDialog(dialog);
                    break;
                case 45:
                    FIFActivity.getNavEngine(this.fifActivity).loadSelectedNav2();   // the stored NAV2, screens reset
                    FIFActivity.getRenderer(this.fifActivity).markReloadScreen();
                    break;
                case 47:
                    // The "total" int must be a valid string resource id. A bad id throws, and the
                    // outer catch absorbs it.
                    MessageHelper.showMessage(Toast.LENGTH_LONG, this.fifActivity, this.fifActivity.getString(msg.getData().getInt("total")));
                    break;
                case 50:
                    this.fifActivity.showInfoText(message);
                    break;
                case 51:
                    this.fifActivity.openSettings();
                    break;
                case 52:
                    this.fifActivity.refreshRoute();
                    break;
                case 53:
                    this.fifActivity.refreshData();
                    break;
                case 59:
                    FIFActivity.setProgressTotal(this.fifActivity, msg.getData().getInt("total"));
                    break;
                case 60:
                    this.fifActivity.updateStatus();
                    break;
                case 65:
                    FIFActivity.requestLocationPermission(this.fifActivity);
                    break;
                case 66:
                    // Opens the system location-source settings screen.
                    this.fifActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    break;
                case 67:
                    this.fifActivity.openSettings();
                    break;
                case 69:
                    if (!RouteManager.isRouteActive()) {
                        this.fifActivity.showRouteHint();
                    }
                    break;
                case 76:
                    // Opens this package's store page through a market URI and then exits the app.
                    this.fifActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=gps.ils.vor.glasscockpit")));
                    this.fifActivity.exitApp();
                    break;
                case 77:
                    this.fifActivity.showStatusMessage(message);
                    break;
                case 94:
                    FIFActivity.showNotice(this.fifActivity, message);
                    break;
                case 95:
                    FIFActivity.stepProgress(this.fifActivity);
                    break;
                case 96:
                    FIFActivity.reloadRunways(this.fifActivity, this.fifActivity);
                    break;
                case 97:
                    this.fifActivity.onPurchaseSuccess();
                    // The purchase is recorded first. The thank-you dialog is then shown only if
                    // the activity is not finishing.
                    ConfirmDialog dlg = new ConfirmDialog(this.fifActivity, null, new InputIgnorer(this.fifActivity), FIFActivity.hideUi);
                    dlg.setTitle((int) R.string.FIFActivity_PurchaseOKTitle);
                    dlg.setMessageResource(R.string.FIFActivity_PurchaseOKText);
                    dlg.setIconResource(R.drawable.icon_smile_white);
                    if (!this.fifActivity.isFinishing()) {
                        dlg.show();
                    }
                    break;
                case 98:
                    FIFActivity.showCountMessage(msg.getData().getInt("total"), this.fifActivity, message);
                    break;
                case 99:
                    String[] fields = message.split("[;]");
                    // the request code depends on the launcher mode
                    int requestCode = NotamEngine.getSource();
                    // NotamEngine source 0 maps to request code 10136 and source 1 to 10141. Any
                    // other source leaves the switch without opening the query activity.
                    if (requestCode == 0) {
                        requestCode = 10136;
                    } else if (requestCode == 1) {
                        requestCode = 10141;
                    } else {
                        break;
                    }
                    // Fields 1 to 3 of the ';'-split message are passed on and field 0 is not
                    // used. A message with fewer than four fields throws an index error, which the
                    // outer catch absorbs.
                    NotamEngine.openNotamQueryActivity(this.fifActivity, this.fifActivity, fields[1], fields[2], fields[3], requestCode);
                    break;
                case 100:
                    NavItem wi = new NavItem();
                    // The message is parsed as one navigation item line. If parsing fails, no
                    // position is shown.
                    if (wi.parseLine(message)) {
                        // Latitude and longitude are narrowed from double to float for the display
                        // call.
                        this.fifActivity.showPosition((float) wi.latitude, (float) wi.longitude, wi.name, false);
                    }
                    break;
                case 102:
                    FIFActivity.showResultMessage(msg.getData().getInt("total"), this.fifActivity, message);
                    break;
                case 103:
                    this.fifActivity.updateLicenceStatus();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
