/*
 * Builds a JSON body from the session, the configuration and three on/off choices, and POSTs it to
 * the session's pushUrl through HttpAsyncTask. It reports the outcome to the caller's listener on
 * the main thread. SessionImpl.signIn and ConfigurationImpl.initialize must have run first, or the
 * URL is missing and the call fails at once.
 */
package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's push notification settings, kept by the game platform's push server.
 */
public final class Push {

    public enum AllowPushNotification {
        ON, OFF
    }

    public interface APIListener<T> {
        void onSuccess(T result);

        void onFailure(Error error);
    }

    private Push() {
    }

    /**
     * Sends the player's settings for advertising, notice and night-time pushes with the game
     * token to the session's pushUrl.
     */
    public static void setAllowPushNotification(AllowPushNotification adPush, AllowPushNotification noticePush,
                                                AllowPushNotification nightPush, final APIListener<Void> listener) {
        // With no pushUrl from sign-in, no request is made, and the listener is called right away
        // on the calling thread.
        String url = SessionImpl.getInstance().getUrl("pushUrl");
        if (url == null) {
            listener.onFailure(new Error("pushUrl is null"));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("playerId", SessionImpl.getInstance().getPlayerID());
            body.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
            body.put("gameToken", SessionImpl.getInstance().getGameToken());
            // name() sends each choice as the text ON or OFF.
            body.put("adPush", adPush.name());
            body.put("noticePush", noticePush.name());
            body.put("nightPush", nightPush.name());
        } catch (JSONException e) {
            listener.onFailure(new Error(e));
            return;
        }
        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        task.addHeader("Content-Type", "application/json");
        task.execute(body, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                try {
                    // Success needs both a 2xx status and errorCode 0 in the body. A 200 with
                    // errorCode 3 fails, and a body with no errorCode throws and falls through to
                    // failure.
                    if (result.isSuccess() && new JSONObject(response).getInt("errorCode") == 0) {
                        listener.onSuccess(null);
                        return;
                    }
                } catch (JSONException e) {
                    Log.d("Push", e.toString());
                }
                listener.onFailure(new Error(result.getMessage() + " " + response));
            }
        });
    }
}
