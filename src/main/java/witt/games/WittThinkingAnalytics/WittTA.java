/*
 * Bridges string-based calls, taking JSON text or plain names, to the ThinkingData analytics SDK.
 * Static entry points forward to a lazily created singleton whose _inner methods do the work,
 * while trackAds_ad_impression_revenue and GetDistinctId call the SDK directly. init should come
 * first: it reads APPID and SERVER_URL from its JSON argument, then posts SDK setup to the UI
 * thread, where the distinct id is also handed to AppsFlyer as its customer user id. The property
 * and event methods share one pattern: parse a JSON object with Gson into a map, copy it into a
 * JSONObject and pass that to the matching SDK call.
 */
package witt.games.WittThinkingAnalytics;

import android.app.Activity;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import witt.games.WittUtils.WittUtils;

public class WittTA {

    public static String TAG = "WittTA_Java";
    private static WittTA instance;

    private boolean canDebug = false;
    public static boolean InitOK = false;
    public static Activity mActivity;
    String APPID = "";
    String SERVER_URL = "";

    /**
     * Lazily creates the shared instance on first call, and every static wrapper below except the
     * ad revenue and distinct id calls goes through it.
     */
    public static WittTA getInstance() {
        if (instance == null) {
            instance = new WittTA();
        }
        return instance;
    }

    public void init_inner(String strpara) {

        mActivity =  WittUtils.getCurrentActivity();
        mActivity.getApplicationContext();


        // strpara must be a JSON object with APPID and SERVER_URL string members; malformed text
        // makes parseString throw, and a missing key makes get return null so getAsString throws,
        // before anything is posted.
        JsonElement strjson = JsonParser.parseString(strpara);


        Log.d(TAG, "init:"+strpara);

        // 局部变量，字段 APPID / SERVER_URL 不会被修改
        String APPID = strjson.getAsJsonObject().get("APPID").getAsString();
        String SERVER_URL = strjson.getAsJsonObject().get("SERVER_URL").getAsString();

        // SDK setup is handed to the UI thread and may run after init_inner returns, so events
        // sent straight after init can reach TDAnalytics before TDAnalytics.init has run.
        WittUtils.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                TDAnalytics.init(TDConfig.getInstance(mActivity.getApplicationContext(), APPID, SERVER_URL));

                TDAnalytics.enableAutoTrack(51);

                TDAnalytics.enableThirdPartySharing(1);



                // 获取 distinct id
                final String distinctId = TDAnalytics.getDistinctId();
                // The distinct id is read only after TDAnalytics.init, so AppsFlyer gets the same
                // id that GetDistinctId later returns.
                AppsFlyerLib.getInstance().setCustomerUserId(distinctId);

            }
        });


    }

    //设置默认属性
    public void setSuperProperties_inner(String jsonstr)
    {
        Gson gson = new Gson();
        JSONObject data  = new JSONObject();

            Type type = new TypeToken<Map<String, Object>>(){}.getType();


            // With default settings Gson reads JSON numbers as Double, so {"level":3} is stored as
            // 3.0. If parsing fails, or Gson yields null for empty input, the catch keeps whatever
            // keys were already copied, usually none, and the SDK is still called.
            try {
                Map<String, Object> map = gson.fromJson(jsonstr, type);
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    data.put(entry.getKey(), entry.getValue());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            TDAnalytics.setSuperProperties(data);
    }


    //广告收益上报
    public static void trackAds_ad_impression_revenue(String ad_placement, String ad_source, String ad_unit_name, String ad_format, double revenue,double total_revenue) {

            try {

                JSONObject taddata = new JSONObject();


                // ad_placement is sent under the key placement and the revenue keys are
                // capitalised; these are the names the event carries.
                taddata.put("placement", ad_placement);
                taddata.put("ad_source", ad_source);
                taddata.put("ad_unit_name", ad_unit_name);
                taddata.put("ad_format", ad_format);
                // JSONObject.put throws JSONException for a NaN or infinite double, and the catch
                // then drops the whole event, so a NaN revenue means no AdRevenueEvent is tracked.
                taddata.put("Revenue", revenue);
                taddata.put("Total_Revenue", total_revenue);


                TDAnalytics.track("AdRevenueEvent", taddata);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    //track 带数据的事件
    public void CommonTrack_inner(String eventName,String CommonJsonStr)
    {
        Gson gson = new Gson();
        JSONObject data  = new JSONObject();

        Type type = new TypeToken<Map<String, Object>>(){}.getType();


        // Same JSON-to-JSONObject copy as setSuperProperties_inner; on failure the event still
        // goes out with the keys copied so far.
        try {
            Map<String, Object> map = gson.fromJson(CommonJsonStr, type);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logging both the raw string and the converted object shows where a value was reshaped,
        // such as an integer turned into a Double.
        Log.d(TAG, "CommonTrack_inner Orignal eventName : "+eventName +" CommonJsonStr: "+ CommonJsonStr);
        Log.d(TAG, "CommonTrack_inner json obj : "+ data.toString());

        TDAnalytics.track(eventName, data);

    }
    //track 不带数据的事件
    public void CommonTrack_inner(String eventName)
    {

        Log.d(TAG, "CommonTrack_inner Orignal eventName : "+eventName);

        // Overload for events with no properties; the name is passed through as given.
        TDAnalytics.track(eventName);

    }

    public void UserSet_inner(String jsonstr)
    {
        Gson gson = new Gson();
        JSONObject data  = new JSONObject();

        Type type = new TypeToken<Map<String, Object>>(){}.getType();


        try {
            Map<String, Object> map = gson.fromJson(jsonstr, type);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "UserSet_inner Orignal : "+jsonstr);
        TDAnalytics.userSet(data);
    }

    public void UserUnSet_inner(String value )
    {
        Log.d(TAG, "UserUnSet_inner Orignal : "+value);
        // value is a single property name, not JSON, and reaches the SDK unchanged.
        TDAnalytics.userUnset(value);
    }

    public void UserAdd_inner(String jsonstr)
    {
        Gson gson = new Gson();
        JSONObject data  = new JSONObject();

        Type type = new TypeToken<Map<String, Object>>(){}.getType();


        try {
            // Numbers become Double before reaching userAdd, so {"coins":5} is sent as 5.0.
            Map<String, Object> map = gson.fromJson(jsonstr, type);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "UserAdd_inner Orignal Striing : "+jsonstr  );
        Log.d(TAG, "UserAdd_inner json obj : "+ data.toString());

        TDAnalytics.userAdd(data);
    }


    public void UserSetOnce_inner(String jsonstr)
    {
        Gson gson = new Gson();
        JSONObject data  = new JSONObject();

        Type type = new TypeToken<Map<String, Object>>(){}.getType();


        try {
            Map<String, Object> map = gson.fromJson(jsonstr, type);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "UserSetOnce_inner Orignal Striing : "+jsonstr  );
        Log.d(TAG, "UserSetOnce_inner object  : "+ data.toString());

        TDAnalytics.userSetOnce(data);
    }

    public static String GetDistinctId() {
        return TDAnalytics.getDistinctId();
    }

    public static void init(final String strpara)
    {
        WittTA.getInstance().init_inner(strpara);
    }

    public static void SetSuperProperties(String jsonstr)
    {
        WittTA.getInstance().setSuperProperties_inner(jsonstr);
    }


    public static void Track(String eventName, String CommonJsonStr)
    {
        WittTA.getInstance().CommonTrack_inner(eventName, CommonJsonStr);
    }

    public static void Track(String eventName)
    {
        WittTA.getInstance().CommonTrack_inner(eventName);
    }

    public static void SetLogDebug(boolean b) {
        Log.d(TAG, "Will Set SetLogDebug " + String.valueOf(b));
        // The value goes only to TDAnalytics.enableLog; the instance field canDebug is left
        // unchanged.
        boolean canDebug = b;
         TDAnalytics.enableLog(canDebug);
    }

    public static void UserSet(String jsonstr)
    {
        WittTA.getInstance().UserSet_inner(jsonstr);
    }

    public static void UserUnSet(String value)
    {
        WittTA.getInstance().UserUnSet_inner(value);
    }
    public static void UserSetOnce(String jsonstr)
    {
        WittTA.getInstance().UserSetOnce_inner(jsonstr);
    }
    public static void UserAdd(String jsonstr)
    {
        WittTA.getInstance().UserAdd_inner(jsonstr);
    }

}
