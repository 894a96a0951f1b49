/*
 * Builds an RssFeed while a SAX parser walks the document. startElement opens an item and takes
 * its first image attachment, characters buffers element text, and endElement stores that text in
 * the open item's field by tag name or, at the item's end tag, adds the item to the feed. Elements
 * outside an item are ignored, so the channel's own title and link never reach an item.
 */
package com.renlario.juicebox.rss.saxrssreader;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects the items of an RSS 2.0 channel.
 */
public class RssHandler extends DefaultHandler {
    private final RssFeed feed = new RssFeed();
    private RssItem item;
    private StringBuilder text;

    public RssFeed getFeed() {
        return feed;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Text restarts at every start tag, so each field gets only the text of its own element.
        text = new StringBuilder();
        if (qName.equals("item")) {
            item = new RssItem();
        } else if (item != null && item.getImg() == null
                && (qName.equals("enclosure") || qName.equals("media:content") || qName.equals("media:thumbnail"))) {
            String type = attributes.getValue("type");
            // An attachment with no type attribute is taken to be an image.
            if (type == null || type.startsWith("image")) {
                item.setImg(attributes.getValue("url"));
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (item == null) {
            return;
        }
        // After an end tag text stays null until the next start tag, so an element closing right
        // after a child, such as item itself, gets "".
        String value = text == null ? "" : text.toString().trim();
        switch (qName) {
            case "item":
                feed.addRssItem(item);
                item = null;
                break;
            case "title":
                item.setTitle(value);
                break;
            case "description":
                item.setDescription(value);
                break;
            case "link":
                item.setLink(value);
                break;
            case "pubDate":
                item.setPubDate(value);
                break;
            case "content:encoded":
                item.setContent(value);
                break;
            case "image":
            case "imgUrl":
                item.setImgUrl(value);
                break;
        }
        // Clearing the buffer makes characters drop the whitespace between elements.
        text = null;
    }
}
