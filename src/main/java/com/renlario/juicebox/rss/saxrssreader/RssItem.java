package com.renlario.juicebox.rss.saxrssreader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One item of the feed. img is the item's image attachment (enclosure, media:content or
 * media:thumbnail url), imgUrl the text of an image or imgUrl element, content the
 * content:encoded HTML.
 */
public class RssItem {
    private String title;
    private String description;
    private String link;
    private Date pubDate;
    private String content;
    private String img;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    /**
     * RFC 822 date, as RSS 2.0 gives it. A date that does not parse leaves pubDate null.
     */
    void setPubDate(String pubDate) {
        for (String pattern : new String[] {"EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz", "d MMM yyyy HH:mm:ss Z"}) {
            try {
                this.pubDate = new SimpleDateFormat(pattern, Locale.US).parse(pubDate.trim());
                return;
            } catch (ParseException e) {
                // next pattern
            }
        }
    }

    public String getContent() {
        return content;
    }

    void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    void setImg(String img) {
        this.img = img;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
