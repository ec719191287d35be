/*
 * Wraps the Google Play Billing client to sell and restore a single one-time product,
 * premium_version, and to switch MainActivity to ad-free mode once it is owned. start() must be
 * called first: it builds the client and connects, and only after a successful setup does it check
 * existing purchases and fetch the product details that showPurchase needs. New purchases arrive
 * in onPurchasesUpdated and restored ones in checkForPremiumPurchase; both go through
 * handlePurchase or straight to applyPremiumUpgrade, which calls
 * MainActivity.applyAdFreeVersion(true). queryPurchases, showPurchase and checkForPremiumPurchase
 * do nothing while mBillingClient is still null.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class BillingManager  implements PurchasesUpdatedListener {
	
	
	private BillingClient mBillingClient;
	
	MainActivity mActivity;
	
	public BillingManager(MainActivity activity)
	{
		mActivity = activity;
	}
	
	public void start()
	{
		// Registers this object as the purchases listener, lets one-time purchases be reported
		// while pending, and has the library reconnect on its own after the service drops; the
		// disconnect callback below only logs.
		mBillingClient = BillingClient
				.newBuilder(mActivity)
				.setListener(this)
				.enablePendingPurchases(
						PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
				)
				.enableAutoServiceReconnection()
				.build();
		
		Log.i("PREMUPGR", "starting");
		
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				
				// Only a successful setup triggers the restore check and the details query; on any
				// other code premiumProductDetails stays null and showPurchase does nothing.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
				{
					Log.i("PREMUPGR", "setup OK");
					// The BillingClient is ready. You can query purchases here.
					checkForPremiumPurchase();
					queryPurchases();
				}
				else
				{
					Log.i("PREMUPGR", "setup - " + billingResult.getResponseCode());
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				Log.i("PREMUPGR", "disconnect");
			}
		});
	}
	
	//********************************************
	// MAKE PURCHASE
	//********************************************
	
	final String PREMIUM_UPGRADE = "premium_version";
	
	/**
	 * Localized price text filled in by skuResponse; it stays empty until product details arrive
	 * with a one-time offer.
	 */
	String mPremiumUpgradePrice = "";
	
	/**
	 * Set by skuResponse; showPurchase needs it to be non-null before it can launch the billing
	 * flow.
	 */
	ProductDetails premiumProductDetails = null;
	
	public void queryPurchases()
	{
		if (mBillingClient != null )
		{
			
			List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
			
			productList.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(PREMIUM_UPGRADE)
					.setProductType(BillingClient.ProductType.INAPP)
					.build());
			
			QueryProductDetailsParams queryProductDetailsParams =
					QueryProductDetailsParams.newBuilder()
					.setProductList(productList)
					.build();
			
			
			// The result arrives later on a callback; the lambda unwraps the result object's list
			// and passes it to skuResponse.
			mBillingClient.queryProductDetailsAsync(
					queryProductDetailsParams,
					(billingResult,productDetailsList) -> 
							// check billingResult
							// process returned productDetailsList
							skuResponse(billingResult, productDetailsList.getProductDetailsList())
			);
		
		}
	}
	
	public void skuResponse(BillingResult dh, List<ProductDetails> skuDetailsList)
	{
		if (dh.getResponseCode() == BillingResponseCode.OK)
		{
			if (skuDetailsList != null)
			{
				for (ProductDetails details : skuDetailsList)
				{
					// Only the premium product is kept; if the list held several matching entries,
					// the last one wins.
					if (PREMIUM_UPGRADE.equals(details.getProductId()))
					{
						premiumProductDetails = details;
						
						// Without one-time offer details, the stored price keeps its previous
						// value.
						if (details.getOneTimePurchaseOfferDetails() != null)
						{
							mPremiumUpgradePrice = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
						}
					}
					
				}
			}
		}
	}
	
	public void showPurchase()
	{
		Log.i("PREMUPGR", "show purchase");
		
		if (mBillingClient != null && premiumProductDetails != null) {
			
			List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
			
			productList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(premiumProductDetails)
					.build());
			
			BillingFlowParams params = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(productList)
					.build();
			
			
			// The outcome of the flow is reported later through onPurchasesUpdated, not by this
			// call.
			mBillingClient.launchBillingFlow(mActivity, params);
			
			Log.i("PREMUPGR", "launching billing flow");
		}
		
	}
	
	//********************************************
	// PURCHASE MADE
	//********************************************
	
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		
		// An OK result with a null list processes nothing.
		if (result.getResponseCode() == BillingResponseCode.OK && purchases != null)
		{
			for (Purchase purchase : purchases)
			{
				handlePurchase(purchase);
			}
		}
		else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED)
		{
			// user cancelled
			
			Log.i("PREMUPGR", "user canceled");
		}
		else if (result.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED)
		{
			// they already own
			
			Log.i("PREMUPGR", "item already owned");
			
			// An already-owned result may still carry purchases; they go through handlePurchase
			// just as on OK, so the upgrade is applied again.
			if (purchases != null)
			{
				for (Purchase purchase : purchases)
				{
					handlePurchase(purchase);
				}
			}
			else
			{
				Log.i("PREMUPGR", "item already owned: purchases null");
			}
			
		}
		
	}
	
	public void handlePurchase(Purchase purchase) {
		
		Log.i("PREMUPGR", "handling purchase: " + purchase.getPurchaseState());
		
		// Only the PURCHASED state grants the upgrade and sends an acknowledgement; any other
		// state just logs.
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
		{
			if (purchase.getProducts().contains(PREMIUM_UPGRADE))
			{
				applyPremiumUpgrade();
			}
			
			// Any purchased, unacknowledged item is acknowledged here, premium or not, with an
			// empty result callback.
			if (!purchase.isAcknowledged())
			{
				AcknowledgePurchaseParams acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
				mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {});
			}
			
		
		}
		
		// still need to handle 'pending'
	}
	
	public void checkForPremiumPurchase()
	{
		if (mBillingClient != null)
		{
			Log.i("PREMUPGR", "premium local check");
			
			// Asks the store for owned in-app purchases; the callback runs later and may apply the
			// upgrade from there.
			mBillingClient.queryPurchasesAsync(
					QueryPurchasesParams.newBuilder()
					.setProductType(BillingClient.ProductType.INAPP).build(),
					(billingResult,purchaseList) -> 
					{
						
						Log.i("PREMUPGR", "billing response");
						
						if (billingResult.getResponseCode() == BillingResponseCode.OK)
						{
							Log.i("PREMUPGR", "response count: " + purchaseList.size());
							
							for (Purchase p : purchaseList)
							{
								if (p.getProducts().contains(PREMIUM_UPGRADE))
								{
									if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
									{
										Log.i("PREMUPGR", "store PURCHASE FOUND");
										
										// An acknowledged purchase only needs the upgrade applied;
										// an unacknowledged one goes through handlePurchase, which
										// applies it and acknowledges it.
										if (p.isAcknowledged())
										{
											applyPremiumUpgrade();
										}
										else
										{
											handlePurchase(p);
										}
									}
									else
									{
										Log.i("PREMUPGR", "store PURCHASE FOUND BUT PENDING (" + p.getPurchaseState() + ")");
									}
									
								}
								else
								{
									Log.i("PREMUPGR", "purchase: " + p.getProducts().toString());
								}
								
							}
						}
						else
						{
							Log.i("PREMUPGR", "billing response not ok: " + billingResult.getResponseCode());
						}
					}
			);
			
		}
	}
	
	public void applyPremiumUpgrade()
	{
		// Guards the callback paths above, which may run on billing threads after the activity
		// reference was given.
		if (mActivity != null)
		{
			Log.i("PREMUPGR", "premium APPLIED");
			
			mActivity.applyAdFreeVersion(true);
		}
	}
}
