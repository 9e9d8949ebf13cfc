/*
 * Holds the process-wide ad state and routes calls across every registered ad channel, which are
 * kept in a map keyed by channel name. Bid entries are kept in a list sorted by descending eCPM,
 * and that ordering drives which loaded ad unit is shown. A per-channel list of ignored timelines
 * can exclude a channel from a show. Per-country thresholds are read from a JSON object, and a few
 * consent and reporting flags are held here. Channels must be registered before show, load,
 * lifecycle or consent calls can reach them.
 */
package com.brilano.ad;

import android.app.Activity;

import com.torreno.ad.ZenInterstitialAdListener;
import com.torreno.ad.ZenShowAdProtocal;
import com.brilano.types.ZEN_AD_SHOW_RESULTS;
import com.brilano.zensdk.ZenConstants;
import com.brilano.zensdk.ZenLog;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenAdManager{
    private static String TAG = "admanager";
    /**
     * Channel registry keyed by channel name. Every loop below visits it in HashMap order, so no
     * channel is guaranteed to come first.
     */
    private Map<String, ZenSDKAdChannel> m_adChannels = new HashMap<>();
    private static ZenAdManager mInstance;
    /**
     * Set by each show in showAdByEcpms and kept until the next show; getUnitIdOfAdShown exposes
     * it.
     */
    private String m_unitIdOfAdShown = null;
    private boolean m_smallClickableAreaForFacebookNativeAd = true;
    private boolean m_reportTimeMatrics = false;
    private String m_isReadyFrom = "";

    private boolean m_hasAolSiteIdBeenSet = false;
    private boolean m_ironSourceSdkInitialized = false;
    private boolean m_hasInMobiSiteIdBeenSet = false;

    private String mCountryCode = "";

    /**
     * Returns the live sorted list itself, so changes a caller makes to it affect later ranking
     * and lookups here.
     */
    public List<EcpmDataAdpter> getmEcpmDataList() {
        return mEcpmDataList;
    }

    private List<EcpmDataAdpter> mEcpmDataList = new LinkedList<>();
    public void setmEcpmJsonString(String mEcpmJsonString) {
    }

    public void setmCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;

    }
    private double[] threshold;
    private JSONObject thresholdJs;

    /**
     * If parsing fails, thresholdJs keeps its previous object and only the cached array is
     * cleared.
     */
    public void setThreshold(String jsonStr){
        try {
            thresholdJs = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            threshold = null;
        }
    }

    // Returns the previous threshold when the current country has no entry.
    public double[] getThreshold() {
        // A null or empty country code returns null and leaves the cached array untouched.
        if(getmCountryCode() == null || getmCountryCode().isEmpty()){
            return null;
        }
        try {
            String countryCode = getmCountryCode();
            if(thresholdJs != null && thresholdJs.has(countryCode)){
                JSONArray arr = thresholdJs.getJSONArray(getmCountryCode());
                if(arr == null){
                    return null;
                }
                // Stores the country's array in reverse order, so for "XX": [1.0, 2.0, 3.0] the
                // result is [3.0, 2.0, 1.0].
                threshold = new double[arr.length()];

                for(int i = arr.length()-1; i >= 0;i--){
                    threshold[arr.length() - 1 - i] = arr.getDouble(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            threshold = null;
        }
        return threshold;
    }

    public boolean insertRTBEcpmData(EcpmDataAdpter Data){
        // Rejects null entries and zero or negative eCPM. Because the scan uses a strict
        // less-than, an equal value lands after existing equals: with [5, 3], inserting 3 gives
        // [5, 3, 3] and inserting 4 gives [5, 4, 3].
        if(Data == null || Data.getmEcpmValue() <= 0 || mEcpmDataList == null){
            return false;
        }
        for(int i = 0; i < mEcpmDataList.size(); i++){
            // Inserts before the first entry with a lower eCPM, keeping the list in descending
            // order. An entry with no lower one, or any entry into an empty list, goes at the end.
            if(mEcpmDataList.get(i).getmEcpmValue() < Data.getmEcpmValue()){
                mEcpmDataList.add(i, Data);
                return true;
            }
        }
        return mEcpmDataList.add(Data);
    }

    private boolean isCCPA = false;

    public void configCCPA(){
        isCCPA = true;
    }

    public boolean isCCPAEnable(){
        return isCCPA;
    }

    public String getmCountryCode() {
        return mCountryCode;
    }

    private Map<String, List<String>> m_ignoreMap = new HashMap<>();

    /**
     * Expects a JSON array of objects, each with a "channel" string and a "timeline" string array.
     * A repeated channel replaces its earlier list, and the map is never cleared, so entries from
     * earlier calls persist. On a parse error, entries read before the error are kept.
     */
    public void configIgnoreAds(String string){
        if(string == null || string.equals("")){
            return;
        }

        try {
            JSONArray arr = new JSONArray(string);
            for(int i = 0; i < arr.length(); i++){
                JSONObject obj = arr.getJSONObject(i);
                String channelStr = obj.getString("channel");
                JSONArray timelines = obj.getJSONArray("timeline");
                List<String> timeLines = new ArrayList<>();
                for(int j = 0; j < timelines.length(); j++){
                    timeLines.add(timelines.getString(j));
                }
                m_ignoreMap.put(channelStr, timeLines);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first entry whose partner matches. Returning straight after remove ends the
     * for-each loop before it advances again, so no ConcurrentModificationException is raised from
     * this loop.
     */
    public boolean removeRTBEcpmDataByChannelName(String channelName){
        if(channelName == null || channelName.isEmpty()){
            return false;
        }
        for(EcpmDataAdpter i: mEcpmDataList){
            if(i.getmPartner().equals(channelName)){
                return mEcpmDataList.remove(i);
            }
        }

        return false;
    }

    /**
     * Returns the partner of the first entry with this unit id, or "" when none matches.
     */
    private String checkChannelNameByUnitId(String unitId){
        for(EcpmDataAdpter i: mEcpmDataList){
            if(i.getmUnitId().equals(unitId)){
                return i.getmPartner();
            }
        }
        return "";
    }

    /**
     * Returns the eCPM of the first entry with this unit id, or -1 when none matches.
     */
    private double checkChannelEcpmByUnitId(String unitId){
        for(EcpmDataAdpter i: mEcpmDataList){
            if(i.getmUnitId().equals(unitId)){
                return i.getmEcpmValue();
            }
        }
        return -1;
    }

    /**
     * Rebuilds the full list of loaded unit ids from all channels on every call, so cost grows
     * with the number of loaded units.
     */
    private boolean getAdIsLoadedByUnitId(String unitId){
        for(String i: getInstance().getLoadedAdUnitIds()){
            if(unitId.equals(i)){
                return true;
            }
        }

        return false;
    }

    /**
     * Counts loaded bid entries whose eCPM is higher than the given one, skipping unloaded
     * entries. It returns -1 once the count reaches lastPos - 1, or if the list changes during the
     * walk. Example: loaded eCPMs [5, 4, 2], lastPos 3, ecpm 3 gives count 1 at 5, then 2 at 4,
     * which reaches 2 and returns -1. With ecpm 4.5 it returns 1. A lastPos of 1 or less returns
     * -1 at the first higher entry.
     */
    public int getFacebookRTBinEcpmPos(double ecpm, int lastPos){
        int count = 0;
        try {
            for(EcpmDataAdpter i: mEcpmDataList){
                if(!getAdIsLoadedByUnitId(i.getmUnitId())){
                    continue;
                }

                if(i.getmEcpmValue() > ecpm){
                    count++;
                    if(count >= lastPos - 1){
                        return -1;
                    }
                }
            }
        }catch (ConcurrentModificationException e){
            return -1;
        }

        return count;
    }

    /**
     * Copies the unit ids in list order, so the result is ranked from highest to lowest eCPM.
     */
    public String[] getOriginEcpmUnitId(){
        String[] EcpmUnitId = new String[mEcpmDataList.size()];
        int i = 0;
        for(EcpmDataAdpter data : mEcpmDataList){
            EcpmUnitId[i] = data.getmUnitId();
            i++;
        }

        return EcpmUnitId;
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static ZenAdManager getInstance() {
        if (mInstance == null) {
            mInstance = new ZenAdManager();
        }

        return mInstance;
    }

    private ZenAdManager() {
    }

    /**
     * The first channel registered under a name wins. A later one with the same name is logged and
     * dropped, and the native registration callback is not made for it.
     */
    public void registerAdChannel(ZenSDKAdChannel adChannel, int ad_group_cnt, boolean is_test_group) {
        String adChannelName = adChannel.getChannelName();

        ZenLog.print(TAG, "register ad channel \"" + adChannelName + "\".");
        if (m_adChannels.containsKey(adChannelName)) {
            ZenLog.print(TAG, "failed to register ad channel \"" + adChannelName + "\", " +
                    "'cause there has already exist one with such name");
            return;
        } else {
            m_adChannels.put(adChannel.getChannelName(), adChannel);
            OnRegisterAdChannel(adChannel.getChannelName(), ad_group_cnt, adChannel.isCrossPromoteSupported(), is_test_group);
        }
    }


    public ZenSDKAdChannel getAdChannel(String adChannelName){
        if (!m_adChannels.containsKey(adChannelName)){
            ZenLog.print(TAG, "ad channel \"" + adChannelName + "\" does not exist!");
            return null;
        }
        return m_adChannels.get(adChannelName);
    }

    /**
     * Returns the first channel that reports isAdReady in map iteration order. The variable is
     * reset to null for each channel that is not ready, so the method returns null when none is
     * ready.
     */
    public ZenSDKAdChannel trySelectAdReadyChannel() {
        ZenSDKAdChannel adChannel = null;
        for (Map.Entry<String, ZenSDKAdChannel> iter : m_adChannels.entrySet()) {
            adChannel = iter.getValue();

            if (adChannel == null) {
                continue;
            }

            if (adChannel.isAdReady()) {
                break;
            } else {
                adChannel = null;
            }
        }

        return adChannel;
    }

    public void loadAdInAllChannels() {
        ZenSDKAdChannel adChannel = null;
        for (Map.Entry<String, ZenSDKAdChannel> iter : m_adChannels.entrySet()) {
            ZenLog.print(TAG, "load ad in channel \"" + iter.getKey() + "\"");

            adChannel = iter.getValue();
            if (adChannel == null) {
                ZenLog.print(TAG, "failed to load ad in channel \"" + iter.getKey() + "\"");
                continue;
            }
            adChannel.loadAd();
        }
    }

    public void onOrientationChanged() {
        ZenSDKAdChannel adChannel = null;
        for (Map.Entry<String, ZenSDKAdChannel> iter : m_adChannels.entrySet()) {
            ZenLog.print(TAG, "change orientation in channel \"" + iter.getKey() + "\"");

            adChannel = iter.getValue();
            if (adChannel == null) {
                ZenLog.print(TAG, "failed to change orientation in channel \"" + iter.getKey() + "\"");
                continue;
            }
            adChannel.onOrientationChanged();
        }
    }

    public void informChannelIfShowAdFailed(int showType) {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel == null)
                continue;
            adChannel.onShowAdFailed(showType);

        }
    }

    /**
     * A registered name notifies only that channel. Otherwise the failure is broadcast to every
     * channel whose key contains "channel_".
     */
    public void informChannelIfShowAdFailed(String adChannel, int showType){
        ZenSDKAdChannel channel = m_adChannels.get(adChannel);

        if(channel != null){
            channel.onShowAdFailed(adChannel, showType);
        }else{
            for(Map.Entry<String, ZenSDKAdChannel> element : m_adChannels.entrySet()){
                if(element.getKey().contains("channel_") && element.getValue()!= null){
                    element.getValue().onShowAdFailed(adChannel, showType);
                }
            }
        }
    }

    public void reloadAllOutOfDateAds(int group_cnt) {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel == null)
                continue;
            ZenLog.print(TAG, "try reload out-of-date ads, channel: " + adChannel.getChannelName());
            adChannel.reloadOutOfDateAds(group_cnt);
        }
    }

    /**
     * Flattens the loaded-unit keys of all channels. A unit id loaded in two channels appears
     * twice.
     */
    public String[] getLoadedAdUnitIds() {
        ArrayList<String> adUnitIdList = new ArrayList<>();
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel == null)
                continue;
            for (String adUnitId : adChannel.getLoadedAdUnits().keySet()) {
                adUnitIdList.add(adUnitId);
            }
        }

        String[] adUnitIds = new String[adUnitIdList.size()];
        for (int i = 0; i < adUnitIdList.size(); i++) {
            adUnitIds[i] = adUnitIdList.get(i);
        }

        return adUnitIds;
    }

    public void showAdByEcpmsWithRTB(int showType){
        // FB 使用RTB 模型， 所以这里按照EcpmList 的unitId 列表找Ad
        String[] unitid = getOriginEcpmUnitId();
        showAdByEcpms(unitid, showType, "");

    }

    /**
     * True only when the channel has an ignore list that contains this exact timeline. An empty
     * ignore map short-circuits to false.
     */
    public boolean isIgnoreChannel(String channelName, String timeline){

        boolean ret = false;

        if(m_ignoreMap.size() == 0){
            return ret;
        }

        if(m_ignoreMap.containsKey(channelName)){
            List<String> timelineV = m_ignoreMap.get(channelName);
            for(String v: timelineV){
                if(v.equals(timeline)){
                    ret = true;
                    break;
                }
            }
        }

        return ret;

    }

    /**
     * Callers pass unit ids in preference order; showAdByEcpmsWithRTB passes the descending eCPM
     * list. First this gathers the loaded units of every channel not ignored for this timeline.
     * The same ignore test as isIgnoreChannel is written inline here.
     */
    public void showAdByEcpms(String[] adUnitIds, int showType, String timeline) {
        ZenSDKAdChannel adChannel = null;
        Map<String, ZenShowAdProtocal> loadedAdMap = new HashMap<String, ZenShowAdProtocal>();
        for (Map.Entry<String, ZenSDKAdChannel> iter : m_adChannels.entrySet()) {
            adChannel = iter.getValue();

            if (adChannel == null)
                continue;

            if(m_ignoreMap.size() != 0) {
                boolean isIgnore = false;

                if(m_ignoreMap.containsKey(adChannel.getChannelName())){
                    List<String> timelineV = m_ignoreMap.get(adChannel.getChannelName());
                    for(String v: timelineV){
                        if(v.equals(timeline)){
                            isIgnore = true;
                            break;
                        }
                    }
                }

                if(!isIgnore){
                    // putAll lets a unit id loaded in a later-visited channel replace the same id
                    // from an earlier one.
                    loadedAdMap.putAll(adChannel.getLoadedAdUnits());
                }

            }else{
                loadedAdMap.putAll(adChannel.getLoadedAdUnits());
            }

        }

        // The value falls in 0..99. When it is 0 (about one call in a hundred), the ranked search
        // is skipped and a random loaded unit is shown instead.
        int random_num = (int) (Math.random() * 100);
        if (random_num > 0) {
            ZenShowAdProtocal showAd = null;


            boolean show_found = false;
            for (int i = 0; i < adUnitIds.length; i++) {
                String adUnitId = adUnitIds[i];
                showAd = loadedAdMap.get(adUnitId);
                if (showAd == null)
                    continue;

                m_unitIdOfAdShown = adUnitId;
                ZenLog.print("showAdByEcpms", "found the most valuable ad unit (id: " + m_unitIdOfAdShown +
                        "), show it.");
                buglyLog(m_unitIdOfAdShown);

                // Single-placement ads are told which unit id to show; the others receive only the
                // show type.
                if(showAd.getSinglePlacement()){
                    showAd.doShowAd(showType, adUnitId);
                }else{
                    showAd.doShowAd(showType);
                }

                show_found = true;
                break;
            }
            if (show_found) {
                // After a successful ranked show, every channel is still notified through
                // onShowAdFailed before returning. The random and not-ready paths below reach the
                // same call at the end.
                informChannelIfShowAdFailed(showType);
                return;
            }
        }

        if (loadedAdMap.size() != 0) {
            // Picks a uniform index in 0..size-1 over the key set. For example, with 4 loaded
            // units, Math.random() of 0.6 selects index 2.
            int random_idx = (int) (Math.random() * loadedAdMap.size());
            Object[] keyMaps = loadedAdMap.keySet().toArray();
            m_unitIdOfAdShown = (String)keyMaps[random_idx];
            ZenShowAdProtocal showAd = loadedAdMap.get(m_unitIdOfAdShown);
            ZenLog.print("showAdByEcpms", "didn't find the most valuable ad unit, " +
                    "pick up a random ad unit (id: " + m_unitIdOfAdShown + "), show it.");
            if(showAd.getSinglePlacement()){
                showAd.doShowAd(showType, m_unitIdOfAdShown);
            }else{
                showAd.doShowAd(showType);
            }
        } else {
            // With no loaded unit in any eligible channel, not-ready is reported to both the
            // finish and failure listeners under the invalid channel name.
            ZenSDKAdChannel.Notify_OnAdFinished(ZenConstants.getAdChannelNameInvalid(), showType,
                    ZEN_AD_SHOW_RESULTS.ZEN_AD_NOT_READY);
            ZenInterstitialAdListener.onShowAdFailed(ZenConstants.getAdChannelNameInvalid(), showType);
        }

        informChannelIfShowAdFailed(showType);
    }

    public String getUnitIdOfAdShown() {
        return m_unitIdOfAdShown;
    }

    public static native boolean CanShowAdImmediately();

    private static native void OnRegisterAdChannel(String adChannelName, int ad_group_cnt, boolean cross_promotion_supported, boolean is_test_group);

    /**
     * Forwards the host lifecycle event to each non-null registered channel. onResume, onPause,
     * onStop, onDestroy and onBackPressed below do the same.
     */
    public void onStart() {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel == null)
                continue;
            adChannel.onStart();
        }
    }

    public void onResume() {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel == null)
                continue;
            adChannel.onResume();
        }
    }

    public void onPause() {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel == null)
                continue;
            adChannel.onPause();
        }
    }

    public void onStop() {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel == null)
                continue;
            adChannel.onStop();
        }
    }

    public void onDestroy() {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel == null)
                continue;

            adChannel.onDestroy();
        }
    }

    public void onBackPressed() {
        for (ZenSDKAdChannel adChannel : m_adChannels.values()) {
            if (adChannel == null)
                continue;
            adChannel.onBackPressed();
        }
    }

    public void setSmallClickableAreaForFacebookNativeAd(boolean smallClickableArea) {
        m_smallClickableAreaForFacebookNativeAd = smallClickableArea;
        return;
    }

    public boolean getSmallClickableAreaForFacebookNativeAd() {
        return m_smallClickableAreaForFacebookNativeAd;
    }

    private static native void buglyLog(String log);

    public void setReportTimeMatrics(boolean report) {
        m_reportTimeMatrics = report;
    }

    public boolean shouldReportTimeMatrics() {
        // Reports only when the flag is set and a roll of 0..99 falls under the configured
        // percentage. For example, 10 gives about one report in ten calls.
        int random_num = (int) (Math.random() * 100);
        return (m_reportTimeMatrics && (random_num < ZenConstants.getPercentageReportAdTimeMatrics()));
    }

    public void setIsReadyFrom(String isReadyFrom) {
        m_isReadyFrom = isReadyFrom;
    }

    public String getIsReadyFrom() {
        return m_isReadyFrom;
    }

    public void setIronSourceSdkInitialized() {
        m_ironSourceSdkInitialized = true;
    }

    public boolean ironSourceSdkInitialized() {
        return m_ironSourceSdkInitialized;
    }

    /**
     * Passes consent to each non-null channel. revokeConsent below withdraws it the same way, and
     * neither call changes state kept here.
     */
    public void grantConsent() {
        ZenSDKAdChannel adChannel = null;
        for (Map.Entry<String, ZenSDKAdChannel> iter : m_adChannels.entrySet()) {
            adChannel = iter.getValue();
            if (adChannel == null) {
                continue;
            }
            adChannel.grantConsent();
        }
    }

    public void revokeConsent() {
        ZenSDKAdChannel adChannel = null;
        for (Map.Entry<String, ZenSDKAdChannel> iter : m_adChannels.entrySet()) {
            adChannel = iter.getValue();
            if (adChannel == null) {
                continue;
            }
            adChannel.revokeConsent();
        }
    }

    public void createFbNativeLoadingAd(Activity activity, String unitId, String imageUrl, int adType, boolean isFullScreen){
    }

    public void destroyFbNativeLoadingAd(){
    }

    public void informFbNativeLoadingAdLoadingDone(){
    }

    public void setInMobiSiteId(Activity activity, String siteId) {
    }

}
