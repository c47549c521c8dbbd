/* Stand-in for the Weex SDK (com.taobao.weex, not served; the code uses its pre-0.20 API): an engine that runs no
   JS bundle. The settings given to WXSDKEngine.initialize. */
package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class InitConfig {

    public static class Builder {

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            return this;
        }

        public InitConfig build() {
            return new InitConfig();
        }
    }
}
