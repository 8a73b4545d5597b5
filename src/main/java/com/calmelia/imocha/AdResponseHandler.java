package com.calmelia.imocha;

import org.xml.sax.Attributes;

import android.content.Context;

/**
 * Fills the ad from the ad server's answer:
 * &lt;ad type="image"&gt;&lt;image&gt;..&lt;/image&gt;&lt;click&gt;..&lt;/click&gt;&lt;track&gt;..&lt;/track&gt;&lt;/ad&gt;
 */
final class AdResponseHandler extends XmlResponseHandler {
    String type;
    String imageUrl;
    String clickUrl;
    String trackUrl;

    @Override
    boolean shouldProcess(Context context) {
        return true;
    }

    @Override
    void onStartElement(String element, Attributes attributes) {
        if ("ad".equals(element)) {
            type = attributes.getValue("type");
        }
    }

    @Override
    void onTagValue(String element, String data) {
        if ("image".equals(element)) {
            imageUrl = data;
        } else if ("click".equals(element)) {
            clickUrl = data;
        } else if ("track".equals(element)) {
            trackUrl = data;
        }
    }
}
