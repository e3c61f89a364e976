/*
 * Acts as the single entry point an app uses to show ads. init stores the application context and
 * key, creates an AdvertManager and starts loading ad-slot data, and every show method except
 * showInteractionAd first throws unless init has run. Banner, draw, info-stream, interstitial and
 * reward-video calls pick an Advert from the loaded data by rotating a per-kind index kept on the
 * AdvertManager, record its backId in SpUtils, then hand the request to one of up to three lazily
 * created merchant adapters chosen by the advert's merchant id. Splash ads are fetched over HTTP
 * on each call, and interaction ads use a separate GET request handled by InteractAdResultHandler.
 * When no advert is found, the data load is restarted and the caller's callback gets either the
 * stored load error or code 1000.
 */
package com.welvaria.show;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.welvaria.show.callback.OnDrawAdCallback;
import com.welvaria.show.callback.OnHudongAdCallBack;
import com.welvaria.show.callback.OnInfoStreamAdCallback;
import com.welvaria.show.callback.OnInitAdDataCallback;
import com.welvaria.show.callback.OnInteractionAdCallback;
import com.welvaria.show.callback.OnRewardVideoAdCallback;
import com.welvaria.show.callback.OnScreenAdCallback;
import com.welvaria.show.callback.OnSimpleAdCallback;

import quads.sdk.core.adapter.AdAdapter;
import quads.sdk.core.adapter.MerchantOneAdapter;
import quads.sdk.core.adapter.MerchantThreeAdapter;
import quads.sdk.core.adapter.MerchantTwoAdapter;
import quads.sdk.core.bean.Advert;
import quads.sdk.core.bean.AdvertData;
import quads.sdk.core.common.AdLog;
import quads.sdk.core.common.OaidHelper;
import quads.sdk.core.manager.AdvertManager;
import quads.sdk.core.manager.InteractAdManager;
import quads.sdk.core.manager.InteractAdResultHandler;
import quads.sdk.core.manager.SplashRequestCallback;
import quads.sdk.core.net.HttpClient;
import quads.sdk.core.net.HttpResponseCallback;
import quads.sdk.core.storage.SpUtils;

import g.a0;
import g.b0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps one shared instance; apart from getInstance, none of its fields or methods are
 * synchronized, so the show and load paths read and write its state without locking.
 */
public class QuadsSDKManager {

    /**
     * Volatile so a thread passing the unlocked null check in getInstance sees a fully constructed
     * instance published inside the synchronized block.
     */
    private static volatile QuadsSDKManager instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each constructing one.
     */
    public static QuadsSDKManager getInstance() {
        if (instance == null) {
            synchronized (QuadsSDKManager.class) {
                if (instance == null) {
                    instance = new QuadsSDKManager();
                }
            }
        }
        return instance;
    }
    /**
     * Set true by init and never reset here, not even by destroy; checkInitialized relies on it.
     */
    private boolean initialized = false;
    /**
     * Application context taken in init; initAdapter passes it to new adapters and
     * showInteractionAd reads its package name from it, so both need init to have run first.
     */
    private Context appContext;
    /**
     * Created once, on the first init; holds the loaded advertData and the rotation indices
     * bannerIndex, drawIndex, infoIndex, insertIndex and rewardIndex.
     */
    private AdvertManager advertManager;
    private String appKey;
    /**
     * Built lazily by initAdapter for merchant ids 1, 2 and 3; null until first needed and again
     * after destroy.
     */
    private AdAdapter adapterOne, adapterTwo, adapterThree;
    /**
     * Gate so initCallback hears only the first load result after each init; loads restarted from
     * show methods never turn it back on.
     */
    private boolean notifyInitCallback = true;
    /**
     * Holds at most one entry, "errorCode" mapped to "code|msg", from the first failed load since
     * the last success; null after any success.
     */
    private Map<String, String> errorInfo;
    private OnInitAdDataCallback initCallback;

    /**
     * Kept in a field so the listener passed to MdidSdkHelper.InitSdk stays referenced after init
     * returns.
     */
    private OaidHelper mdidCallback;

    /**
     * 销毁已创建的广告适配器
     */
    public void destroy() {
        // Nulling each adapter after destroying it makes the next show call build and init a fresh
        // one through initAdapter; initialized and advertManager are left untouched, so show calls
        // keep working without another init.
        if (adapterOne != null) {
            adapterOne.destroy();
            adapterOne = null;
        }
        if (adapterTwo != null) {
            adapterTwo.destroy();
            adapterTwo = null;
        }
        if (adapterThree != null) {
            adapterThree.destroy();
            adapterThree = null;
        }
    }

    /**
     * Only asks each existing adapter to drop its banner; unlike destroy, the adapters stay alive
     * and are reused.
     */
    public void destroyBannerView() {
        if (adapterOne != null) {
            adapterOne.destroyBanner();
        }
        if (adapterTwo != null) {
            adapterTwo.destroyBanner();
        }
        if (adapterThree != null) {
            adapterThree.destroyBanner();
        }
    }

    /**
     * Same pattern as destroyBannerView, applied to express views.
     */
    public void destroyExpressView() {
        if (adapterOne != null) {
            adapterOne.destroyExpress();
        }
        if (adapterTwo != null) {
            adapterTwo.destroyExpress();
        }
        if (adapterThree != null) {
            adapterThree.destroyExpress();
        }
    }

    /**
     * Same pattern as destroyBannerView, applied to insert express views.
     */
    public void destroyInsertExpressView() {
        if (adapterOne != null) {
            adapterOne.destroyInsertExpress();
        }
        if (adapterTwo != null) {
            adapterTwo.destroyInsertExpress();
        }
        if (adapterThree != null) {
            adapterThree.destroyInsertExpress();
        }
    }

    /**
     * Same pattern as destroyBannerView, applied to reward video views.
     */
    public void destroyRewardVideoView() {
        if (adapterOne != null) {
            adapterOne.destroyRewardVideo();
        }
        if (adapterTwo != null) {
            adapterTwo.destroyRewardVideo();
        }
        if (adapterThree != null) {
            adapterThree.destroyRewardVideo();
        }
    }

    /**
     * 拉取广告数据
     */
    private void loadAdData() {
        // The result comes back only through this callback: success clears errorInfo and failure
        // records it, and in both cases initCallback is invoked only while notifyInitCallback is
        // still true, after which it is turned off.
        advertManager.loadAdvertData(appKey, new AdvertManager.DataCallback() {

            @Override
            public void onSuccess(Object data) {
                AdLog.d(AdLog.tag, "所有广告数据加载成功");
                // Clearing here makes getErrorMessage return null after a success, so show methods
                // then fall back to their own code 1000 message.
                errorInfo = null;
                if (notifyInitCallback) {
                    if (initCallback != null) {
                        initCallback.onInitAdDataSuccess();
                    }
                }
                notifyInitCallback = false;
            }

            @Override
            public void onError(int code, String msg) {
                // Only the first failure is stored. Example: errors (500, "a") then (404, "b")
                // with no success between leave "500|a".
                if (errorInfo == null) {
                    errorInfo = new HashMap<>();
                    errorInfo.put("errorCode", code + "|" + msg);
                }
                if (notifyInitCallback) {
                    if (initCallback != null) {
                        initCallback.onInitAdDataError(code, msg);
                    }
                }
                // Turned off after the first result so only one of onInitAdDataSuccess or
                // onInitAdDataError fires per init.
                notifyInitCallback = false;
            }
        });
    }

    /**
     * 从获取广告数据失败的错误码与错误消息
     *
     * @return 错误码与错误消息，格式为 "code|msg"
     */
    private String getErrorMessage() {
        // Returns the stored text only when it contains a bar, which lets show methods split it
        // into code and message; anything else yields null.
        if (errorInfo != null && errorInfo.containsKey("errorCode")) {
            String error = errorInfo.get("errorCode");
            if (!TextUtils.isEmpty(error) && error.contains("|")) {
                return error;
            }
        }
        return null;
    }

    /**
     * init sdk
     *
     * @param context
     * @param appKey  应用标识
     */
    public void init(final Context context, String appKey) {
        // Delegates with a null callback, so load results are not reported to the caller of this
        // overload.
        init(context, appKey, null);

        // On API 29 and above, also starts the device-identifier SDK with an OaidHelper listener;
        // its integer return value is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mdidCallback = new OaidHelper(new OaidHelper.OnIdsListener() {
            });
            System.currentTimeMillis();
            int ret = MdidSdkHelper.InitSdk(context, true, mdidCallback);
            System.currentTimeMillis();
            Log.d(OaidHelper.class.getSimpleName(), "return value: " + String.valueOf(ret));
        }
    }

    /**
     * sdk初始化是否成功
     *
     * @return true,成功, false, 失败
     */
    public boolean isSdkInitSuccess() {
        // Reflects only that init was called; it says nothing about whether ad data loaded.
        return initialized;
    }

    /**
     * SDK 日志开关，默认 true，发布正式版本时，建议调用此方法后传入 false 关闭日志
     *
     * @param isDebug 默认 true
     */
    public void setDebug(boolean isDebug) {
        // The first init sets AdLog.debug to true, so this must be called after that first init to
        // stick; later inits leave the flag alone.
        AdLog.debug = isDebug;
    }

    /**
     * 展示banner广告
     *
     * @param activity
     * @param parentView
     * @param originWidth  广告原始宽度
     * @param originHeight
     * @param type
     * @param callBack     监听广告事件
     */
    public void showBannerAd(final Activity activity, final FrameLayout parentView, int originWidth, int originHeight, String type, final OnSimpleAdCallback callBack) {
        // Throws before advertManager is touched, since that field stays null until init.
        checkInitialized();

        // 按广告位标识轮流取广告
        Advert advert = null;
        // A null or empty type skips the lookup and goes straight to the no-advert path.
        if (!TextUtils.isEmpty(type)) {
            AdvertData advertData = advertManager.advertData;
            List<Advert> advertList;
            if (advertData == null || advertData.getAdvertData() == null) {
                advertList = null;
            } else {
                // The data map is keyed by slot type; a missing key gives null, which is treated
                // like an empty list.
                advertList = (List<Advert>) advertManager.advertData.getAdvertData().get(type);
            }
            if (advertList != null && advertList.size() != 0) {
                // bannerIndex is one counter shared by every banner type, so after a longer list
                // was used it can exceed this list's size and is wrapped to 0. Example: with 3
                // entries, indices 0, 1 and 2 pick entries, then 3 resets to 0.
                if (advertManager.bannerIndex >= advertList.size()) {
                    advertManager.bannerIndex = 0;
                }
                advert = advertList.get(advertManager.bannerIndex);
                advertManager.bannerIndex++;
            }
        }
        if (advert == null) {
            // Starts a fresh data load so a later call may find the slot; the error reported now
            // is whatever errorInfo holds when getErrorMessage reads it.
            loadAdData();
            String errorInfo = getErrorMessage();
            if (TextUtils.isEmpty(errorInfo)) {
                AdLog.e("Quads", "code=1000" + " ,msg=" + "没有找到匹配的Banner广告位");
                callBack.onAdError("Quads", String.valueOf(1000), "没有找到匹配的Banner广告位");
            } else {
                // Limit -1 keeps a trailing empty message, so "500|" gives ["500", ""]; array[1]
                // exists because getErrorMessage only returns text containing a bar. For "1|a|b"
                // only "a" is passed as the message.
                String[] array = errorInfo.split("\\|", -1);
                callBack.onAdError("Quads", array[0], array[1]);
                AdLog.e("Quads", "code=" + array[0] + " ,error=" + array[1]);
            }
            return;
        }

        String backId = advert.getBackId();
        if (!TextUtils.isEmpty(backId)) {
            // Persisted under a per-kind key; an empty backId leaves the previously stored value
            // in place.
            SpUtils.putString("bannerBackId", backId);
        }
        // The merchant id must be decimal text, otherwise Integer.valueOf throws
        // NumberFormatException to the caller.
        int merchantId = Integer.valueOf(advert.getMerchantId());

        // Must run before dispatch, because the branches below dereference the adapter field it
        // fills.
        initAdapter(advert.getAppId(), merchantId);
        if (merchantId == 1) {
            adapterOne.showBanner(activity, advert.getAdvertId(), parentView, originWidth, originHeight, callBack);
        } else if (merchantId == 2) {
            adapterTwo.showBanner(activity, advert.getAdvertId(), parentView, originWidth, originHeight, callBack);
        } else if (merchantId == 3) {
            adapterThree.showBanner(activity, advert.getAdvertId(), parentView, originWidth, originHeight, callBack);
        } else {
            // Merchant ids other than 1, 2 and 3 are reported as code 1000 through the same
            // callback.
            callBack.onAdError("Quads", String.valueOf(1000), "暂无广告来源");
        }
    }

    /**
     * 展示draw广告
     *
     * @param activity
     * @param originWidth 广告样式期望的原始宽度，单位是dp
     * @param callBack    广告监听
     */
    public void showDrawsAd(final Activity activity, int originWidth, final OnDrawAdCallback callBack) {
        checkInitialized();

        // 合并两类 Draw 广告位后轮流取广告
        AdvertData advertData = advertManager.advertData;
        // A new list per call merges both draw slot keys in a fixed order, DRAWXXL first and then
        // drawXXL_TT, and drawIndex walks this merged list. Example: 2 plus 1 entries give indices
        // 0 and 1 from DRAWXXL, 2 from drawXXL_TT, then a reset to 0.
        List<Advert> advertList;
        // Without loaded data the list stays null; with data but neither key present it stays
        // empty; both lead to the no-advert path.
        if (advertData == null || advertData.getAdvertData() == null) {
            advertList = null;
        } else {
            advertList = new ArrayList<>();
            if (advertManager.advertData.getAdvertData().containsKey("DRAWXXL")) {
                advertList.addAll((List<Advert>) advertManager.advertData.getAdvertData().get("DRAWXXL"));
            }
            if (advertManager.advertData.getAdvertData().containsKey("drawXXL_TT")) {
                advertList.addAll((List<Advert>) advertManager.advertData.getAdvertData().get("drawXXL_TT"));
            }
        }
        Advert advert = null;
        if (advertList != null && advertList.size() != 0) {
            if (advertManager.drawIndex >= advertList.size()) {
                advertManager.drawIndex = 0;
            }
            advert = advertList.get(advertManager.drawIndex);
            advertManager.drawIndex++;
        }
        if (advert == null) {
            loadAdData();
            String errorInfo = getErrorMessage();
            if (TextUtils.isEmpty(errorInfo)) {
                AdLog.e("Quads", "code=1000" + " ,msg=" + "没有配置Draw广告位");
                callBack.onAdError("Quads", String.valueOf(1000), "没有配置Draw广告位");
            } else {
                String[] array = errorInfo.split("\\|", -1);
                callBack.onAdError("Quads", array[0], array[1]);
                AdLog.e("Quads", "code=" + array[0] + " ,error=" + array[1]);
            }
            return;
        }

        String backId = advert.getBackId();
        if (!TextUtils.isEmpty(backId)) {
            SpUtils.putString("drawBackId", backId);
        }
        // Only merchants 1 and 2 are dispatched for draw; an id of 3 still gets its adapter
        // created by initAdapter before the code 1000 error is reported.
        int merchantId = Integer.valueOf(advert.getMerchantId());
        initAdapter(advert.getAppId(), merchantId);
        if (merchantId == 1) {
            adapterOne.showDraw(activity, advert.getAdvertId(), originWidth, callBack);
        } else if (merchantId == 2) {
            adapterTwo.showDraw(activity, advert.getAdvertId(), originWidth, callBack);
        } else {
            callBack.onAdError("Quads", String.valueOf(1000), "暂无广告来源");
        }
    }

    /**
     * 展示信息流广告
     *
     * @param activity
     * @param originWidth  广告样式期望的原始宽度，单位是dp
     * @param originHeight 广告样式期望的原始高度，单位是dp
     * @param adCount      加载广告个数
     * @param type         信息流广告的位置标识
     * @param callBack     监听广告事件
     */
    public void showInfoStream(final Activity activity, float originWidth, float originHeight, int adCount, String type, final OnInfoStreamAdCallback callBack) {
        checkInitialized();

        // 按广告位标识轮流取广告
        Advert advert = null;
        if (!TextUtils.isEmpty(type)) {
            AdvertData advertData = advertManager.advertData;
            List<Advert> advertList;
            if (advertData == null || advertData.getAdvertData() == null) {
                advertList = null;
            } else {
                advertList = (List<Advert>) advertManager.advertData.getAdvertData().get(type);
            }
            if (advertList != null && advertList.size() != 0) {
                // Same rotation rule as banners, using its own infoIndex counter shared by all
                // info-stream types.
                if (advertManager.infoIndex >= advertList.size()) {
                    advertManager.infoIndex = 0;
                }
                advert = advertList.get(advertManager.infoIndex);
                advertManager.infoIndex++;
            }
        }
        if (advert == null) {
            loadAdData();
            String errorInfo = getErrorMessage();
            if (TextUtils.isEmpty(errorInfo)) {
                AdLog.e("Quads", "code=1000" + " ,msg=" + "没有找到匹配的信息流广告位");
                callBack.onAdError("Quads", String.valueOf(1000), "没有找到匹配的信息流广告位");
            } else {
                String[] array = errorInfo.split("\\|", -1);
                callBack.onAdError("Quads", array[0], array[1]);
                AdLog.e("Quads", "code=" + array[0] + " ,error=" + array[1]);
            }
            return;
        }
        String backId = advert.getBackId();
        if (!TextUtils.isEmpty(backId)) {
            SpUtils.putString("infoBackId", backId);
        }
        // Only merchants 1 and 2 are dispatched here; any other numeric id reports code 1000.
        int merchantId = Integer.valueOf(advert.getMerchantId());
        initAdapter(advert.getAppId(), merchantId);
        if (merchantId == 1) {
            adapterOne.showInfoStream(activity, advert.getAdvertId(), originWidth, originHeight, adCount, callBack);
        } else if (merchantId == 2) {
            adapterTwo.showInfoStream(activity, advert.getAdvertId(), originWidth, originHeight, adCount, callBack);
        } else {
            callBack.onAdError("Quads", String.valueOf(1000), "暂无广告来源");
        }
    }

    /**
     * Unlike the other show methods this skips checkInitialized, so appContext must already be set
     * by init or getPackageName throws NullPointerException. Each call creates a new
     * InteractAdManager for the result handler to report through.
     */
    public void showInteractionAd(final OnHudongAdCallBack callBack) {

        InteractAdManager manager = new InteractAdManager();

        Context appContext = this.appContext;
        final String packageName = appContext.getPackageName();


        // The request carries the app's package name and a phoneFlag of 0, sent as query
        // parameters.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("packageLink", packageName);
        params.put("phoneFlag", 0);
        HttpClient httpClient = HttpClient.getInstance();
        InteractAdResultHandler resultHandler = new InteractAdResultHandler(manager, callBack);

        // 以 GET 请求拼接查询参数
        a0.a_2 requestBuilder = new a0.a_2();
        requestBuilder.a((Object) "");
        if (params.size() == 0) {
            requestBuilder.b("http://203.0.113.10:8181/interactAdvertApi/getInteractAdvert");
            requestBuilder.a("GET", (b0) null);
        } else {
            // Appends "?" and each "key=value&", then deleteCharAt drops the final '&'. The order
            // follows HashMap iteration, e.g. "?phoneFlag=0&packageLink=com.example.app" or the
            // reverse.
            StringBuilder builder = new StringBuilder();
            builder.append("http://203.0.113.10:8181/interactAdvertApi/getInteractAdvert");
            builder.append("?");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue().toString());
                builder.append("&");
            }
            builder.deleteCharAt(builder.length() - 1);
            requestBuilder.b(builder.toString());
            requestBuilder.b();
        }
        httpClient.addHeaders(requestBuilder, null);
        a0 request = requestBuilder.a();
        // The response is handed to HttpResponseCallback together with httpClient and
        // resultHandler, so callBack hears the outcome from the handler, not from this method.
        httpClient.client.a(request).a(new HttpResponseCallback(httpClient, resultHandler));

    }

    /**
     * 展示插屏广告
     *
     * @param context
     * @param attachedView   插屏广告容器
     * @param expectedWidth  广告view的期望宽度
     * @param expectedHeight 广告view的期望高度
     * @param type           插屏广告位标识
     * @param callBack       监听广告事件
     */
    public void showInteractionExpressAd(final Activity context, final ViewGroup attachedView, int expectedWidth, float expectedHeight, String type, final OnInteractionAdCallback callBack) {
        checkInitialized();

        // 按广告位标识轮流取广告
        Advert advert = null;
        if (!TextUtils.isEmpty(type)) {
            AdvertData advertData = advertManager.advertData;
            List<Advert> advertList;
            if (advertData == null || advertData.getAdvertData() == null) {
                advertList = null;
            } else {
                advertList = (List<Advert>) advertManager.advertData.getAdvertData().get(type);
            }
            if (advertList != null && advertList.size() != 0) {
                // Same rotation rule as banners, using its own insertIndex counter shared by all
                // interstitial types.
                if (advertManager.insertIndex >= advertList.size()) {
                    advertManager.insertIndex = 0;
                }
                advert = advertList.get(advertManager.insertIndex);
                advertManager.insertIndex++;
            }
        }
        if (advert == null) {
            loadAdData();
            String errorInfo = getErrorMessage();
            if (TextUtils.isEmpty(errorInfo)) {
                AdLog.e("Quads", "code=1000" + " ,msg=" + "没有找到匹配的插屏广告位");
                callBack.onAdError("Quads", String.valueOf(1000), "没有找到匹配的插屏广告位");
            } else {
                String[] array = errorInfo.split("\\|", -1);
                callBack.onAdError("Quads", array[0], array[1]);
                AdLog.e("Quads", "code=" + array[0] + " ,error=" + array[1]);
            }
            return;
        }

        String backId = advert.getBackId();
        if (!TextUtils.isEmpty(backId)) {
            SpUtils.putString("insertBackId", backId);
        }
        // Only merchants 1 and 2 are dispatched for interstitials; any other numeric id reports
        // code 1000.
        int merchantId = Integer.valueOf(advert.getMerchantId());

        initAdapter(advert.getAppId(), merchantId);
        if (merchantId == 1) {
            adapterOne.showInteraction(context, advert.getAdvertId(), attachedView, expectedWidth, expectedHeight, callBack);
        } else if (merchantId == 2) {
            adapterTwo.showInteraction(context, advert.getAdvertId(), attachedView, expectedWidth, expectedHeight, callBack);
        } else {
            callBack.onAdError("Quads", String.valueOf(1000), "暂无广告来源");
        }
    }

    /**
     * 播放激励视频
     *
     * @param activity activity
     * @param callBack 回调
     */
    public void showRewardVideoAd(final Activity activity, final OnRewardVideoAdCallback callBack) {
        checkInitialized();

        // 合并两类激励视频广告位后轮流取广告
        AdvertData advertData = advertManager.advertData;
        List<Advert> advertList;
        if (advertData == null || advertData.getAdvertData() == null) {
            advertList = null;
        } else {
            // A new list per call merges JLSP entries first and ZYAD_ZY entries second, and
            // rewardIndex rotates over this merged list, wrapping to 0 once it reaches the size.
            advertList = new ArrayList<>();
            if (advertManager.advertData.getAdvertData().containsKey("JLSP")) {
                advertList.addAll((List<Advert>) advertManager.advertData.getAdvertData().get("JLSP"));
            }
            if (advertManager.advertData.getAdvertData().containsKey("ZYAD_ZY")) {
                advertList.addAll((List<Advert>) advertManager.advertData.getAdvertData().get("ZYAD_ZY"));
            }
        }
        Advert advert = null;
        if (advertList != null && advertList.size() != 0) {
            if (advertManager.rewardIndex >= advertList.size()) {
                advertManager.rewardIndex = 0;
            }
            advert = advertList.get(advertManager.rewardIndex);
            advertManager.rewardIndex++;
        }
        if (advert == null) {
            loadAdData();
            String errorInfo = getErrorMessage();
            if (TextUtils.isEmpty(errorInfo)) {
                AdLog.e("Quads", "code=1000" + " ,msg=" + "没有配置激励视频广告位");
                callBack.onAdError("Quads", String.valueOf(1000), "没有配置激励视频广告位");
            } else {
                String[] array = errorInfo.split("\\|", -1);
                callBack.onAdError("Quads", array[0], array[1]);
                AdLog.e("Quads", "code=" + array[0] + " ,error=" + array[1]);
            }
            return;
        }
        String backId = advert.getBackId();
        if (!TextUtils.isEmpty(backId)) {
            SpUtils.putString("rewardBackId", backId);
        }
        // Same numeric rule as elsewhere: parseInt throws NumberFormatException on non-decimal
        // merchant ids.
        int merchantId = Integer.parseInt(advert.getMerchantId());
        initAdapter(advert.getAppId(), merchantId);
        if (merchantId == 1) {
            adapterOne.showRewardVideo(activity, advert.getAdvertId(), callBack);
        } else if (merchantId == 2) {
            adapterTwo.showRewardVideo(activity, advert.getAdvertId(), callBack);
        } else if (merchantId == 3) {
            adapterThree.showRewardVideo(activity, advert.getAdvertId(), callBack);
        } else {
            callBack.onAdError("Quads", String.valueOf(1000), "暂无广告来源");
        }
        // Logged after dispatch, including when an unknown merchant was reported as an error.
        AdLog.d("Quads", "当前播放的激励视频backId=" + advert.getBackId());
    }

    /**
     * 展示开屏广告
     *
     * @param activity
     * @param parentView 广告容器
     * @param callBack   监听广告事件
     */
    public void showSplashScreenAd(final Activity activity, final FrameLayout parentView, final OnScreenAdCallback callBack) {
        checkInitialized();

        // A null container returns without calling callBack, so the caller receives no error
        // event.
        if (parentView == null) {
            AdLog.e(AdLog.tag, "advert parent view is null");
            return;
        }

        // The request and the context check use this local reference; the callback below reads the
        // field through QuadsSDKManager.this instead.
        AdvertManager advertManager = this.advertManager;
        AdvertManager.DataCallback adCallback = new AdvertManager.DataCallback() {

            @Override
            public void onSuccess(Object data) {
                List<Advert> advertList = (List<Advert>) data;
                if (advertList != null && advertList.size() != 0) {
                    // 记录广告 backId
                    Advert backAdvert = QuadsSDKManager.this.advertManager.getSplashAdvert();
                    if (backAdvert != null) {
                        SpUtils.putString("backAdId", backAdvert.getBackId());
                    }

                    Advert advert = QuadsSDKManager.this.advertManager.getSplashAdvert();
                    if (advert == null) {
                        callBack.onAdError("Quads", String.valueOf(1000), "没有配置开屏广告位，请与管理员联系");
                    } else {
                        int merchantId = Integer.parseInt(advert.getMerchantId());
                        initAdapter(advert.getAppId(), merchantId);
                        if (merchantId == 1) {
                            adapterOne.showSplash(activity, advert.getAdvertId(), parentView, callBack);
                        } else if (merchantId == 2) {
                            // Merchant 2 goes through showSplashAdViaAdapterTwo, which forwards
                            // the same arguments to adapterTwo.showSplash.
                            showSplashAdViaAdapterTwo(activity, parentView, advert, callBack);
                        } else if (merchantId == 3) {
                            adapterThree.showSplash(activity, advert.getAdvertId(), parentView, callBack);
                        } else {
                            callBack.onAdError("Quads", String.valueOf(1000), "暂无广告来源");
                        }
                        AdLog.d("Quads", "当前播放的广告来源：" + merchantId);
                    }
                } else {
                    // A null or empty list from the request reports code 1000.
                    callBack.onAdError("Quads", String.valueOf(1000), "没有配置广告位，请与管理员联系");
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Codes -1001, -1002 and -1003 reach the caller unchanged; every other code is
                // reported as 1001 with the original message. Example: the local error 1002 raised
                // below arrives as code 1001.
                if (code == -1001 || code == -1002 || code == -1003) {
                    callBack.onAdError("Quads", String.valueOf(code), msg);
                } else {
                    callBack.onAdError("Quads", String.valueOf(1001), msg);
                }
            }
        };
        if (advertManager.context == null) {
            AdLog.e("Quads", "初始化失败，请尝试重新初始化");
            adCallback.onError(1002, "初始化失败，请尝试重新初始化");
        } else {
            String backAdId = SpUtils.getString("backAdId");
            JSONObject object = new JSONObject();
            // A JSON failure is only printed; the request is still sent with whatever fields were
            // put before it.
            try {
                object.put("packageLink", advertManager.context.getPackageName());
                if (!TextUtils.isEmpty(backAdId)) {
                    object.put("flag", backAdId);
                }
                object.put("phoneFlag", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Splash adverts are requested on each call instead of being read from advertData;
            // SplashRequestCallback receives advertManager and routes the outcome to adCallback.
            HttpClient.getInstance()
                    .post("http://203.0.113.10:8181/api/getRandomOpen", object.toString(), null,
                            new SplashRequestCallback(advertManager, adCallback));
        }
    }

    /**
     * Throws an unchecked exception instead of reporting through a callback, so a show call before
     * init crashes the caller unless caught.
     */
    private void checkInitialized() {
        if (!isSdkInitSuccess()) {
            throw new RuntimeException("quads sdk is not init..");
        }
    }

    /**
     * Creates each merchant's adapter at most once, when first needed; later calls with a
     * different quadsAppId reuse the existing adapter, which keeps the app id from its first init.
     * Unknown merchant ids create nothing.
     */
    private void initAdapter(String quadsAppId, int merchantId) {
        if (merchantId == 1) {
            if (adapterOne == null) {
                MerchantOneAdapter adapter = new MerchantOneAdapter();
                adapterOne = adapter;
                adapter.init(appContext, quadsAppId, appKey);
            }
        } else if (merchantId == 2) {
            if (adapterTwo == null) {
                MerchantTwoAdapter adapter = new MerchantTwoAdapter();
                adapterTwo = adapter;
                adapter.init(appContext, quadsAppId, appKey);
            }
        } else if (merchantId == 3) {
            if (adapterThree == null) {
                MerchantThreeAdapter adapter = new MerchantThreeAdapter();
                adapterThree = adapter;
                adapter.init(appContext, quadsAppId, appKey);
            }
        }
    }

    /**
     * SDK 初始化
     *
     * @param context  context
     * @param appKey   应用标识
     * @param callback 数据初始化结果监听器
     */
    public void init(final Context context, String appKey, OnInitAdDataCallback callback) {
        // Callback, context and key are replaced on every call, even when the SDK is already
        // initialized.
        this.initCallback = callback;
        // Storing the application context keeps this long-lived singleton from holding on to a
        // passed Activity.
        this.appContext = context.getApplicationContext();
        this.appKey = appKey;
        // Only the first init creates the preferences, the editor and the AdvertManager and sets
        // log defaults; later calls reuse them, so rotation indices and advertData survive a
        // re-init.
        if (!isSdkInitSuccess()) {
            // SpUtils's static preferences and editor are filled only when absent, so values
            // already set elsewhere are kept.
            if (SpUtils.preferences == null) {
                SpUtils.preferences = context.getSharedPreferences("QuadsSDK", Context.MODE_PRIVATE);
            }
            if (SpUtils.editor == null) {
                SpUtils.editor = SpUtils.preferences.edit();
            }
            advertManager = new AdvertManager(appContext);
            TextUtils.isEmpty("Quads");
            AdLog.tag = "Quads";
            AdLog.debug = true;
        }
        // Set before the load starts, so show calls pass checkInitialized at once and take the
        // no-advert path until data has arrived.
        initialized = true;
        // Re-armed on every init so the callback just passed receives the outcome of the load
        // started next.
        notifyInitCallback = true;
        loadAdData();
    }

    /**
     * Relies on adapterTwo having been created by initAdapter just before, as done in the splash
     * success path.
     */
    private void showSplashAdViaAdapterTwo(Activity activity, ViewGroup container, Advert advert, OnScreenAdCallback adStateListener) {
        adapterTwo.showSplash(activity, advert.getAdvertId(), container, adStateListener);
    }
}
