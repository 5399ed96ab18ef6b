package witt.games.WittUtils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

/**
 * Helpers the plug-ins share: the Unity player's activity, messages to Unity game objects, and
 * running work on the main thread with anything it throws caught and logged.
 */
public class WittUtils {
    public static String TAG = "WittUtils";

    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    /* the view the activity set as its content */
    public static View getCurrentActivityView() {
        ViewGroup content = getCurrentActivity().findViewById(android.R.id.content);
        return content.getChildAt(0);
    }

    public static void SendMsgToUnity(String gameObject, String method, String msg) {
        UnityPlayer.UnitySendMessage(gameObject, method, msg);
    }

    public static void runSafelyOnMainThread(Activity activity, Runnable runnable) {
        new Handler(activity.getMainLooper()).post(safely(runnable));
    }

    public static void runSafelyOnUiThread(Activity activity, Runnable runnable) {
        activity.runOnUiThread(safely(runnable));
    }

    public static void runSafelyOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            safely(runnable).run();
        } else {
            new Handler(Looper.getMainLooper()).post(safely(runnable));
        }
    }

    private static Runnable safely(Runnable runnable) {
        return () -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                Log.e(TAG, "runnable failed", e);
            }
        };
    }
}
