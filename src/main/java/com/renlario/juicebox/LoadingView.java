/*
 * Loading-indicator, error-message and presenter hooks for a view.
 */
package com.renlario.juicebox;

public interface LoadingView<T> {
    void showLoadingIndicator();
    void hideLoadingIndicator();
    void showErrorMessage(String message);
    void setPresenter(T presenter);
}
