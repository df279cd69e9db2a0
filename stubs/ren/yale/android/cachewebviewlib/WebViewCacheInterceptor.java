// Replacement for the WebView cache library, which no registry serves: the Builder that
// WebViewCacheInterceptorInst.init takes.
package ren.yale.android.cachewebviewlib;

import android.content.Context;

public class WebViewCacheInterceptor {

    public static class Builder {
        final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }
    }
}
