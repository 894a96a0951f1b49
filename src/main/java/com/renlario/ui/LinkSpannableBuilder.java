/*
 * Text builder that appends clickable spans, each of which reports its own link string to a
 * listener when clicked.
 */
package com.renlario.ui;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpannableBuilder extends SpannableStringBuilder {

    public interface LinkClickListener {
        void onLinkClick(View widget, String link);
    }

    private static class LinkSpan extends ClickableSpan {
        private String url;
        private LinkClickListener listener;

        public LinkSpan(String url, LinkClickListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override public void onClick(View view) {
            listener.onLinkClick(view, url);
        }
    }

    public LinkSpannableBuilder appendLink(String link, String text, LinkClickListener listener) {
        int start = length();
        append(text);
        // Covers just the appended text, and the exclusive ends keep text appended later out of
        // the link. Example: appending "here" after 10 characters spans 10..14.
        setSpan(new LinkSpan(link, listener), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

}
