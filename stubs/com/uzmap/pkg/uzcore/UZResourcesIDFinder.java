// Stand-in for the hybrid-app engine (see UZWebView): finds resource ids by name in the app's resources.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {

    // The app whose page view was made last.
    static Context sContext;

    public static int getResLayoutID(String name) {
        return sContext.getResources().getIdentifier(name, "layout", sContext.getPackageName());
    }
}
