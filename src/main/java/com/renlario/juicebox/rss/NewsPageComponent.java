/*
 * Component interface whose single method injects dependencies into a NewsPage.
 */
package com.renlario.juicebox.rss;

public interface NewsPageComponent {
    void inject(NewsPage newsPage);
}
