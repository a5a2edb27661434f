package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import gps.ils.vor.glasscockpit.activities.ActivityCallback;

/**
 * The subscription of the app through Google Play Billing. The subscription level is only raised by a
 * purchase that Play reports as purchased (and acknowledged); without Play (no connection, no store)
 * nothing is bought and the level stays at what the last check with Play saved, which is "not found"
 * on a new install.
 */
public class BillingController
{
    public static final int LEVEL_NOT_FOUND = 0;
    public static final int LEVEL_UNLIMITED = 1;

    private static final String PREF_LEVEL = "BillingController.SubscriptionLevel";
    private static final String PREF_ID = "BillingController.SubscriptionId";
    private static final String PREF_UNLIMITED_ID = "BillingController.UnlimitedId";
    private static final String DEFAULT_UNLIMITED_ID = "subscription_unlimited";

    /**
     * Static, so every controller and caller shares one level; volatile, so a write from any
     * thread is seen by readers on other threads without locking.
     */
    private static volatile int subscriptionLevel = LEVEL_NOT_FOUND;
    private static volatile String lastSubscriptionId = "";

    private Context context = null;
    private BillingClient billingClient = null;
    private Object subscribeListener = null;
    private String unlimitedId = DEFAULT_UNLIMITED_ID;

    public BillingController()
    {
    }

    static Context getContext(BillingController controller)
    {
        return controller.context;
    }

    static Object getSubscribeListener(BillingController controller)
    {
        return controller.subscribeListener;
    }

    static BillingClient getBillingClient(BillingController controller)
    {
        return controller.billingClient;
    }

    public static boolean isSubscriptionUnlimited()
    {
        return subscriptionLevel == LEVEL_UNLIMITED;
    }

    public static int getSubscriptionLevel()
    {
        return subscriptionLevel;
    }

    static void setSubscriptionLevelNotFound()
    {
        subscriptionLevel = LEVEL_NOT_FOUND;
    }

    static String getLastSubscriptionId()
    {
        return lastSubscriptionId;
    }

    static void setLastSubscriptionId(String id)
    {
        lastSubscriptionId = id;
    }

    static String getFirstStringOrEmpty(List<String> strings)
    {
        // A null list, an empty list and a null first entry all give an empty id, so this never
        // returns null.
        if (strings == null || strings.isEmpty() || strings.get(0) == null)
            return "";
        return strings.get(0);
    }

    /** The product id of the unlimited subscription, as the settings hold it. */
    public void loadUnlimitedId(Context context)
    {
        // Without a stored value the built-in id is used; this call overwrites any id loaded
        // before.
        unlimitedId = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_UNLIMITED_ID, DEFAULT_UNLIMITED_ID);
    }

    public String getUnlimitedId()
    {
        return unlimitedId;
    }

    /** Keeps the activity the purchase flow runs in and reads the result of the last check with Play. */
    public void init(Context context)
    {
        this.context = context;
        // Reading the saved result here lets isSubscriptionUnlimited answer from the last check
        // before Play replies.
        loadSubscribedVersion();
    }

    /** The owner told when a subscription cannot be bought. */
    public void attachOwner(Object owner)
    {
        subscribeListener = owner;
    }

    private void createClient()
    {
        // The client is built at most once per controller, and never before init has given a
        // context.
        if (billingClient != null || context == null)
            return;
        billingClient = BillingClient.newBuilder(context)
                .setListener(new ListCallbackAdapter(this))
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /** Connects to Play and checks the subscriptions the account owns; the listener is told when the check ends. */
    public void startConnection(ActivityCallback listener)
    {
        createClient();
        if (billingClient == null) {
            // Without a client the saved level is reloaded and the listener is still told, so a
            // caller waiting for the check always gets an end.
            handleBillingUnavailable();
            listener.onCheckDone();
            return;
        }
        billingClient.startConnection(new LoadThread2(this, listener));
    }

    /** Starts buying the unlimited subscription. */
    public void subscribe()
    {
        createClient();
        // Without a client nothing is bought and the caller is not told.
        if (billingClient == null)
            return;
        billingClient.startConnection(new PurchaseResultListener(this));
    }

    /** Asks Play for the details (price, offers) of the unlimited subscription. */
    public void queryProductDetails(ProductDetailsResponseListener listener)
    {
        createClient();
        if (billingClient == null)
            return;
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Only the unlimited product is asked for, as a subscription; its id comes from
        // loadUnlimitedId or the default.
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(unlimitedId).setProductType(BillingClient.ProductType.SUBS).build());
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    public void launchPurchaseFlow()
    {
        queryProductDetails(new PurchaseFlowListener(this));
    }

    /** Without Play the level of the last check stays (on a new install: not found). */
    public void handleBillingUnavailable()
    {
        loadSubscribedVersion();
    }

    /** Purchased subscriptions raise the level; those not acknowledged yet are acknowledged first. */
    public void handlePurchases(List<Purchase> purchases)
    {
        boolean found = false;
        // A null list throws here; null entries are skipped.
        for (Purchase purchase : purchases) {
            if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                continue;
            // Purchases of other products are ignored and never raise the level.
            if (!purchase.getProducts().contains(unlimitedId))
                continue;
            found = true;
            // The level is raised in memory at once; it is saved here only for purchases already
            // acknowledged or when there is no client.
            subscriptionLevel = LEVEL_UNLIMITED;
            if (!purchase.isAcknowledged() && billingClient != null) {
                // An unacknowledged purchase is handed to AcknowledgeListener with its token, and
                // nothing is saved on this path here.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgeListener(this, purchase));
            } else {
                // With several matching purchases, the first product id of the last one is kept.
                lastSubscriptionId = getFirstStringOrEmpty(purchase.getProducts());
                saveSubscribedVersion(subscriptionLevel, lastSubscriptionId);
            }
        }
        if (!found) {
            // No purchased unlimited product, including an empty list, drops the level to not
            // found and saves that with an empty id, even if it was unlimited before.
            setSubscriptionLevelNotFound();
            saveSubscribedVersion(subscriptionLevel, "");
        }
    }

    public void saveSubscribedVersion(int level, String id)
    {
        // Without a context nothing is stored, and the in-memory level is left as the caller set
        // it.
        if (context == null)
            return;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(PREF_LEVEL, level);
        editor.putString(PREF_ID, id);
        // apply updates the in-memory preferences at once and writes the file in the background.
        editor.apply();
    }

    private void loadSubscribedVersion()
    {
        if (context == null)
            return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // On a new install both keys are absent, giving not found and an empty id.
        subscriptionLevel = prefs.getInt(PREF_LEVEL, LEVEL_NOT_FOUND);
        lastSubscriptionId = prefs.getString(PREF_ID, "");
    }
}
