/*
 * RaonHttpRequest calls exactly one of the two methods per request, on the main thread.
 */
package com.dalleria.common.http;

/** Result of a UAF HTTP exchange: onHttpData(body) on HTTP 200, else onHttpResponse(errorCode, message). */
public interface IRaonHTTPCallback {
    void onHttpResponse(int resultCode, String msg);

    void onHttpData(String data);
}
