/*
 * Turns one parsed RSS item into a news entry for the list. The constructor rejects items missing
 * a title, description, date or valid link. It then picks an image URL by a fixed order of
 * preference, and finally reduces the description HTML to plain text with Jsoup. Setters let any
 * field be replaced afterwards.
 */
package com.renlario.juicebox.rss;

import android.text.Html;
import android.webkit.URLUtil;

import com.renlario.juicebox.rss.saxrssreader.RssItem;

import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsModel {
    private String description;
    private String imageUrl;
    private String newsUrl;
    private Date publicationTime;
    private String title;

    /**
     * Throws NotValidRssItemException for a null or incomplete item, and nothing is assigned in
     * that case.
     */
    public NewsModel(RssItem rss) throws NotValidRssItemException {
        if (!isValidRss(rss)) {
            throw new NotValidRssItemException();
        }

        title = rss.getTitle();
        description = rss.getDescription();
        newsUrl = rss.getLink();
        publicationTime = rss.getPubDate();
        imageUrl = rss.getImg();

        // The item's own image comes first, then the first img in the description, then the first
        // in the full content. getImgUrl is last; it also replaces an empty src, whereas the
        // content step runs only when imageUrl is null.
        if (imageUrl == null) {
            imageUrl = getImageUrlFromContent(description);
        }

        if (imageUrl == null && rss.getContent() != null) {
            imageUrl = getImageUrlFromContent(rss.getContent());
        }

        if ((imageUrl == null || imageUrl.length() == 0) && rss.getImgUrl() != null) {
            imageUrl = rss.getImgUrl();
        }

        // Converted last so the image search above still sees the raw HTML.
        description = htmlToText(description);
    }


    /**
     * Returns only the first img element's src, or null when there is none or parsing throws. With
     * Jsoup, an img without src yields an empty string.
     */
    private String getImageUrlFromContent(String content) {
        try {
            Document document = Jsoup.parse(content);
            Elements images = document.select("img");
            for (Element image : images) {
                return image.attr("src");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the input unchanged if Jsoup throws.
     */
    private String htmlToText(String html) {
        String res = "";
        try {
            Document doc = Jsoup.parse(html);
            res = doc.text();
        } catch (Exception e) {
            res = html;
        }

        return res;
    }

    private boolean isValidRss(RssItem rss) {
        // A link that fails isLinkValid invalidates the item just like a missing field.
        return !(rss == null
                || rss.getTitle() == null
                || rss.getDescription() == null
                || rss.getPubDate() == null
                || rss.getLink() == null
                || !isLinkValid(rss.getLink()));
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public Date getPublicationTime() {
        return publicationTime;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Overridable link check used by isValidRss.
     */
    protected boolean isLinkValid(String link) {
        return URLUtil.isValidUrl(link);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public void setPublicationTime(Date publicationTime) {
        this.publicationTime = publicationTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Uses Android's Html instead of Jsoup, and returns the input unchanged on failure.
     */
    public String stripHtml(String html) {
        String res = "";
        try {
            res = Html.fromHtml(html).toString();
        } catch (Exception e) {
            res = html;
        }
        return res;
    }
}
