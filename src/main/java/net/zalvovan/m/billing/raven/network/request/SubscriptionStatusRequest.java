/*
 * Sends a GET request for a player's subscription status and reports an error code, message and
 * raw response to a callback. setParameters builds the query map from the current session and
 * configuration, and send reads that map. send binds a Handler to the calling thread's looper,
 * derives an error code from the HTTP Result, and posts the callback through that Handler.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.network.callback.OnSubscriptionStatusCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscription 상태 조회 요청을 서버에 보내는 클래스
 */
public class SubscriptionStatusRequest {

    private final String url;

    private final OnSubscriptionStatusCallback callback;

    /**
     * Rebuilt on each setParameters call and read by send as the request parameters.
     */
    private Map<String, String> parameters;

    /**
     * Constructor
     *
     * @param url      요청할 URL 주소
     * @param callback 요청 결과를 반환할 콜백
     */
    public SubscriptionStatusRequest(String url, OnSubscriptionStatusCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    // region Parsing result

    /**
     * 서버로부터 받아온 응답 결과에서 errorCode 정보를 파싱한다.
     *
     * @param response 서버로부터 받아온 응답 결과
     * @return 응답 결과 안의 errorCode 정보, 파싱할 수 없으면 -999
     */
    protected int parseErrorCode(String response) {
        Log.d("SUBSCRIPTION_STATUS", "server response : " + response);
        // A null or empty body yields -999 without parsing.
        if (TextUtils.isEmpty(response)) {
            return -999;
        }

        int errorCode = -999;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-numeric errorCode gives -999, and malformed JSON also leaves -999;
            // for example, {"errorCode":0} returns 0.
            errorCode = jsonObject.optInt("errorCode", -999);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return errorCode;
    }
    // endregion

    /**
     * 서버에 Subscription 상태를 조회 요청하는 메소드.
     */
    public void send() {

        // Uses the caller's looper when it has one, otherwise the main looper, so a thread without
        // a looper gets its callback on the main thread.
        final Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        httpAsyncTask.execute(parameters, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, final String response) {
                int errorCode;
                String errorMessage;
                // Precedence: on success the code comes from the body; otherwise a nonzero HTTP
                // status such as 404 becomes the code; otherwise the Result's own code is used,
                // with fixed messages for timeout and no network.
                if (result.isSuccess()) {
                    errorCode = parseErrorCode(response);
                    errorMessage = result.getMessage();
                } else if (result.getHttpStatusCode() != 0) {
                    errorCode = result.getHttpStatusCode();
                    errorMessage = result.getMessage();
                } else {
                    // 65540: 타임아웃, 65539: 네트워크 사용 불가
                    if (result.getCode() == Result.TIMEOUT) {
                        errorCode = result.getCode();
                        errorMessage = "network timeout";
                    } else if (result.getCode() == Result.NETWORK_UNAVAILABLE) {
                        errorCode = result.getCode();
                        errorMessage = "network unavailable";
                    } else {
                        errorCode = result.getCode();
                        errorMessage = result.getMessage();
                    }
                }

                // Copied into finals so the posted Runnable can capture them.
                final int finalErrorCode = errorCode;
                final String finalErrorMessage = errorMessage;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the result is dropped.
                        if (callback != null) {
                            callback.onSubscriptionStatus(finalErrorCode, finalErrorMessage, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Subscription 상태를 조회 요청하기 위한 기본 parameter 세팅하는 메소드.
     *
     * @param uniqueIdFromSub groupId 로 전달할 값, 비어 있으면 전달하지 않음
     */
    public void setParameters(String uniqueIdFromSub) {
        // A fresh map each call, so a groupId from an earlier call does not carry over.
        parameters = new HashMap<>();

        try {
            parameters.put("playerId", SessionImpl.getInstance().getPlayerID());
            parameters.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
            parameters.put("gameToken", SessionImpl.getInstance().getGameToken());
            // groupId is sent only when the value is non-empty.
            if (!TextUtils.isEmpty(uniqueIdFromSub)) {
                parameters.put("groupId", uniqueIdFromSub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
