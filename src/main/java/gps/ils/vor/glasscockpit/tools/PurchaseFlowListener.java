/*
 * Receives product details from the billing library and launches the purchase flow for the first
 * product returned, using the offer token of that product's first subscription offer.
 * BillingController supplies the billing client and the context, and that context is cast to
 * Activity for launchBillingFlow. A non-OK query response, a null first product or a failed launch
 * shows a billing error toast. An OK response with a null or empty list does nothing.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

import java.util.ArrayList;
import java.util.List;


/**
 * gps.ils.vor.glasscockpit.tools.PurchaseFlowListener
 */
public final class PurchaseFlowListener implements ProductDetailsResponseListener
{
    final BillingController billingController;


    public PurchaseFlowListener(BillingController billingController_)
    {
        billingController=billingController_;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult pBillingResult, QueryProductDetailsResult productDetailsResult_)
    {
        List<ProductDetails> getProductDetailsList=productDetailsResult_.getProductDetailsList();

        // Response code 0 is BillingResponseCode.OK in the Play Billing library.
        if (pBillingResult.getResponseCode() == 0)
        {
            if (getProductDetailsList != null && getProductDetailsList.size() > 0)
            {
                ProductDetails product = getProductDetailsList.get(0);

                if (product != null)
                {
                    // Assumes the product is a subscription with at least one offer; only the
                    // first offer's token is used.
                    String offerToken = product.getSubscriptionOfferDetails().get(0).getOfferToken();
                    Log.d("AAA","offerToken = "+offerToken);

                    // Params of the product to buy: the product and its offer token; an empty
                    // token aborts with an exception.
                    if (TextUtils.isEmpty(offerToken))
                        throw new IllegalArgumentException("offerToken can not be empty");
                    // The flow takes a list of product params; here it holds the single product
                    // with its offer token.
                    BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(product).setOfferToken(offerToken).build();
                    List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
                    paramsList.add(productParams);

                    // Billing flow params
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build();

                    // When the launch returns a non-zero code, the toast joins the error string
                    // with the debug message of the product query result and trims the text.
                    if (BillingController.getBillingClient(billingController).launchBillingFlow((Activity) BillingController.getContext(billingController), flowParams).getResponseCode() != 0)
                    {
                        InfoDialogManager.showToast(1, BillingController.getContext(billingController), (BillingController.getContext(billingController).getString(R.string.FIFActivity_BillingError) + " " + pBillingResult.getDebugMessage()).trim());
                    }
                }
                else
                {
                    InfoDialogManager.showToastResource(BillingController.getContext(billingController), R.string.FIFActivity_BillingError, 1);
                }
            }
        }
        else
        {
            // The query itself failed, so its own debug message is appended to the error text.
            InfoDialogManager.showToast(1, BillingController.getContext(billingController), (BillingController.getContext(billingController).getString(R.string.FIFActivity_BillingError) + " " + pBillingResult.getDebugMessage()).trim());
        }
    }

}
