/*
 * Writes a FeedbackPresenterImpl into FeedbackActivity's package-visible presenter field;
 * FeedbackComponentImpl calls injectPresenter during inject.
 */
package com.renlario.juicebox.feedback;

import dagger.MembersInjector;

public final class FeedbackActivity_MembersInjector implements MembersInjector<FeedbackActivity> {
  @Override
  public void injectMembers(FeedbackActivity instance) {
  }

  public static void injectPresenter(FeedbackActivity instance, FeedbackPresenterImpl presenter) {
    instance.presenter = presenter;
  }
}
