/*
 * Copies a system response into a new X5 response: mime type, encoding, status code, reason
 * phrase, headers and data stream.
 */
package com.eltavel.nslm;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * 缓存拦截返回的系统 WebResourceResponse 转为 X5 的 WebResourceResponse
 */
public class WebResourceResponseAdapter {

    public static WebResourceResponse adapter(android.webkit.WebResourceResponse response) {
        // A null response stays null, which shouldInterceptRequest takes as letting the WebView
        // load the resource itself.
        if (response == null) {
            return null;
        }
        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getStatusCode(),
                response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
    }
}
