/*
 * Keeps one lazily created factory and forwards draw-widget parameters unchanged to
 * DPSdk.factory().createDraw, returning the SDK's widget.
 */
package com.seldevex.jymnq.pangrowth.media.widget;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidget;

/**
 * Makes the content SDK's widgets; call only once DPSdk.isInitSuccess().
 */
public class WidgetFactory {
    private static WidgetFactory instance;

    private WidgetFactory() {
    }

    public static WidgetFactory getInstance() {
        if (instance == null) {
            instance = new WidgetFactory();
        }
        return instance;
    }

    /**
     * All widget setup travels in the caller's DPWidgetDrawParams; nothing is added here.
     */
    public IDPWidget createDrawWidget(DPWidgetDrawParams params) {
        return DPSdk.factory().createDraw(params);
    }
}
