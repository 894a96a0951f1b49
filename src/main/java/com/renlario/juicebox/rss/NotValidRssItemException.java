package com.renlario.juicebox.rss;

/**
 * Thrown for a feed item that lacks a title, description, date or valid link.
 */
public class NotValidRssItemException extends Exception {
    public NotValidRssItemException() {
        super("Not a valid RSS item");
    }
}
