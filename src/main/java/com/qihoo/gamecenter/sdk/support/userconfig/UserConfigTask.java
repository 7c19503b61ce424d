/*
 * Builds the encrypted parameters for a per-user configuration request and turns the JSON reply
 * into a Config. The overridden hooks give BaseConfigTask the endpoint, the encryption flag, the
 * parameter builder and the parser. buildUserParams gathers the user id, cookies, app key, a
 * timestamp and two encrypted device blobs, then signs them with the app secret. With encryption
 * on, it swaps them for a payload encrypted under a random key, plus that key encrypted.
 * parseConfig reads feature switches from nested objects and keeps defaults for anything absent.
 */
package com.qihoo.gamecenter.sdk.support.userconfig;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.crypto.EncryptManager;
import com.qihoo.gamecenter.sdk.common.net.BaseConfigTask;
import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceInfo;
import com.qihoo.gamecenter.sdk.common.utils.HashUtils;
import com.qihoo.gamecenter.sdk.support.utils.LogUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigTask extends BaseConfigTask {

    private static final String TAG = "MGUserConfigTask";

    @Override
    protected String getUrl() {
        return "https://config.example/mobile/user_config_v3";
    }

    public UserConfigTask(Context context, TaskCallback callback) {
        super(context, callback, true);
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    @Override
    protected String getExtraParams(Context context, String... params) {
        return null;
    }

    @Override
    protected Object parseResponse(JSONObject jsonObject) {
        return parseConfig(jsonObject);
    }

    @Override
    protected Map buildParams(Context context, String... extraParams) {
        return buildUserParams(context, extraParams);
    }

    /**
     * UID / t / quick_info
     *
     * @param extraParams extraParams[0]: user id
     */
    private Map buildUserParams(Context context, String... extraParams) {

        // Without a user id, or when CookieStore has no cookie array, null is returned in place of
        // a map.
        String uid = getParam(0, extraParams);
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        // A TreeMap iterates its keys in sorted order, so buildSignedQuery receives the parameters
        // in a fixed order whatever order they were put in.
        TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
        String[] cookies = CookieStore.getCookies();
        if (cookies == null) {
            return null;
        }
        // Indexes 0 and 1 are read, so the cookie array must have at least two entries. Each
        // non-empty cookie loses its first two characters, so it must be at least that long.
        if (!TextUtils.isEmpty(cookies[0])) {
            treeMap.put("qcookie", cookies[0].substring(2));
        }
        if (!TextUtils.isEmpty(cookies[1])) {
            treeMap.put("tcookie", cookies[1].substring(2));
        }
        treeMap.put("user_id", uid);
        treeMap.put("app_key", DeviceInfo.getAppKey(context));
        treeMap.put("t", String.valueOf(System.currentTimeMillis()));

        // Both device blobs are optional: an empty result is left out of the map, and so out of
        // the signed query.
        String quickInfo = buildQuickInfo(context);
        LogUtils.debug(TAG, "quickInfo=", quickInfo);
        if (!TextUtils.isEmpty(quickInfo)) {
            treeMap.put("quick_info", quickInfo);
        }

        String riskControl = buildRiskControl(context);
        LogUtils.debug(TAG, "riskControl=", riskControl);
        if (!TextUtils.isEmpty(riskControl)) {
            treeMap.put("risk_control", riskControl);
        }

        // 拼接参数，计算签名
        String sign = DeviceInfo.buildSignedQuery(treeMap, DeviceInfo.getAppSecret(context));

        // 加密，生成${k, d}
        if (isEncrypted()) {
            // A fresh random key per call encrypts the signed query and is kept in the inherited
            // encryptKey field. The request carries only the copy encrypted by EncryptManager.
            encryptKey = DeviceInfo.generateRandomKey();
            String encryptedStr = CryptoUtils.encrypt(sign, encryptKey);

            String encryptedKey = EncryptManager.getInstance().encrypt(encryptKey);
            // The map is replaced, not extended, so the request carries only k and d and none of
            // the plain parameters.
            treeMap = new TreeMap<String, Object>();
            treeMap.put("k", encryptedKey);
            treeMap.put("d", encryptedStr);
            LogUtils.debug(TAG, getUrl(), "?k=", encryptedKey, "&d=", encryptedStr);
        }

        return treeMap;
    }

    /**
     * Returns null for a null object. Otherwise the locals start at the same values as Config's
     * field defaults, and only a reply with error_code 0 can change them. Any other code yields a
     * Config holding that code, the raw reply text and all defaults; a missing error_code counts
     * as -1.
     */
    protected Config parseConfig(JSONObject jsonObject) {
        if (jsonObject != null) {
            String bbsUrl = "";
            int errorCode = -1;
            boolean showMessage = true;
            boolean showMemoryClear = true;
            boolean showPayService = true;
            boolean showBbs = true;
            boolean limitSwitch = false;
            int minute = 60 * 1000;
            int messageMinInterval = 10 * minute;
            int messageMaxInterval = 15 * minute;
            int creditVerifyAmount = 20000;
            int hasMobilePwd = 0;
            int hasQcoinPwd = 0;
            errorCode = jsonObject.optInt("error_code", errorCode);
            if (errorCode == 0) {
                creditVerifyAmount = jsonObject.optInt("credit_verify_amount", creditVerifyAmount);
                LogUtils.debug(TAG, "credit_verify_amount:" + creditVerifyAmount);
                JSONObject moduleConfig = jsonObject.optJSONObject("module_config");
                if (moduleConfig != null) {
                    JSONObject switchObject = moduleConfig.optJSONObject("switch");
                    if (switchObject != null) {
                        JSONObject message = switchObject.optJSONObject("message");
                        if (message != null) {
                            // optInt gives 0 for a missing key. So a feature object present
                            // without is_on turns the feature off, while an absent object leaves
                            // it on.
                            showMessage = message.optInt("is_on") == 1;
                            // The server sends seconds; a missing key keeps the default. For
                            // example, min_interval 300 becomes 300000 ms.
                            messageMinInterval = message.optInt("min_interval", messageMinInterval / 1000) * 1000;
                            // The product is int arithmetic, so a value above 2147483 seconds
                            // wraps around.
                            messageMaxInterval = message.optInt("max_interval", messageMaxInterval / 1000) * 1000;
                        }

                        JSONObject memoryClear = switchObject.optJSONObject("memory_clear");
                        if (memoryClear != null) {
                            showMemoryClear = memoryClear.optInt("is_on") == 1;
                        }

                        JSONObject customerService = switchObject.optJSONObject("customer_service");
                        if (customerService != null) {
                            showPayService = customerService.optInt("is_on") == 1;
                        }

                        JSONObject bbs = switchObject.optJSONObject("forum");
                        if (bbs != null) {
                            showBbs = bbs.optInt("is_on") == 1;
                            bbsUrl = bbs.optString("url");

                            // The forum needs a URL to be shown. For example, "forum": {"is_on":
                            // 1} with no url gives optString "", so showBbs ends false and bbsUrl
                            // stays "".
                            if (showBbs && TextUtils.isEmpty(bbsUrl)) {
                                showBbs = false;
                            }
                        }

                        JSONObject mobilePwd = switchObject.optJSONObject("mobilepwd");
                        if (mobilePwd != null) {
                            // limit_switch becomes a boolean only when it equals 1. hasmobilepwd
                            // and hasqcoinpwd are kept as raw ints, 0 when missing.
                            limitSwitch = mobilePwd.optInt("limit_switch") == 1;
                            hasMobilePwd = mobilePwd.optInt("hasmobilepwd");
                            hasQcoinPwd = mobilePwd.optInt("hasqcoinpwd");
                        }
                    }
                }
            }

            LogUtils.debug(TAG, "showMessage=", showMessage);
            LogUtils.debug(TAG, "showMemoryClear=", showMemoryClear);
            LogUtils.debug(TAG, "showPayService=", showPayService);
            LogUtils.debug(TAG, "showBBS=", showBbs);
            LogUtils.debug(TAG, "bbsUrl=", bbsUrl);
            LogUtils.debug(TAG, "messageMinInterval=", messageMinInterval);
            LogUtils.debug(TAG, "messageMaxInterval=", messageMaxInterval);
            Config config = new Config();
            config.setErrorCode(errorCode);
            // The whole reply is kept as JSON text next to the parsed fields.
            config.setResponse(jsonObject.toString());
            config.setShowMessage(showMessage);
            config.setMessageMinInterval(messageMinInterval);
            config.setMessageMaxInterval(messageMaxInterval);
            config.setShowMemoryClear(showMemoryClear);
            config.setShowPayService(showPayService);
            config.setShowBbs(showBbs);
            config.setBbsUrl(bbsUrl);
            config.setHasMobilePwd(hasMobilePwd);
            config.setLimitSwitch(limitSwitch);
            config.setCreditVerifyAmount(creditVerifyAmount);
            config.setHasQcoinPwd(hasQcoinPwd);
            return config;
        }
        return null;
    }

    /**
     * { "position": "纬度|经度|时间戳", "imsi": ..., "mac": ..., "mobile_num": ... }，加密后返回
     */
    private static String buildRiskControl(Context context) {
        // Each of position, imsi, mac and mobile_num is added only when non-empty, and the JSON is
        // encrypted as a whole. A JSONException is logged, and whatever was put before it is still
        // encrypted and returned.
        JSONObject json = new JSONObject();
        String imsi = DeviceInfo.getImsi(context);
        String mac = DeviceInfo.getMac(context);
        String mobileNum = DeviceInfo.getMobileNumber(context);
        Location loc = new Location("");
        String latitude = null;
        String longitude = null;
        String timestamp = null;
        if (loc != null && !TextUtils.isEmpty(loc.getProvider())) {
            LogUtils.debug(TAG, "loc=", loc.toString());
            latitude = String.valueOf(loc.getLatitude());
            longitude = String.valueOf(loc.getLongitude());
            timestamp = String.valueOf(loc.getTime());
        }

        try {
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                // The location text is put together only when both coordinates are non-empty.
                String location = latitude + "|" + longitude + "|" + timestamp; // 格式：纬度|经度|时间戳
                // Only the end is cut, so the timestamp is shortened before either coordinate.
                if (location.length() > 64) { // 位置coordinate最大长度为64
                    location = location.substring(0, 64);
                }
                json.put("position", location);
            }
            if (!TextUtils.isEmpty(imsi)) {
                json.put("imsi", imsi);
            }
            if (!TextUtils.isEmpty(mac)) {
                json.put("mac", mac);
            }
            if (!TextUtils.isEmpty(mobileNum)) {
                json.put("mobile_num", mobileNum);
            }
        } catch (JSONException e) {
            LogUtils.error(TAG, e.toString());
        }
        return EncryptManager.getInstance().encrypt(json.toString());
    }

    /**
     * { "did": "设备id", "m2": ... }，加密后返回
     */
    private static String buildQuickInfo(Context context) {
        // The device id is hashed before it goes in, and empty values are left out. The resulting
        // JSON, even "{}", is then encrypted by EncryptManager.
        JSONObject json = new JSONObject();
        String did = HashUtils.hash(DeviceInfo.getDeviceId(context));
        LogUtils.debug(TAG, "did=", did);
        String m2 = DeviceInfo.getM2(context);
        LogUtils.debug(TAG, "m2=", m2);
        try {
            if (!TextUtils.isEmpty(did)) {
                json.put("did", did);
            }
            if (!TextUtils.isEmpty(m2)) {
                json.put("m2", m2);
            }
        } catch (JSONException e) {
            LogUtils.warn(TAG, e.toString());
        }

        String info = json.toString();
        LogUtils.debug(TAG, "quickInfo=", info);
        return EncryptManager.getInstance().encrypt(info);
    }

    /**
     * Holder of the parsed switches. Its field defaults equal parseConfig's starting values:
     * message intervals of 600000 ms and 900000 ms, every feature on, the limit switch off and
     * both password flags 0.
     */
    public static class Config {
        private int errorCode = -1;
        private String response = "";
        private boolean showMessage = true;
        private int messageMinInterval = 10 * 60 * 1000;
        private int messageMaxInterval = 15 * 60 * 1000;
        private boolean showMemoryClear = true;
        private boolean showPayService = true;
        private boolean showBbs = true;
        private String bbsUrl = "";
        private boolean limitSwitch = false;
        private int creditVerifyAmount = 20000;
        private int hasMobilePwd = 0;
        private int hasQcoinPwd = 0;

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getResponse() {
            return response;
        }

        public void setResponse(String response) {
            this.response = response;
        }

        public boolean isShowMessage() {
            return showMessage;
        }

        public void setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
        }

        public int getMessageMinInterval() {
            return messageMinInterval;
        }

        public void setMessageMinInterval(int messageMinInterval) {
            this.messageMinInterval = messageMinInterval;
        }

        public int getMessageMaxInterval() {
            return messageMaxInterval;
        }

        public void setMessageMaxInterval(int messageMaxInterval) {
            this.messageMaxInterval = messageMaxInterval;
        }

        public boolean isShowMemoryClear() {
            return showMemoryClear;
        }

        public void setShowMemoryClear(boolean showMemoryClear) {
            this.showMemoryClear = showMemoryClear;
        }

        public boolean isShowPayService() {
            return showPayService;
        }

        public void setShowPayService(boolean showPayService) {
            this.showPayService = showPayService;
        }

        public boolean isShowBbs() {
            return showBbs;
        }

        public void setShowBbs(boolean showBbs) {
            this.showBbs = showBbs;
        }

        public void setBbsUrl(String bbsUrl) {
            this.bbsUrl = bbsUrl;
        }

        public boolean isLimitSwitch() {
            return limitSwitch;
        }

        public void setLimitSwitch(boolean limitSwitch) {
            this.limitSwitch = limitSwitch;
        }
        public int getHasMobilePwd() {
            return hasMobilePwd;
        }

        public void setHasMobilePwd(int hasMobilePwd) {
            this.hasMobilePwd = hasMobilePwd;
        }

        public int getCreditVerifyAmount() {
            return creditVerifyAmount;
        }

        public void setCreditVerifyAmount(int creditVerifyAmount) {
            this.creditVerifyAmount = creditVerifyAmount;
        }

        public int getHasQcoinPwd() {
            return hasQcoinPwd;
        }

        public void setHasQcoinPwd(int hasQcoinPwd) {
            this.hasQcoinPwd = hasQcoinPwd;
        }
    }
}
