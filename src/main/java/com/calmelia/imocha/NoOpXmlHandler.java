/*
 * Gives an XML response handler whose shouldProcess returns false for any context and whose
 * element callbacks do nothing.
 */
package com.calmelia.imocha;

import android.content.Context;

import org.xml.sax.Attributes;

/** Handler that ignores all parsed XML content */
final class NoOpXmlHandler extends XmlResponseHandler {

    @Override
    final boolean shouldProcess(Context context) {
        return false;
    }

    @Override
    final void onTagValue(String element, String data) {
    }

    @Override
    final void onStartElement(String element, Attributes attributes) {
    }

}
