// Stand-in for the hybrid-app engine (see UZWebView): one call of a page, with the arguments that the page
// passed and the page's callback for the results.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

import java.util.function.Consumer;

public class UZModuleContext {

    private final JSONObject mArgs;
    private final Consumer<JSONObject> mCallback;
    private boolean mDeleted = false;

    public UZModuleContext(JSONObject args, Consumer<JSONObject> callback) {
        mArgs = args;
        mCallback = callback;
    }

    public JSONObject optJSONObject(String name) {
        return mArgs.optJSONObject(name);
    }

    public String optString(String name) {
        return mArgs.optString(name);
    }

    // With delete false the callback stays usable for more results; with true this is the last one.
    public void success(JSONObject ret, boolean delete) {
        if (!mDeleted) {
            mDeleted = delete;
            mCallback.accept(ret);
        }
    }
}
