/*
 * Contract for supplying the details activity with its dependencies.
 */
package com.renlario.juicebox.juicebox_details;

public interface JuiceBoxDetailsComponent {
  void inject(JuiceBoxDetailsActivity activity);
}
