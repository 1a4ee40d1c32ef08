// Stand-in for the AppBrain banner view (com.appbrain.AppBrainBanner), not the real library. An
// empty FrameLayout that takes the banner's place in a layout and shows nothing.
package com.appbrain;

import android.content.Context;
import android.widget.FrameLayout;

public class AppBrainBanner extends FrameLayout {

    /**
     * Only a Context constructor, where the real banner also has ones taking an AttributeSet for
     * XML layouts.
     */
    public AppBrainBanner(Context context) {
        super(context);
    }
}
