/*
 * Shared event bus created on first getInstance. register ignores a listener that is already in
 * the list. post calls every listener in registration order on the caller's thread. The
 * copy-on-write list lets a listener unregister inside onAdEvent: the loop in progress keeps its
 * snapshot.
 */
package com.seldevex.jymnq.core.ad.event.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdEventManager {
    private static AdEventManager instance;
    private final List<AdEventListener> listeners = new CopyOnWriteArrayList<>();

    private AdEventManager() {
    }

    public static AdEventManager getInstance() {
        if (instance == null) {
            instance = new AdEventManager();
        }
        return instance;
    }

    public void register(AdEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(AdEventListener listener) {
        listeners.remove(listener);
    }

    public void post(AdEvent event) {
        for (AdEventListener listener : listeners) {
            listener.onAdEvent(event);
        }
    }
}
