// Stand-in for the AppBrain SDK initializer, not the real library. Kept under the short name the
// app calls it by (com.appbrain.d_2.a(Context)); a does nothing, as the stand-in needs no setup.
package com.appbrain;

import android.content.Context;

public final class d_2 {

    private d_2() {
    }

    public static void a(Context context) {
    }
}
