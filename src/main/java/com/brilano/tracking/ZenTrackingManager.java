/*
 * Keeps a process-wide list of tracking providers and forwards each lifecycle callback and event
 * to all of them in registration order. Providers must be registered before onCreate is forwarded,
 * because a provider added later misses that call. onDestroy drops the singleton, so the next
 * getInstance returns a manager with an empty list.
 */
package com.brilano.tracking;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ZenTrackingManager {

	private static ZenTrackingManager mInstance = null;
	private ZenTrackingManager() {}

	/**
	 * Creates the manager on first use and returns that same one until onDestroy clears it.
	 */
	public static ZenTrackingManager getInstance() {
		if (mInstance == null) {
			mInstance = new ZenTrackingManager();
		}
		return mInstance;
	}
	
	private List<ITrackingProvider> mTrackingInstances = new ArrayList<ITrackingProvider>();

	/**
	 * There is no duplicate check, so a provider registered twice receives every call twice.
	 */
	public void RegisterTrackingProvider(ITrackingProvider ins) {
		mTrackingInstances.add(ins);
	}

	public void onCreate(Bundle savedInstanceState) {
		for (int i = 0; i < mTrackingInstances.size(); i++) {
			mTrackingInstances.get(i).onCreate(savedInstanceState);
		}
	}

	public void onDestroy() {
		for (int i = 0; i < mTrackingInstances.size(); i++) {
			mTrackingInstances.get(i).onDestroy();
		}
		// After this, getInstance builds a new manager, and the providers registered here can no
		// longer be reached through it.
		mInstance = null;

	}

	public void onPause() {
		for (int i = 0; i < mTrackingInstances.size(); i++) {
			mTrackingInstances.get(i).onPause();
		}

	}

	public void onResume() {
		for (int i = 0; i < mTrackingInstances.size(); i++) {
			mTrackingInstances.get(i).onResume();
		}

	}

	public void setExistingUser(boolean isExistingUser) {
		for (int i = 0; i < mTrackingInstances.size(); i++) {
			mTrackingInstances.get(i).setExistingUser(isExistingUser);
		}
	}

	public void onEventSocialLogin(String socialUserId, String udid) {
		for (int i = 0; i < mTrackingInstances.size(); i++) {
			mTrackingInstances.get(i).onEventSocialLogin(socialUserId, udid);
		}

	}

	public void onEventPurchase(String productId, String orderId, float price,
			String currencyCode, String socialUserId, String udid) {
		for (int i = 0; i < mTrackingInstances.size(); i++) {
			mTrackingInstances.get(i).onEventPurchase(productId, orderId,
					price, currencyCode, socialUserId, udid);
		}
	}

	public void onEventLevelRecord(String levelID, String socialUserId,
			String udid) {
		for (int i = 0; i < mTrackingInstances.size(); i++) {
			mTrackingInstances.get(i).onEventLevelRecord(levelID, socialUserId,
					udid);
		}

	}

	public void onEventCommon(String eventName, HashMap<String, String> mapEventInfo) {
		for (int i = 0; i < mTrackingInstances.size(); i++) {
			mTrackingInstances.get(i).onEventCommon(eventName, mapEventInfo);
		}
	}

	/**
	 * Sent to every provider, and each one decides from providerName whether the event is meant
	 * for it.
	 */
	public void onEventCommonNew(String providerName, String eventName, String mapEventInfo) {
		for (int i = 0; i < mTrackingInstances.size(); i++) {
			mTrackingInstances.get(i).onEventCommonNew(providerName, eventName, mapEventInfo);
		}
	}

	/**
	 * Unlike onEventCommonNew, ad revenue carries no target name, so every registered provider
	 * reports it.
	 */
	public void onPaidEvent(JSONObject mapEventInfo) {
		for (int i = 0; i < mTrackingInstances.size(); i++) {
			mTrackingInstances.get(i).onPaidEvent(mapEventInfo);
		}
	}

	public void onStart() {
		 for (int i = 0; i < mTrackingInstances.size(); i++) {
	            mTrackingInstances.get(i).onStart();
	        }
		
	}

	public void onStop() {
		 for (int i = 0; i < mTrackingInstances.size(); i++) {
	            mTrackingInstances.get(i).onStop();
	        }
	}

	/**
	 * Routes a user property only to providers whose getName equals name, for example "firebase";
	 * other providers never see it. A provider whose getName returns null throws here.
	 */
	public void setProperty(String key, String name, String value) {
		for (int i = 0; i < mTrackingInstances.size(); i++) {
			ITrackingProvider instance = mTrackingInstances.get(i);
			if (instance.getName().equals(name)) {
				instance.setProperty(key, value);
			}
		}
	}
}
