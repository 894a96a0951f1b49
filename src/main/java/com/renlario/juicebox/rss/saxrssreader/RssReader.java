/*
 * Opens the URL, SAX-parses the stream into an RssHandler and returns its feed; network and parse
 * errors propagate, and the stream closes either way.
 */
package com.renlario.juicebox.rss.saxrssreader;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Fetches an RSS 2.0 document and parses its items.
 */
public class RssReader {
    public static RssFeed read(URL url) throws Exception {
        try (InputStream stream = url.openStream()) {
            RssHandler handler = new RssHandler();
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            // External entities and DTDs resolve to empty input, so the parser reads nothing
            // beyond the URL.
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            reader.parse(new InputSource(stream));
            return handler.getFeed();
        }
    }
}
