/*
 * Reads a chosen set of Firebase Remote Config keys and delivers their string values to Unity as
 * one JSON object. initremoteConfig parses a {"Keys":[...]} string and creates the singleton,
 * whose init stores the keys, applies fetch settings, loads XML defaults and starts a fetch. Both
 * the defaults load and the fetch call ParseAndSendDefaultValue on completion, so Unity can
 * receive the map twice, in either order; later initremoteConfig calls only parse and log.
 */
package witt.games.Wittfirebase;

import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import witt.games.WittUtils.WittUtils;

public class WittRemoteConfig{
    public static String TAG = "WittFirebase_RemoteConfig";
    private static WittRemoteConfig instance;
    private boolean canDebug = false;

    public FirebaseAnalytics mFirebaseAnalytics;

    List<String> keyList = new ArrayList<String>();

    WittRemoteConfig(){

    }
    /**
     * Only the first call creates and initialises; the keys of later calls are ignored.
     */
    static public WittRemoteConfig getInstance(List<String> keys) {
        // The instance is stored before init runs, so when init returns early on an empty key
        // list, no later call sets Firebase up.
        if (instance == null) {
            instance = new WittRemoteConfig();
            instance.init(keys);
        }
        return instance;
    }

    public void init(List<String> keys) {


        if(keys.size() <=0)
            return;

        for(int i=0; i< keys.size();i++ )
        {
            keyList.add(keys.get(i));
        }

        Log.d(TAG, "init");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(WittUtils.getCurrentActivity().getApplicationContext());


        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String appInstanceId = mFirebaseAnalytics.getFirebaseInstanceId();
        Log.d(TAG, "firebase installId :" + appInstanceId.toString());
        // Fetches are throttled to one per 60 seconds and each waits at most 3 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .setFetchTimeoutInSeconds(3)
                .build();

         firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
         firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

                 .addOnCompleteListener(WittUtils.getCurrentActivity(),task -> {
                    firebaseRemoteConfig.activate();
                     ParseAndSendDefaultValue();
                 });


         Log.d(TAG, "fetchAndActivate start ");
        //更新获取
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(WittUtils.getCurrentActivity(), task -> {
                    Log.d(TAG, "Config task: " + task.toString());
                    ParseAndSendDefaultValue();
                });
    }

    //读取 keyList 中各 key 的值并以 JSON 发送给 Unity
    public void ParseAndSendDefaultValue() {

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.getAll();

        Map<String, String > KVMap = new HashMap<String, String>();

        // Duplicate keys collapse into one entry and HashMap keeps no order; keys a and b give
        // something like {"a":"1","b":"x"}.
        for(int i = 0 ; i < keyList.size() ; i++ )
        {
            String keykey = keyList.get(i);
            String value = firebaseRemoteConfig.getString(keyList.get(i));
            KVMap.put(keykey,value);

            Log.d(TAG, "Remote Update Key  : " + keykey + " Value: " + value);
        }

        String str = new GsonBuilder().disableHtmlEscaping().create().toJson(KVMap);

        Log.d(TAG, "Config params default value:"+str);

        WittUtils.SendMsgToUnity("WittLibs","RemoteConfigDelegate",str);
    }

    public static void initremoteConfig(String configStr) {

        Log.d(TAG, "initremoteConfig  configStr"+ configStr);

        RemoteConfig data = new Gson().fromJson(configStr, RemoteConfig.class);

        List<String> keyList = new ArrayList<>();
        for(int i=0; i < data.Keys.length; i++)
        {
            keyList.add(data.Keys[i]);
        }

        WittRemoteConfig.getInstance(keyList);

    }

    public class RemoteConfig {
        public String[]  Keys;

        public RemoteConfig()
        {
            Keys = new String[] {   ""  };
        }

    }
}
