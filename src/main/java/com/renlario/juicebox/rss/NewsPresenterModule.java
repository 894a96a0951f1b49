/*
 * Keeps the view given at construction and returns that same instance whenever the injector asks
 * for it.
 */
package com.renlario.juicebox.rss;

public class NewsPresenterModule {
    private final NewsContract.View mView;

    public NewsPresenterModule(NewsContract.View view) {
        mView = view;
    }

    NewsContract.View provideTasksContractView() {
        return mView;
    }

}
