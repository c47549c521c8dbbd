/*
 * Tinker application shell that passes fixed flags and the name of the application-like class to
 * load, either the default AppLike or a name supplied by a subclass.
 */
package com.obterel.yuerbao;

import com.tencent.tinker.loader.app.TinkerApplication;

public class App extends TinkerApplication {

    public App() {
        super(7,
            "com.obterel.yuerbao.AppLike");
    }

    public App(String applicationLike) {
        super(7,
            applicationLike);
    }
}
