/*
 * Same web activity registered under a second router path and page name, adding no behaviour of
 * its own.
 */
package com.obterel.yuerbao.hybrid;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;

@AnalysePage(enabled = true, name = "WebActivity1")
@Router(bundleName = "YbBase", value = "bb/base/webview1")
public class WebActivity2 extends WebActivity implements WebViewFragment.FirstPageListener{

}
