/*
 * Turns SAX callbacks into two hooks for subclasses. process first lets shouldProcess refuse the
 * parse; otherwise the parser calls startElement, characters and endElement on this same object,
 * which buffers text between tags. Subclasses see element names only as qName.
 */
package com.calmelia.imocha;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import android.content.Context;

/**
 * Reads an XML answer of the ad server with SAX: each start tag goes to onStartElement with its
 * attributes, and each element's text to onTagValue at its end tag.
 */
abstract class XmlResponseHandler extends DefaultHandler {
    /**
     * Holds the text of the element being read; it belongs to the instance, so one handler serves
     * one parse at a time.
     */
    private final StringBuilder text = new StringBuilder();

    abstract boolean shouldProcess(Context context);

    abstract void onTagValue(String element, String data);

    abstract void onStartElement(String element, Attributes attributes);

    /** Parses the answer, unless this handler declines it for the context. */
    final void process(Context context, InputStream in)
            throws IOException, SAXException, ParserConfigurationException {
        if (shouldProcess(context)) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, this);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing here means text a parent has before a child is lost: only text after the
        // child's end tag reaches the parent's onTagValue.
        text.setLength(0);
        onStartElement(qName, attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one run of text over several calls, so the pieces are appended.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        onTagValue(qName, text.toString().trim());
        text.setLength(0);
    }
}
