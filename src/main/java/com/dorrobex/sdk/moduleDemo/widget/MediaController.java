/*
 * A bare FrameLayout: the constructor passes only the context on and ignores both flags.
 */
package com.dorrobex.sdk.moduleDemo.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The player's control bar. APIModuleDemo only constructs it and shows it nowhere, so it holds no controls.
 */
public class MediaController extends FrameLayout {

    public MediaController(Context context, boolean useFastForward, boolean disableProgressBar) {
        super(context);
    }
}
