package com.seldevex.jymnq.core.ad.event.bus.types;

import com.seldevex.jymnq.core.ad.event.bus.AdEvent;

/**
 * A reward video closed; success is whether its reward was earned.
 */
public class AdRewardEvent extends AdEvent {
    public boolean success;

    public AdRewardEvent(boolean success) {
        this.success = success;
    }
}
