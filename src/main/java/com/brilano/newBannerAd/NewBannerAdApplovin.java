package com.brilano.newBannerAd;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.brilano.zensdk.ZenLog;
import com.brilano.zensdk.ZenSDK;

/**
 * Plays an AppLovin banner. The ad view sits inside mLayout, and only mLayout is attached to or
 * detached from the activity.
 */
public class NewBannerAdApplovin extends NewBannerAdBase implements  AppLovinAdLoadListener, AppLovinAdDisplayListener,AppLovinAdClickListener
{
	private static String TAG = "NewBannerAppLovin";

	private AppLovinAdView mApplovinAdView = null;
	private Activity mActivity = null;
	private int mBannerPos = 0;
	private LinearLayout mLayout = null;

	private AppLovinAd mCurApplovinAd = null;

	// Listener passed to the AppLovin ad service when loading.
	private NewBannerAdApplovin mNewBannerAdListener = null;


	public NewBannerAdApplovin(Activity activity, String unit_id, int position, boolean toLoad, int postion) {
		super(activity, "channel_applovin", unit_id, position, toLoad, postion);


		this.mActivity = activity;

		// The load Runnable passes this field because a plain `this` inside it would refer to the
		// Runnable.
		mNewBannerAdListener = this;
		mApplovinAdView = new AppLovinAdView(AppLovinAdSize.BANNER, activity);

		// [1] Set ad related listener.
		mApplovinAdView.setAdLoadListener(this);
		mApplovinAdView.setAdDisplayListener(this);
		mApplovinAdView.setAdClickListener(this);

		// [2] Adjust the LinearLayout size on the parent view.
		mLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayout.setLayoutParams(params);

		// [3] Add the applovin AdView to the LinearLayout.
		RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayout.addView(mApplovinAdView, adViewParams);

		// [4] Load banner ad.
		loadBanner();
	}



	@Override
	public void loadBanner() {
		// [1] Should load banner succeed
		if (shoudLoadBanner() == false) {
			return;
		}

		// [2] Callback the loadBanner method of parent class.
		super.loadBanner();

		try
		{
			ZenSDK.AsyncRunOnUiThread(new Runnable() {
				public void run()
				{
					ZenLog.print(TAG, "NewBannerAdApplovin loadBannerAd start to loadNextAdForZoneId with zoneId [" + getUnitId() + "]");
					// The ad comes through the ad service into adReceived or failedToReceiveAd. It
					// is drawn only later, in showBanner.
					AppLovinSdk.getInstance( mActivity ).getAdService().loadNextAdForZoneId(getUnitId(), mNewBannerAdListener);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public void showBanner() {
		super.showBanner();

		if (mBannerAdShowing == true) {
			return;
		} else {
			mBannerAdShowing = true;
		}


		// [1] Reset show begin time.
		setShowBeginTime(0);

		// [2] Print log.
		ZenLog.print(TAG, "[" + getUnitId() + "]" + " the banner ad will be shown");

		// [3] Update show begin time
		setShowBeginTime(System.currentTimeMillis());

		setPosition(false);
		mLayout.setVisibility(View.VISIBLE);

		// Draws the most recently received ad after mLayout has been attached.
		mApplovinAdView.renderAd(mCurApplovinAd);

		super.onShowSucceed();
	}

	private void setPosition(boolean isOritationChanged) {
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			// Always bottom-centre. The orientation flag does not change this layout.
			params.gravity = Gravity.BOTTOM | Gravity.CENTER;

		try
		{
			mActivity.addContentView(mLayout, params);
		}
		catch (Exception e)
		{
			ZenLog.print(TAG, "[" + getUnitId() + "]" + " the applovin banner ad throw exception when acivity calling the [addContentView] method.");
			e.printStackTrace();
		}
	}


	@Override
	public void onOrientationChanged() {

		// Does nothing while hidden. Otherwise it detaches mLayout and re-adds it.
		if (mBannerAdShowing == false) return;

		// [1] Hide the current banner ad.
		hideBannerImplementation();

		// [2] Adjust the banner Layout params.
		setPosition(true);

		// [3] Display the banner ad with the new layout information.
		mLayout.setVisibility(View.VISIBLE);
	}


	@Override
	public void hideBanner() {
		super.hideBanner();
		hideBannerImplementation();
		super.onHideSucceed();
	}

	private void hideBannerImplementation() {
		// The ad view stays inside mLayout. Only mLayout is detached, so setPosition can add it
		// again.
		mLayout.setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) mLayout.getParent();
		if (parent != null) {
			parent.removeView(mLayout);
		}
	}

	// [1] Applovin ad load listener, called when an ad is received.
	@Override
	public void adReceived(AppLovinAd ad)
	{
		ZenLog.print(TAG, "[" + getUnitId() + "]" + " the applovin[ adId: " + ad.getAdIdNumber() + " zoneId: " + ad.getZoneId() + "] banner ad has been loaded.");

		// Kept for showBanner and replaced on every successful load.
		mCurApplovinAd = ad;

		// [1] Update current banner cache state.
		mBannerCacheState = BANNER_CACHE_STATE.BANNER_CACHE_STATE_SUCCEEDED;


		// [2] Do the callback.
		super.onCacheSucceed();
	}


	// [2] Applovin ad load listener, called when an ad fails to load.
	@Override
	public void failedToReceiveAd(int errorCode)
	{
		ZenLog.print(TAG, "[" + getUnitId() + "]" + " the applovin banner ad is failed to load (errorCode: " + errorCode + ")");

		mBannerCacheState = BANNER_CACHE_STATE.BANNER_CACHE_STATE_FAILED;

		// The code is passed on as its decimal string, so 5 becomes "5".
		super.onCacheFailed(errorCode+"");
	}


	// [3] Applovin ad display listener, called when an ad is displayed.
	@Override
	public void adDisplayed(AppLovinAd ad)
	{
		ZenLog.print(TAG, "[" + getUnitId() + "]" + " the applovin banner ad is display");
	}


	// [4] Applovin ad display listener, called when an ad is hidden.
	@Override
	public void adHidden(AppLovinAd ad)
	{
		ZenLog.print(TAG, "[" + getUnitId() + "]" + " the applovin banner ad was hidden");
		// AppLovin's hidden callback is reported to the base as a close.
		super.onClosed();
	}


	// [5] Applovin ad click listener, called when an ad is clicked.
	@Override
	public void adClicked(AppLovinAd ad)
	{
		ZenLog.print(TAG, "[" + getUnitId() + "]" + " the banner applovin ad had been clicked");
		super.onClicked();
	}
}
