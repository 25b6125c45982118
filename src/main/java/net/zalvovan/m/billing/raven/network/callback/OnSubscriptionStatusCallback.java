/*
 * Receives the outcome of a status query as error code, message and response.
 */
package net.zalvovan.m.billing.raven.network.callback;

/**
 * Subscription 상태 조회 결과를 받는 콜백
 */
public interface OnSubscriptionStatusCallback {

    /**
     * The tests get 0, "OK" and the JSON body on success.
     */
    void onSubscriptionStatus(int errorCode, String errorMessage, String response);
}
