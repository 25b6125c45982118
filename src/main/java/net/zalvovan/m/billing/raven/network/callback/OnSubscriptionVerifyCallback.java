/*
 * Receives the outcome of a purchase-token verification as error code, message and response; the
 * tests get 0, "OK" and the JSON body on success.
 */
package net.zalvovan.m.billing.raven.network.callback;

/**
 * Subscription 구매 토큰 검증 결과를 받는 콜백
 */
public interface OnSubscriptionVerifyCallback {

    void onSubscriptionVerify(int errorCode, String errorMessage, String response);
}
