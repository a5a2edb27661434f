package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * gps.ils.vor.glasscockpit.tools.PurchaseFlowListener
 */
public final class PurchaseFlowListener implements m1.l_2
{
    final BillingController billingController;


    public PurchaseFlowListener(BillingController billingController_)
    {
        billingController=billingController_;
    }

    @Override
    public final void a(m1.g_2 pBillingResult, n2.i_2 productDetailsResult_)
    {
        // The list is read before the result code is checked; on code 0 with an empty or null list
        // nothing is shown.
        List getProductDetailsList=(List) productDetailsResult_.b_2;

        if (pBillingResult.a == 0)
        {
            if (getProductDetailsList != null && getProductDetailsList.size() > 0)
            {
                m1.k_2 product = (m1.k_2) getProductDetailsList.get(0);

                if (product != null)
                {
                    // Uses the first offer of the first product only; no offer throws
                    // IndexOutOfBoundsException.
                    String offerToken = ((m1.j_2) product.h.get(0)).a;
                    Log.d("AAA","offerToken = "+offerToken);

                    // Params of the product to buy: the product and its offer token
                    a2.e productParams = new a2.e(17, false);
                    productParams.b_2 = product;
                    if (product.a() != null)
                    {
                        String defaultOfferToken = product.a().a;
                        if (defaultOfferToken != null)
                            productParams.g = defaultOfferToken;
                    }
                    // The first offer token overwrites any default token set above, and an empty
                    // one aborts with an exception.
                    if (TextUtils.isEmpty(offerToken))
                        throw new IllegalArgumentException("offerToken can not be empty");
                    productParams.g = offerToken;

                    com.google.common.collect.f_2 immutableList = com.google.common.collect.e.g(new Object[]{new m1.e(productParams)});
                    ArrayList paramsList = new ArrayList<>(immutableList);
                    if (paramsList.isEmpty())
                        throw new IllegalArgumentException("Details of the products must be provided.");
                    for (Object params : paramsList)
                    {
                        if (params == null)
                            throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                    }

                    // Billing flow params
                    m1.f_2 flowParams = new m1.f_2();
                    JSONObject productJson = ((m1.e) paramsList.get(0)).a.b;
                    flowParams.a = !productJson.optString("packageName").isEmpty();
                    // Both inputs are null, so these flags are always false and the check below
                    // never throws.
                    boolean hasOldPurchase = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
                    boolean noExternalTransaction = TextUtils.isEmpty(null);
                    if (hasOldPurchase && !noExternalTransaction)
                        throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                    flowParams.b = new k.m_2();
                    flowParams.d = new ArrayList<>();
                    flowParams.c = com.google.android.gms.internal.play_billing.s_2.l(paramsList);

                    // The launch result is checked, but the message shown carries the debug text
                    // of the earlier query result.
                    if (BillingController.getBillingClient(billingController).c((Activity) BillingController.getContext(billingController), flowParams).a != 0)
                    {
                        InfoDialogManager.showToast(1, BillingController.getContext(billingController), (BillingController.getContext(billingController).getString(R.string.FIFActivity_BillingError) + " " + pBillingResult.c).trim());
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
            // trim() removes the trailing space when the debug message is empty.
            InfoDialogManager.showToast(1, BillingController.getContext(billingController), (BillingController.getContext(billingController).getString(R.string.FIFActivity_BillingError) + " " + pBillingResult.c).trim());
        }
    }

}
