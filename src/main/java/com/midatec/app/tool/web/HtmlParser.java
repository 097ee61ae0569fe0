/*
 * Lets callers intercept tags inside Html.fromHtml by putting this object in place of the
 * framework's SAX content handler. buildSpannedText prefixes an unknown tag, so the framework's
 * first handleTag call lets this object take over the reader's content handler. From then on every
 * SAX event passes through here. Start and end elements go to the caller's TagHandler first and
 * reach the framework's handler only when it declines; all other events are forwarded unchanged.
 * The hook is installed once per instance, so each instance serves a single parse.
 */
package com.midatec.app.tool.web;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Html.fromHtml with a hook that sees every start and end tag, with its attributes, before the
 * framework does. A handler that returns false leaves the tag to the framework's own handling.
 */
public class HtmlParser implements Html.TagHandler, ContentHandler {
    private static final String INJECT = "inject";

    public interface TagHandler {
        /**
         * opening is true for a start tag, and attributes are null on end tags. Returning true
         * consumes the tag, so the framework never sees it.
         */
        boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    private final TagHandler handler;
    private ContentHandler wrapped;
    /**
     * This is the Editable the framework is building. It is captured on the first handleTag call
     * and passed to every later handler call.
     */
    private Editable text;

    private HtmlParser(TagHandler handler) {
        this.handler = handler;
    }

    public static Spanned buildSpannedText(String html, TagHandler handler) {
        // The leading unknown tag makes the framework call handleTag first, which installs the hook.
        return Html.fromHtml("<" + INJECT + "/>" + html, null, new HtmlParser(handler));
    }

    /**
     * Matches the local name with a case-sensitive equals. It returns null when attributes is null
     * or no attribute has that name. Example: for <img src="a.png">, getValue(attrs, "src") gives
     * "a.png".
     */
    public static String getValue(Attributes attributes, String name) {
        if (attributes == null) return null;
        for (int i = 0, n = attributes.getLength(); i < n; i++) {
            if (name.equals(attributes.getLocalName(i))) return attributes.getValue(i);
        }
        return null;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Only the first call swaps the handler. After that, an unknown tag the caller declines
        // reaches this method through the wrapped handler and is ignored here.
        if (wrapped == null) {
            text = output;
            wrapped = xmlReader.getContentHandler();
            xmlReader.setContentHandler(this);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (!handler.handleTag(true, localName, text, attributes)) {
            wrapped.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The framework saw the inject start tag before the swap. Its end tag is therefore always
        // forwarded, so the framework's start and end events stay paired, and the caller's handler
        // never sees it.
        if (INJECT.equalsIgnoreCase(localName) || !handler.handleTag(false, localName, text, null)) {
            wrapped.endElement(uri, localName, qName);
        }
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        wrapped.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        wrapped.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        wrapped.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        wrapped.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        wrapped.endPrefixMapping(prefix);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        wrapped.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        wrapped.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        wrapped.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        wrapped.skippedEntity(name);
    }
}
