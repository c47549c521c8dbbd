/*
 * Extends the HTTP cycle context so that implementers also expose an Android Context.
 */
package com.duanqu.qupai.license;

import android.content.Context;

import com.duanqu.qupaiokhttp.HttpCycleContext;

public interface MyHttpCycleContext extends HttpCycleContext
{

    Context getContext();
}
