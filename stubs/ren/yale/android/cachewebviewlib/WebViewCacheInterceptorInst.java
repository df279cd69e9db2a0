// Replacement for the WebView cache library, which no registry serves: GET http(s) resources are
// fetched through OkHttp's disk cache in the app's cache dir. While force is on, a cached copy is
// served without asking the server; off, the HTTP cache headers decide.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private OkHttpClient mClient;
    private String mUserAgent;
    private boolean mForce = true;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        File dir = new File(builder.mContext.getCacheDir(), "CacheWebViewCache");
        mClient = new OkHttpClient.Builder().cache(new Cache(dir, 100 * 1024 * 1024)).build();
    }

    public void loadUrl(String url, String userAgent) {
        mUserAgent = userAgent;
    }

    public void enableForce(boolean force) {
        mForce = force;
    }

    public void clearCache() {
        if (mClient == null) {
            return;
        }
        try {
            mClient.cache().evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        if (mClient == null || !url.startsWith("http")) {
            return null;
        }
        Request.Builder request = new Request.Builder().url(url);
        if (mUserAgent != null) {
            request.header("User-Agent", mUserAgent);
        }
        try {
            Response response = null;
            if (mForce) {
                response = mClient.newCall(request.cacheControl(CacheControl.FORCE_CACHE).build()).execute();
                if (response.code() == 504) {
                    response.close();
                    response = null;
                }
            }
            if (response == null) {
                response = mClient.newCall(request.removeHeader("Cache-Control").build()).execute();
            }
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            MediaType type = response.body().contentType();
            String mimeType = type == null ? "text/plain" : type.type() + "/" + type.subtype();
            String encoding = type == null || type.charset() == null ? null : type.charset().name();
            return new WebResourceResponse(mimeType, encoding, response.code(), response.message(), headers,
                    response.body().byteStream());
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
