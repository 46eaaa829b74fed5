// Stand-in for the Kuaishou SDK entry point KsAdSDK. There is no Kuaishou server: a content page is an empty
// Fragment with no content (nothing is ever filled).
package com.kwad.sdk.api;

import androidx.fragment.app.Fragment;

public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = scene -> {
        Fragment empty = new Fragment();
        return () -> empty;
    };

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
