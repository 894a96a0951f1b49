/*
 * Answers GrayOutData queries from the current notice, treating a null notice as empty: no text,
 * no URL, nothing to show. setData swaps the notice and then notifies the single listener, so
 * setListener must come first for that change to be seen; setListener itself does not notify.
 */
package com.renlario.juicebox.gray_out;

import android.webkit.URLUtil;

import com.renlario.juicebox.model.AccountSettings;

public class GrayOutDataSource implements GrayOutData
{
	AccountSettings.Notice data;

	private GrayOutListener listener;

	public void setData(AccountSettings.Notice data)
	{
		this.data = data;

		if (listener != null)
			listener.onChanged();
	}

	@Override
	public boolean isUrlValid()
	{
		return data != null
			&& data.getActivationUrl() != null
			&& !data.getActivationUrl().isEmpty()
			&& URLUtil.isValidUrl(data.getActivationUrl());
	}

	@Override
	public boolean hasDescription()
	{
		return data != null
			&& data.getMessage() != null
			&& !data.getMessage().isEmpty();
	}

	@Override
	public String getDescription()
	{
		return data == null? null : data.getMessage();
	}

	@Override
	public boolean shouldShow()
	{
		// Either a non-empty message or a valid link is enough to show the notice.
		return data != null && (hasDescription() || isUrlValid());
	}

	@Override
	public String getUrl()
	{
		return data == null? null : data.getActivationUrl();
	}

	public void setListener(GrayOutListener listener)
	{
		this.listener = listener;
	}
}
