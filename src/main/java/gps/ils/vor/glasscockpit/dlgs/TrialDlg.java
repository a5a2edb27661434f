/*
 * Presents a licence dialog that can't be cancelled and offers a trial, purchase, promo code or
 * subscription management, reporting the choice to an OnTrialDlgListener. onCreate sizes the
 * window and calls showInfo. showInfo dismisses at once if the unlimited licence is already valid;
 * otherwise it asks FIFLicence for the subscription price. The price arrives on a billing
 * callback, is retried on failure up to five queries in total, and is written to the layout on the
 * UI thread. Promo codes are typed into a MessageDlg and activated on a background thread. The
 * result is then toasted and showInfo runs again.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The trial, purchase and cancel paths, and back, each dismiss first and then call exactly one
 * listener method.
 */
public class TrialDlg extends Dialog implements android.view.View.OnClickListener
{
    public interface OnTrialDlgListener {
        public void cancelPressed();
        public void purchasePressed();
        public void trialPressed();
    }

    /**
     * When true, show() keeps the system bars hidden, and the flag is passed on to the promo and
     * progress dialogs.
     */
    private final boolean hideUi;
    private final OnTrialDlgListener listener;
    private final Context context;
    private final Activity activity;
    private final FIFLicence fifLicence;
    /**
     * Counts price queries; it starts at 1 and is never reset. A retry runs only while the counter
     * is at most 5, so at most five queries are made over the dialog's lifetime, including reruns
     * of showInfo after a promo code.
     */
    private int checkPriceTryNum = 1;

    public TrialDlg(Context context, Activity activity, boolean hideUi, OnTrialDlgListener listener, FIFLicence fifLicence) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.hideUi = hideUi;
        this.listener = listener;
        this.fifLicence = fifLicence;
        // Outside taps and the cancel key don't close the dialog; it closes only through its
        // buttons or back, and back calls cancelPressed.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Routes back navigation registered through AppUtils to closeApplication, like
        // onBackPressed.
        AppUtils.setBackCallback(TrialDlg.this, () -> { closeApplication(); });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_trial);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        Window window = getWindow();
        // Width is 90% of the screen width in portrait and 70% in landscape. Example: 1080x2340
        // gives (int)(1080*0.9) = 972 pixels.
        window.setLayout(height > width ? (int) ((float) width * 0.9) : (int) ((float) width * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
        showInfo();
        findViewById(R.id.trialButton).setOnClickListener(this);
        findViewById(R.id.purchaseButton).setOnClickListener(this);
        findViewById(R.id.promoButton).setOnClickListener(this);
        findViewById(R.id.cancelTitleButton).setOnClickListener(this);
        findViewById(R.id.manageSubscription).setOnClickListener(this);
    }

    @Override
    public void show() {
        // The window is shown non-focusable and the flag is cleared only after hideSystemUi is
        // applied to its decor view, so gaining focus doesn't bring the system bars back before
        // they are hidden.
        if( hideUi ) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }

    @Override
    public void onBackPressed() {
        closeApplication();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.trialButton:
                onTrialPressed();
                break;
            case R.id.purchaseButton:
                purchaseApplication();
                break;
            case R.id.promoButton:
                addPromoCode();
                break;
            case R.id.cancelTitleButton:
                closeApplication();
                break;
            case R.id.manageSubscription:
                FIFActivity.manageSubscription(getContext());
                break;
        }
    }

    /**
     * Dismiss errors are ignored so the listener is still called; the same holds in onTrialPressed
     * and purchaseApplication.
     */
    private void closeApplication()
    {
        try {
            dismiss();
        }catch (Exception e) {}
        listener.cancelPressed();
    }

    private void onTrialPressed()
    {
        try {
            dismiss();
        }catch (Exception e) {}
        listener.trialPressed();
    }

    private void purchaseApplication()
    {
        try {
            dismiss();
        }catch (Exception e) {}
        listener.purchasePressed();
    }

    private void showInfo() {
        ((TextView)findViewById(R.id.wwwInfo)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)findViewById(R.id.infoSubscriptionLabel)).setMovementMethod(LinkMovementMethod.getInstance());
        // Already licensed: the dialog dismisses without calling any listener and skips the price
        // query.
        if( FIFLicence.isUnlimitedOk() ) {
            try {
                dismiss();
            }catch (Exception e) {}
            return;
        }
        checkPriceAsync();
    }

    /**
     * Takes the first pricing phase of the first subscription offer. A null or empty value at any
     * level leaves the price text unchanged. The view update is posted to the UI thread because
     * the billing callback may arrive on another thread, and context must be an Activity for that
     * cast.
     */
    private void fillPriceAsync(ProductDetails details) {
        if(details == null ) return;
        List<ProductDetails.SubscriptionOfferDetails> subsDetails=details.getSubscriptionOfferDetails();
        if(subsDetails == null || subsDetails.size() == 0)
            return;
        final ProductDetails.SubscriptionOfferDetails offerDetails = subsDetails.get(0);
        if( offerDetails == null ) // no subscriptions available
            return;
        List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
        if(pricingPhases == null || pricingPhases.size() == 0) return;
        final ProductDetails.PricingPhase pricingPhase = pricingPhases.get(0);
        if( pricingPhase == null ) return;

        String priceStr = pricingPhase.getFormattedPrice();
        String billingPeriod = pricingPhase.getBillingPeriod();
        long priceMicros = pricingPhase.getPriceAmountMicros();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TextView priceView = (TextView)findViewById(R.id.priceInfo);
                    priceView.setText(getPriceButtonString(pricingPhase));
                    // A price amount below one micro, i.e. zero, makes the free label visible.
                    if( pricingPhase.getPriceAmountMicros() < 1 )
                        findViewById(R.id.infoFreeLabel).setVisibility(View.VISIBLE);
                }catch (Exception e) { e.printStackTrace(); }
            }
        });
    }

    /**
     * Returns the formatted price, a newline, then the period text. Example: P1M gives the price
     * followed by the singular month string.
     */
    public String getPriceButtonString(ProductDetails.PricingPhase pricingPhase) {
        String priceStr = pricingPhase.getFormattedPrice();
        String billingPeriod = pricingPhase.getBillingPeriod();
        Log.d("AAA", "priceMicros: "+pricingPhase.getPriceAmountMicros()/1000000.+", "+billingPeriod);
        return priceStr+"\n"+getPeriodString(billingPeriod);
    }


    /**
     * P1Y, P1W and P1M map to singular plural strings. Other periods are turned into a day count
     * by parseDuration, and a negative count gives an empty string.
     */
    public String getPeriodString(String billingPeriod) {
        switch(billingPeriod) {
            case "P1Y": return activity.getResources().getQuantityString(R.plurals.plural_year, 1);
            case "P1W": return activity.getResources().getQuantityString(R.plurals.plural_week, 1);
            case "P1M": return activity.getResources().getQuantityString(R.plurals.plural_month, 1);
            default:
                int days = parseDuration(billingPeriod);
                if( days < 0 ) return "";
                return ""+days+" "+activity.getResources().getQuantityString(R.plurals.plural_day, days);
        }
    }

    /**
     * Matches only a leading P followed by optional years, weeks and days, counting a year as 365
     * days. Example: P1W3D gives 7+3 = 10 and P2Y gives 730. A string without a leading P returns
     * 0, and a number too large for int returns -1.
     */
    public static int parseDuration(String duration) {
        try {
            int years = 0, weeks = 0, days = 0;
            Pattern p = Pattern.compile("^P((\\d+)Y)?((\\d+)W)?((\\d+)D)?");
            Matcher matcher = p.matcher(duration);
            while (matcher.find()) {
                if (matcher.group(1) != null)
                    years = Integer.valueOf(matcher.group(2));
                if (matcher.group(3) != null)
                    weeks = Integer.valueOf(matcher.group(4));
                if (matcher.group(5) != null)
                    days = Integer.valueOf(matcher.group(6));
            }
            return  365 * years + 7 * weeks + days;
        }catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
    }


    private void checkPriceAsync() {
        fifLicence.getUnlimitedPriceAsync(new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> products) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (ProductDetails details : products) {
                        // Only the product whose id equals the unlimited subscription id, ignoring
                        // case, is used; other products in the list are ignored.
                        if (details != null && details.getProductId().equalsIgnoreCase(fifLicence.getSubscriptionUnlimitedID())) {
                            fillPriceAsync(details);
                            break;
                        }
                    }
                }
                else
                {
                    checkPriceTryNum++;
                    if( checkPriceTryNum <= 5 ) {
                        // Retries after 300 ms on a new thread so the billing callback thread
                        // isn't blocked by the sleep.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(300);
                                    checkPriceAsync();
                                } catch (Exception e) { }

                            }
                        }.start();
                    }
                }
            }
        });
    }

    private void addPromoCode() {
            MessageDlg msgDlg = new MessageDlg(context, new MessageDlg.CancelListener() {
                @Override
                public void cancelPressed() {
                }
            }, new MessageDlg.OkListener() {
                @Override
                public void okPressed(String code) {
                    // Codes shorter than 24 characters are rejected with a toast and never reach
                    // activatePromoCode.
                    if (code.length() < 24) {
                        InfoEngine.toastAsync(context, R.string.trialDlg_BadPromoCode, Toast.LENGTH_LONG);
                        return;
                    }
                    addPromoCodeThread(code);
                }
            }, hideUi);
            msgDlg.setTitle(R.string.trialDlg_PromoCode);
            msgDlg.setEdit("");
            msgDlg.setTitleIcon(R.drawable.icon_locked_white);
            msgDlg.show();
    }

    private void addPromoCodeThread(String code) {
        // The progress dialog appears before activation runs off the UI thread. The result is
        // posted back to the activity's UI thread, which dismisses the progress, toasts the
        // outcome and reruns showInfo, so a now-valid licence closes this dialog.
        ProgressDlg progressDlg = ProgressDlg.showProgressDlg(context, getContext().getString(R.string.trialDlg_CheckingPromoCode), getContext().getString(R.string.dialogs_PleaseWait), hideUi);
            new Thread() {
                @Override
                public void run() {
                    int res = FIFLicence.activatePromoCode(context, code);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDlg.dismissProgress(progressDlg, activity);
                            InfoEngine.toast(context, getPromoCodeActivationResultString(context, res), Toast.LENGTH_LONG);
                            showInfo();
                        }
                    });
                }
            }.start();
    }

    /**
     * -3, -4 and -5 map to specific failure messages. 1 and 2 report success only if
     * FIFLicence.isPromoOk holds at that moment and report expiry otherwise. Any other code gives
     * the generic activation failure.
     */
    public static String getPromoCodeActivationResultString(Context context, int res) {
        switch (res) {
            case -3: return context.getString(R.string.trialDlg_PromoCodeNotFound);
            case -4: return context.getString(R.string.trialDlg_PromoCodeNotPossibeToReuse);
            case -5: return context.getString(R.string.trialDlg_PromoCodeExpired);
            case 1:
            case 2: return FIFLicence.isPromoOk() ? context.getString(R.string.trialDlg_PromoCodeOK) : context.getString(R.string.trialDlg_PromoCodeExpired);
            default: return context.getString(R.string.trialDlg_ActivationFailed);
        }
    }
}
