/*
 * Gets each AdEvent posted on AdEventManager while it is registered.
 */
package com.seldevex.jymnq.core.ad.event.bus;

public interface AdEventListener {
    void onAdEvent(AdEvent event);
}
