/*
 * Wraps an X5 request in an android.webkit.WebResourceRequest whose six getters each forward to
 * the wrapped object. Nothing is copied: every call reads the X5 request at the moment it is made.
 */
package com.eltavel.nslm;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.Map;

/**
 * X5 的 WebResourceRequest 转为系统的 WebResourceRequest，供缓存拦截使用
 */
public class WebResourceRequestAdapter {

    public static android.webkit.WebResourceRequest adapter(final WebResourceRequest request) {
        return new android.webkit.WebResourceRequest() {
            @Override
            public Uri getUrl() {
                // Returns the X5 request's own Uri, so both views of the request share one Uri
                // object.
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return request.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return request.hasGesture();
            }

            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }
        };
    }
}
