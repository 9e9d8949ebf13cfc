/*
 * Forwards app lifecycle callbacks and game events to the Adjust SDK. The constructor stores the
 * activity, a map from event names to Adjust event tokens and an optional comma-separated app
 * secret. onCreate reads the app token and environment from manifest meta-data, builds the Adjust
 * config and starts the SDK, so it has to run before events are tracked. Each token-based event
 * method looks up the token for its event name and drops the event with a log message when none is
 * mapped. Most event methods catch exceptions and only log them.
 */
package com.brilano.tracking;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.brilano.zensdk.ZenLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustTrackingProvider extends ZenTrackingProviderBase {
	Activity mActivity = null;
	
	/**
	 * Maps event names to Adjust tokens. A null argument to the constructor is replaced by an
	 * empty map, so lookups return null instead of throwing.
	 */
	Map<String, String> mEventTokens = null;
	
	/**
	 * Comma-separated list such as "1,2,3,4,5" that onCreate parses into the app secret id and its
	 * four parts; null skips the secret.
	 */
	String mSecretKey = null;
	
	public AdjustTrackingProvider(
			Activity activity,
			Map<String, String> eventTokens,
			String secretKey){
		mActivity = activity;
		if (eventTokens == null) {
			mEventTokens = new HashMap<String,String>();
		}
		else{
			mEventTokens = eventTokens;
		}
		
		mSecretKey = secretKey;
	}
	
	/**
	 * Returns null both when no map is set and when the name has no token, and every caller treats
	 * null as "do not send".
	 */
	private String GetEventToken(String eventName){
		if (mEventTokens != null) {
			return mEventTokens.get(eventName);
		}
		else {
			return null;
		}
	}

	
	/**
	 * Reads one string from the application's manifest meta-data. Returns null when the name is
	 * absent, when the package lookup fails, or when the package has no meta-data bundle, which
	 * surfaces here as the caught NullPointerException from ai.metaData.
	 */
	private String getManifestMetaDataString(Activity activity, String name) {

		String value = null;
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			value = ai.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		return value;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		String appToken = getManifestMetaDataString(mActivity,"AdjustAppToken");
		
		AdjustConfig config = null;
		// Without an AdjustAppToken entry no config is built and Adjust.onCreate is skipped.
		// GameEnvironment is passed to the config as read, without checks.
		if( appToken != null )
		{
			String environment = getManifestMetaDataString(mActivity,"GameEnvironment");
			config = new AdjustConfig(mActivity, appToken, environment);
		}
		
		if(config != null )
		{
			if(mSecretKey != null) {
				// Only the first five fields are used, and fewer than five leaves the secret
				// unset. A non-numeric field throws NumberFormatException, which is caught, so the
				// SDK still starts without a secret.
				String[] appSecret = mSecretKey.split(",");
				if (appSecret.length >= 5) {
					try {

						long secretId = Long.parseLong(appSecret[0]);
						long info1 = Long.parseLong(appSecret[1]);
						long info2 = Long.parseLong(appSecret[2]);
						long info3 = Long.parseLong(appSecret[3]);
						long info4 = Long.parseLong(appSecret[4]);
						config.setAppSecret(secretId, info1, info2, info3, info4);
						ZenLog.print(TAG, "initAdjust, token is" + appToken + ", secret is set");
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		if(config != null )
		{
			Adjust.onCreate(config);
			ZenLog.print(TAG, "Adjust created");
		}
		
		// Pass any deep link the activity was opened with to Adjust
		Uri intentData = mActivity.getIntent().getData();
		// This runs even when no config was created. getData() returns null when the activity was
		// not opened with a URI.
		Adjust.appWillOpenUrl(intentData, mActivity.getApplicationContext());
	}
	
	@Override
	public void onPause(){
		try {
			Adjust.onPause();
		}
		catch(Exception e){
			ZenLog.print(TAG, e.getMessage()); 
		}
	}
	
	@Override
	public void onResume() {
		try {
			Adjust.onResume();
		}
		catch(Exception e){
			ZenLog.print(TAG, e.getMessage()); 
		}
	}  
	
	@Override
	public void onDestroy() {
	
	}

	@Override
	public void setExistingUser(boolean isExistingUser) {
	}

	@Override
	public void onEventSocialLogin(String socialUserId, String udid) {
		try {
			// Sends the token mapped to "social_login", with the user id and device id attached as
			// callback parameters.
			String token = GetEventToken("social_login");
			if (token == null) {
				ZenLog.print(TAG, "Failed to get event token for social_login");
				return;
			}
			AdjustEvent event = new AdjustEvent(token);
			
			event.addCallbackParameter("social_user_id", socialUserId);
			event.addCallbackParameter("udid", udid);

			Adjust.trackEvent(event);
		}
		catch(Exception e){
			ZenLog.print(TAG, e.getMessage());
		}
	}

	@Override
	public void onEventPurchase(String productId, String orderId, float price,
			String currencyCode, String socialUserId, String udid) {
		try {
			String token = GetEventToken("Purchase");
			if (token == null) {
				ZenLog.print(TAG, "Failed to get event token for Purchase");
				return;
			}
			AdjustEvent event = new AdjustEvent(token);
			
			event.addCallbackParameter("social_user_id", socialUserId);
			event.addCallbackParameter("udid", udid);
			event.addCallbackParameter("transaction_id", orderId);
			event.addCallbackParameter("product_id", productId);
			event.addCallbackParameter("currency_code", currencyCode);
			
			// The revenue currency is fixed to USD here, and the caller's currencyCode only
			// travels as a callback parameter. The float price is widened to double.
			event.setRevenue(price, "USD");

			Adjust.trackEvent(event);
		}
		catch(Exception e){
			ZenLog.print(TAG, e.getMessage());
		}		
	}

	@Override
	public void onEventLevelRecord(String levelID, String socialUserId,
			String udid) {
		try {
			// Level events are keyed per level, so levelID "3" looks up the token for
			// "level3_achieved". Each level needs its own entry in the token map.
			String eventName = "level" + levelID + "_achieved";
			
			String token = GetEventToken(eventName);
			if (token == null) {
				ZenLog.print(TAG, "Failed to get event token for event: " + eventName);
				return;
			}
			
			AdjustEvent event = new AdjustEvent(token);
			event.addCallbackParameter("social_user_id", socialUserId);
			event.addCallbackParameter("udid", udid);
			event.addCallbackParameter("level_id", levelID);
			
			Adjust.trackEvent(event);
		}
		catch(Exception e){
			ZenLog.print(TAG, e.getMessage());
		}					
	}

	@Override
	public void onEventCommon(String eventName, HashMap<String, String> mapEventInfo) {
		try {
			String token = GetEventToken(eventName);
			if (token == null) {
				ZenLog.print( TAG, "Failed to get event token for common event");
				return;
			}
			else {
				ZenLog.print(TAG, "Send event token successful: " + eventName);
			}
			
			AdjustEvent event = new AdjustEvent(token);
			
			// Each map entry becomes one callback parameter. A null mapEventInfo throws, the
			// exception is caught, and the event is not sent.
			Iterator<String> iter  = mapEventInfo.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				event.addCallbackParameter(key, mapEventInfo.get(key));
			}

			Adjust.trackEvent(event);
		}
		catch(Exception e){
			ZenLog.print( TAG, e.getMessage());
		}		
	}
	
	@Override
	public void onPaidEvent(JSONObject mapEventInfo) {
		// Reports ad revenue with the source string "admob_sdk". Unlike the other events it needs
		// no event token and is not filtered by provider name. If "value" or "currency" is
		// missing, the caught JSONException leaves the unread fields at 0 and "0", and the revenue
		// is still tracked.
		AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
		double value = 0;
		String currency = "0";
		try {
			value = mapEventInfo.getDouble("value");
			ZenLog.print(TAG,String.format("adjust revenu%f", value));
			currency = mapEventInfo.getString("currency");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		adRevenue.setRevenue(value, currency);
		Adjust.trackAdRevenue(adRevenue);
	}
	
	@Override
	public void onEventCommonNew(String providerName, String eventName, String mapEventInfo) {
		// Only calls addressed to "adjust" are handled, because the manager sends onEventCommonNew
		// to every provider. A null providerName throws here, before the try block.
		if (!providerName.equals(kProviderName)) {
			return;
		}
		try {			
			String token = GetEventToken(eventName);
			if (token == null) {
				ZenLog.print(TAG, "Failed to get event token for common event");
				return;
			}
			AdjustEvent event = new AdjustEvent(token);
			String log = String.format("adjust begin log event, eventName is %s, data is %s",
					eventName, mapEventInfo);
			ZenLog.print(TAG, log);
			// mapEventInfo must be a JSON object string. Each top-level value is read with
			// getString, so numbers and booleans are sent as text. Invalid JSON throws a
			// JSONException, which is caught below, and the event is dropped.
			JSONObject item = new JSONObject(mapEventInfo);
			Iterator<String> iter = item.keys();
			while(iter.hasNext()){
				String key = iter.next();
				String value = item.getString(key);
				event.addCallbackParameter(key, value);
			}

			log = String.format("adjust end log event, eventName is %s",
					eventName);
			ZenLog.print(TAG, log);
			Adjust.trackEvent(event);
			log = String.format("adjust log event sent, eventName is %s",
					eventName);
			ZenLog.print(TAG, log);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() { }

	@Override
	public void onStop() { }

	@Override
	public String getName() {
		return kProviderName;
	}

	/**
	 * This is the name matched by onEventCommonNew and returned by getName, which lets
	 * ZenTrackingManager.setProperty address this provider.
	 */
	private static String kProviderName = "adjust";
}
