/*
 * Receives a request's lifecycle: onPreRequest before sending, then onSucess with the result or
 * onFailed with a message.
 */
package com.rentafen.zufang.api.callback;

/**
 * 请求回调，都在主线程调用
 */
public interface HttpRequestCallback<Result> {

    void onPreRequest();

    void onSucess(Result result);

    void onFailed(String msg);
}
