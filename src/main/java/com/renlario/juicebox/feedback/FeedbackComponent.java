/*
 * Injection entry point that supplies a FeedbackActivity's presenter through inject.
 */
package com.renlario.juicebox.feedback;

public interface FeedbackComponent {
  void inject(FeedbackActivity activity);
}
