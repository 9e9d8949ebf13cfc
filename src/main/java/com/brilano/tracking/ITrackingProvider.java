/*
 * Defines the calls each analytics provider receives from ZenTrackingManager: activity lifecycle
 * steps, fixed game events, free-form events, ad revenue and user properties.
 */
package com.brilano.tracking;

import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONObject;

public interface ITrackingProvider {

	public void onCreate(Bundle savedInstanceState);

	public void setExistingUser(boolean isExistingUser);

	public void onPause();

	public void onResume();

	public void onDestroy();

	public void onEventSocialLogin(String socialUserId, String udid);

	public void onEventPurchase(String productId, String orderId, float price,
			String currencyCode, String socialUserId, String udid);

	public void onEventLevelRecord(String levelID, String socialUserId,
			String udid);
	
	public void onEventCommon(String eventName, HashMap<String, String> mapEventInfo);

	/**
	 * mapEventInfo is a JSON object string. The providers shown act on it only when providerName
	 * equals their getName().
	 */
	public void onEventCommonNew(String providerName, String eventName, String mapEventInfo);

	public void onPaidEvent(JSONObject mapEventInfo);

	public void onStart();
	
	public void onStop();
	
	public String getName();

	/**
	 * The manager calls this only on providers whose getName matches its name argument.
	 */
	public void setProperty(String key, String name);
	
	public static final String TAG = "zentracking";
}
