/*
 * Read-only notice text and link, with a change callback for whoever renders them.
 */
package com.renlario.juicebox.gray_out;

public interface GrayOutData
{
	boolean isUrlValid();

	boolean hasDescription();

	String getDescription();

	boolean shouldShow();

	String getUrl();

	interface GrayOutListener
	{
		void onChanged();
	}
}
