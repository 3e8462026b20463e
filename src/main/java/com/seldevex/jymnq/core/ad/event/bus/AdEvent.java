package com.seldevex.jymnq.core.ad.event.bus;

/**
 * Something that happened to an ad, posted on AdEventManager.
 */
public class AdEvent {
}
