/*
 * Handles the billing library's answer to a purchases query. An absent or empty list marks the
 * subscription level as not found and saves that level with an empty string. Otherwise the
 * purchases go to the owner's billing controller. Either way, the owner's listener is then told
 * the check is done.
 */
package gps.ils.vor.glasscockpit.tools;

import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import gps.ils.vor.glasscockpit.activities.ActivityCallback;

public final class ResolutionPickerListener implements PurchasesResponseListener
{
	final LoadThread2 owner;
	
	public ResolutionPickerListener(LoadThread2 o)
	{
		owner = o;
	}

	@Override
	public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
	{
		// Null and empty lists are treated alike, and billingResult is not examined.
		if ((purchases == null) || (purchases.size() <= 0))
	  	{
			BillingController.setSubscriptionLevelNotFound();
			// The not-found level is set first, so the getSubscriptionLevel call reads and saves
			// that value.
			owner.billingController.saveSubscribedVersion(BillingController.getSubscriptionLevel(), "");
	  	}
		else
			owner.billingController.handlePurchases(purchases);
		((ActivityCallback)owner.listener).onCheckDone();
	}
}
