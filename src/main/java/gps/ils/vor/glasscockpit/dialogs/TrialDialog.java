/*
 * Licence prompt offering a trial, a purchase, a promo code, subscription management or exit; the
 * trial, purchase and exit choices are reported to a MainMenuActionListener. onCreate sizes the
 * window and calls setupLinksAndCheck. That method closes the dialog at once when LicenceManager
 * already grants access, and otherwise registers a RouteLoadListener with the LicenceManager.
 * Promo codes are entered in a ConfirmDialog and checked on a PromoCodeThread behind a progress
 * dialog, and getActivationMessage maps the result codes to text. Price text is built from Play
 * Billing ProductDetails through handleSubscriptionResult and describePurchase.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.MainMenuActionListener;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.LicenceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TrialDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final Context context;
    private final boolean hideUi;
    private final LicenceManager fifLicence;
    public static final int NONE_STATE = 0;
    /**
     * Typed as DialogMarker2, but the constructor only ever assigns a MainMenuActionListener,
     * which is what makes the casts in onClick and dismissAndNotify hold.
     */
    private final DialogMarker2 listener;
    /**
     * Starts at 1; in this class it is touched only through the static accessors.
     */
    private int checkPriceTryNum = 1;

    /**
     * These static accessors let other classes in the package read and set this dialog's private
     * fields.
     */
    public static Activity getActivity(TrialDialog owner) {
        return owner.activity;
    }

    public static int getCheckPriceTryNum(TrialDialog owner) {
        return owner.checkPriceTryNum;
    }

    public static Context getOwnerContext(TrialDialog owner) {
        return owner.context;
    }

    public static LicenceManager getLicence(TrialDialog owner) {
        return owner.fifLicence;
    }

    public static void setCheckPriceTryNum(TrialDialog owner, int checkPriceTryNum) {
        owner.checkPriceTryNum = checkPriceTryNum;
    }

    /**
     * Takes only the first subscription offer and its first phase. If either list is empty or null,
     * nothing happens. The UI update is posted to the UI thread, so this may be called from a
     * background thread, provided context is an Activity.
     */
    public static void handleSubscriptionResult(TrialDialog owner, ProductDetails result) {
        PriceUpdateTask updateTask;

        if (result.getSubscriptionOfferDetails() != null && result.getSubscriptionOfferDetails().size() > 0) {
            ProductDetails.SubscriptionOfferDetails item = result.getSubscriptionOfferDetails().get(0);

            if (item != null &&
                    item.getPricingPhases().getPricingPhaseList() != null && item.getPricingPhases().getPricingPhaseList().size() > 0) {
                ProductDetails.PricingPhase phase = item.getPricingPhases().getPricingPhaseList().get(0);

                if (phase != null) {
                    updateTask = new PriceUpdateTask(owner, phase);
                    ((Activity) owner.context).runOnUiThread(updateTask);
                }
            }
        }
    }


    public TrialDialog(Context context, Activity activity, boolean hideUI, MainMenuActionListener listener, LicenceManager fifLicence) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.hideUi = hideUI;
        this.listener = listener;
        this.fifLicence = fifLicence;

        // Outside touches do not close the dialog, and the default cancel path is off; back is
        // routed to dismissAndNotify by onBackPressed.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        AppUtils.setBackCallback(this, new DialogDispatchRunnable(24, this));
    }

    /**
     * Returns the formatted price, a newline and a period label. P1W, P1M and P1Y use the singular
     * plural strings. Other ISO 8601 periods are converted to days as years × 365 + weeks × 7 +
     * days; for example, P2W gives 14, written as 14 followed by the day plural for 14. If a
     * matched group has no number, NumberFormatException leaves days at -1 and only the price line
     * is returned.
     */
    public String describePurchase(ProductDetails.PricingPhase phase) {
        String cost = phase.getFormattedPrice();
        String period = phase.getBillingPeriod();
        // Micros divided by one million, e.g. 4,990,000 gives 4.99; this value is used only in the
        // debug log.
        double price = phase.getPriceAmountMicros() / 1E6;
        Log.d("AAA", "priceMicros: " + price + ", " + period);
        String result = cost + "\n";
        int days = -1;

        switch (period) {
            case "P1W":
                result += activity.getResources().getQuantityString(R.plurals.plural_week, 1);
                break;

            case "P1M":
                result += activity.getResources().getQuantityString(R.plurals.plural_month, 1);
                break;

            case "P1Y":
                result += activity.getResources().getQuantityString(R.plurals.plural_year, 1);
                break;

            default:

                try {
                    Pattern pattern = Pattern.compile("^P((\\d)*Y)?((\\d)*W)?((\\d)*D)?");
                    Matcher matcher = pattern.matcher(period);

                    // Sum of the years, weeks and days of the period
                    int total = 0;

                    while (matcher.find()) {
                        if (matcher.group(1) != null) {
                            total += 365 * Integer.valueOf(matcher.group(2));
                        }

                        if (matcher.group(3) != null) {
                            total += 7 * Integer.valueOf(matcher.group(4));
                        }

                        if (matcher.group(5) != null) {
                            total += Integer.valueOf(matcher.group(6));
                        }
                    }

                    days = total;
                } catch (java.lang.NumberFormatException e) {
                    e.printStackTrace();
                }

                if (days >= 0) {
                    result += "" + days + " ";
                    result += activity.getResources().getQuantityString(R.plurals.plural_day, days);
                }

                break;
        }

        return result;
    }

    /**
     * Maps a promo check result code to a message: codes 1 and 2 both depend on the static
     * LicenceManager.mPromoOK flag, -5 reads the same as an expired code, and any unlisted code,
     * including 0, gives the generic activation failure.
     */
    public static String getActivationMessage(Context context, int retVal) {
        switch (retVal) {
            case 1:
            case 2:
                if (LicenceManager.mPromoOK)
                    return context.getString(R.string.trialDlg_PromoCodeOK);
                else
                    return context.getString(R.string.trialDlg_PromoCodeExpired);

            case -3:
                return context.getString(R.string.trialDlg_PromoCodeNotFound);

            case -4:
                return context.getString(R.string.trialDlg_PromoCodeNotPossibeToReuse);

            case -5:
                return context.getString(R.string.trialDlg_PromoCodeExpired);

            default: {
                return context.getString(R.string.trialDlg_ActivationFailed);
            }
        }
    }

    /**
     * The progress dialog is shown before the thread starts and is handed to the thread, which
     * runs the check off the UI thread.
     */
    public static void checkPromoCode(TrialDialog trialDialog, String promoCode) {
        String progressTitle = trialDialog.getContext().getString(R.string.trialDlg_CheckingPromoCode);
        String defMessage = trialDialog.getContext().getString(R.string.dialogs_PleaseWait);
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(trialDialog.context, progressTitle, defMessage, trialDialog.hideUi);
        PromoCodeThread promoThread = new PromoCodeThread(trialDialog, promoCode, progressDlg);
        promoThread.start();
    }

    public void checkLicence() {
        this.fifLicence.registerListener(new RouteLoadListener(this));
    }

    /**
     * Must run after setContentView, because it looks up views in the inflated layout;
     * LinkMovementMethod makes the links inside both labels clickable.
     */
    public void setupLinksAndCheck() {
        TextView www = (TextView) this.findViewById(R.id.wwwInfo);
        www.setMovementMethod(LinkMovementMethod.getInstance());

        TextView wwwInfo = (TextView) this.findViewById(R.id.infoSubscriptionLabel);
        wwwInfo.setMovementMethod(LinkMovementMethod.getInstance());

        // When already licensed, the dialog closes during its own onCreate and the listener
        // registration is skipped.
        if (LicenceManager.hasAccess()) {
            try {
                dismiss();
            } catch (Exception e) {
            }
        } else {
            checkLicence();
        }
    }


    @Override
    public void show() {
        if (this.hideUi) {
            Window dialogWindow = getWindow();
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();

            FIFActivity.hideSystemUi(getWindow().getDecorView());
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }

    @Override
    public void onClick(View v) {
        // Trial and purchase dismiss first and then notify the listener; promo opens a
        // ConfirmDialog whose two callbacks receive this dialog.
        switch (v.getId()) {
            case R.id.cancelTitleButton:
                dismissAndNotify();
                break;

            case R.id.trialButton:
                try {
                    dismiss();
                } catch (Exception e) {
                }

                ((MainMenuActionListener) this.listener).onDialogRequested();
                break;

            case R.id.promoButton:
                NoOpCallback3 cancelCallback = new NoOpCallback3(this);
                PromoCodeListener2 promoCallback = new PromoCodeListener2(this);
                // The entry starts empty and shows the locked icon; hideUi is passed so the nested
                // dialog follows the same immersive setting.
                ConfirmDialog dlg = new ConfirmDialog(this.context, cancelCallback, promoCallback, this.hideUi);
                dlg.setTitle(R.string.trialDlg_PromoCode);
                dlg.setEditText("");
                dlg.setIconResource(R.drawable.icon_locked_white);
                dlg.show();
                break;

            case R.id.purchaseButton:
                try {
                    dismiss();
                } catch (Exception e) {
                }

                ((MainMenuActionListener) this.listener).onRestartRequested();
                break;
            case R.id.manageSubscription:
                FIFActivity.openSubscriptions(this.getContext());
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_trial);
        // The window is 90% of the screen width in portrait and 70% in landscape, with height
        // wrapping the content. Example: a 1080 px wide portrait screen gives 972 px, and a 2340
        // px wide landscape screen gives 1638 px.
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        float width = metrics.widthPixels;
        float height = metrics.heightPixels;
        double ratio;

        if (height > width)
            ratio = 0.9;
        else
            ratio = 0.7;

        getWindow().setLayout((int) (ratio * width), LayoutParams.WRAP_CONTENT);

        // Runs before the click listeners are set; if access is already granted, the dialog is
        // dismissed here.
        this.setupLinksAndCheck();

        this.findViewById(R.id.trialButton).setOnClickListener(this);
        this.findViewById(R.id.purchaseButton).setOnClickListener(this);
        this.findViewById(R.id.promoButton).setOnClickListener(this);
        this.findViewById(R.id.cancelTitleButton).setOnClickListener(this);
        this.findViewById(R.id.manageSubscription).setOnClickListener(this);
    }

    /**
     * Exit path shared by the title cancel button and the back press; dismiss errors are ignored
     * so the listener is still told.
     */
    public void dismissAndNotify() {
        try {
            dismiss();
        } catch (Exception e) {
        }

        ((MainMenuActionListener) this.listener).onExitRequested();
    }

    @Override
    public void onBackPressed() {
        dismissAndNotify();
    }
}
