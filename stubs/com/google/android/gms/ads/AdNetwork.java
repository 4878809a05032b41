// Stand-in for the AdMob SDK: there is no ad network here, so every load fails, a moment later
// on the main thread, as a real request would.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdNetwork {
    static void load(AdListener listener, Runnable onDone) {
        new Handler(Looper.getMainLooper()).post(() -> {
            onDone.run();
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }
}
