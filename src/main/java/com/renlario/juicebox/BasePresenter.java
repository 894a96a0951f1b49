/*
 * Presenter contract: start work, then attach and detach a view of type T.
 */
package com.renlario.juicebox;

public interface BasePresenter<T> {
    void start();
    void takeView(T view);
    void dropView();
}
