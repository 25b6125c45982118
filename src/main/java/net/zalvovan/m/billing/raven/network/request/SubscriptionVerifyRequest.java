package net.zalvovan.m.billing.raven.network.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import net.zalvovan.m.billing.raven.network.callback.OnSubscriptionVerifyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscription 상품의 구매 토큰 정보를 서버에 전달하여 검증 요청하는 클래스
 */
public class SubscriptionVerifyRequest {

    private final String url;

    private final OnSubscriptionVerifyCallback callback;

    private JSONObject body;

    /**
     * Constructor
     *
     * @param url      요청할 URL 주소
     * @param callback 요청 결과를 반환할 콜백
     */
    public SubscriptionVerifyRequest(String url, OnSubscriptionVerifyCallback callback) {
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
        // The raw response body is logged before any check, so empty bodies are logged too.
        Log.d("SUBSCRIPTION_VERIFY", "server response : " + response);
        if (TextUtils.isEmpty(response)) {
            return -999;
        }

        // -999 covers an empty body, malformed JSON, and a missing or non-numeric errorCode field
        // alike.
        int errorCode = -999;
        try {
            JSONObject jsonObject = new JSONObject(response);
            errorCode = jsonObject.optInt("errorCode", -999);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return errorCode;
    }
    // endregion

    /**
     * 서버에 Subscription 상품 구매 토큰 검증을 요청하는 메소드.
     */
    public void send() {
        // The callback runs on the thread that called send() when it has a Looper; otherwise it
        // runs on the main thread.
        final Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        // The body is a JSONObject, so this header matches what is actually sent.
        httpAsyncTask.addHeader("Content-Type", "application/json");
        httpAsyncTask.execute(body, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, final String response) {
                int errorCode;
                String errorMessage;
                // On transport success the code comes from the response body. Otherwise a nonzero
                // HTTP status takes precedence over the library's own result code.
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

                final int finalErrorCode = errorCode;
                final String finalErrorMessage = errorMessage;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed, and the result is then dropped.
                        if (callback != null) {
                            callback.onSubscriptionVerify(finalErrorCode, finalErrorMessage, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Subscription 상품의 검증을 요청하기 위한 기본 parameter 세팅하는 메소드.
     *
     * @param pairList purchaseTokens 로 전달할 구매 토큰 정보 목록
     */
    public void setParameters(JSONArray pairList) {
        // Each call starts a fresh body, so fields from an earlier call never carry over.
        body = new JSONObject();

        try {
            body.put("playerId", SessionImpl.getInstance().getPlayerID());
            body.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
            body.put("gameToken", SessionImpl.getInstance().getGameToken());
            // With org.json, putting a null value removes the key, so a null list sends no
            // purchaseTokens field at all.
            body.put("purchaseTokens", pairList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
