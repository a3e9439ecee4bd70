// Stand-in for the Vungle SDK's VunglePub (not served by any registry here): only the members the plug-in calls.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public final class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();
    private final Set<String> placements = new HashSet<>(), loaded = new HashSet<>();
    private List<VungleAdEventListener> listeners = Collections.emptyList();

    private VunglePub() {}

    public static VunglePub getInstance() { return INSTANCE; }

    public void init(Context context, String appId, String[] placementIds, VungleInitListener listener) {
        boolean ok = appId != null && !appId.isEmpty();
        placements.clear();
        if (ok) placements.addAll(Arrays.asList(placementIds));
        loaded.retainAll(placements);
        post(() -> { if (ok) listener.onSuccess(); else listener.onFailure(new IllegalArgumentException("empty Vungle app id")); });
    }

    public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) { listeners = Arrays.asList(eventListeners.clone()); }

    public void loadAd(String placement) {
        boolean ok = placements.contains(placement);
        if (ok) loaded.add(placement); else Log.w("VunglePub", "loadAd: " + placement + " was not given to a successful init");
        each(l -> l.onAdAvailabilityUpdate(placement, ok));
    }

    public boolean isAdPlayable(String placement) { return loaded.contains(placement); }

    public void playAd(String placement, AdConfig config) {
        if (!loaded.remove(placement)) {
            each(l -> l.onUnableToPlayAd(placement, "no ad loaded for " + placement));
            return;
        }
        // No ad is shown here, unlike the real SDK: a start and an end reporting a full watch
        // without a click are posted at once.
        each(l -> l.onAdStart(placement));
        each(l -> l.onAdEnd(placement, true, false));
    }

    public void onResume() {}

    public void onPause() {}

    private void each(Consumer<VungleAdEventListener> c) { post(() -> { for (VungleAdEventListener l : listeners) c.accept(l); }); }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
