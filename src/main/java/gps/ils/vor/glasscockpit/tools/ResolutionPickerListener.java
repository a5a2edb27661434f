package gps.ils.vor.glasscockpit.tools;

import java.util.List;

import gps.ils.vor.glasscockpit.activities.ActivityCallback;
import listeners.ListResultListener;

public final class ResolutionPickerListener implements ListResultListener
{
	final LoadThread2 owner;
	
	public ResolutionPickerListener(LoadThread2 o)
	{
		owner = o;
	}

	@Override
	public final void onListResult(List purchases)
	{
		// No purchases clears the subscription level and saves it with an empty token before
		// finishing.
		if ((purchases == null) || (purchases.size() <= 0))
	  	{
			BillingController.setSubscriptionLevelNotFound();
			owner.billing.saveSubscribedVersion(BillingController.getSubscriptionLevel(), "");
	  	}
		else
			owner.billing.handlePurchases(purchases);
		((ActivityCallback)owner.listener).onFinished();
	}
}
