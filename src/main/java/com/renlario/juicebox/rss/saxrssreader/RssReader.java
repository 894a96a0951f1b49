package com.renlario.juicebox.rss.saxrssreader;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * Fetches an RSS 2.0 document and parses its items.
 */
public class RssReader {
    public static RssFeed read(URL url) throws Exception {
        try (InputStream stream = url.openStream()) {
            RssHandler handler = new RssHandler();
            SAXParserFactory.newInstance().newSAXParser().parse(stream, handler);
            return handler.getFeed();
        }
    }
}
