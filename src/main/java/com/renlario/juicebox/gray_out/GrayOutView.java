/*
 * Renders a notice as a description line and an upgrade button, pulling everything from a
 * GrayOutData provider. Every constructor inflates the layout into this view. onFinishInflate
 * binds the two children, and update re-reads the provider when the children bind, when a provider
 * is set, and when the provider calls onChanged. Without a provider the whole view is gone; the
 * button opens the provider's URL with an ACTION_VIEW intent.
 */
package com.renlario.juicebox.gray_out;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlario.juicebox.R;

public class GrayOutView extends RelativeLayout
	implements GrayOutData.GrayOutListener
{
	private TextView descriptionView;

	private TextView upgradeButton;

	private GrayOutData provider;

	public GrayOutView(Context context)
	{
		super(context);

		init(context);
	}

	private void openUrl()
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(provider.getUrl()));

		getContext().startActivity(browserIntent);
	}

	private void update()
	{
		if (provider == null)
		{
			setVisibility(GONE);

			return;
		}

		// Before the children are bound there is nothing to fill; the provider is applied once
		// onFinishInflate calls update.
		if (descriptionView == null || upgradeButton == null)
		{
			return;
		}

		setVisible(this, provider.shouldShow());
		setVisible(descriptionView, provider.hasDescription());
		setVisible(upgradeButton, provider.isUrlValid());

		if (provider.getDescription() != null)
		{
			descriptionView.setText(provider.getDescription());
		}
		else
		{
			descriptionView.setText("");
		}

		// The click handler reads the URL again when clicked, so it follows later notice changes.
		if (provider.getUrl() != null)
		{
			upgradeButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openUrl();
				}
			});
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		descriptionView = (TextView) findViewById(R.id.description);
		upgradeButton = (TextView) findViewById(R.id.upgrade_btn);

		update();
	}

	public void setProvider(GrayOutData provider)
	{
		this.provider = provider;

		update();
	}

	private void init(Context context)
	{
		inflate(context, R.layout.gray_out_view, this);
	}

	public GrayOutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);
	}

	private void setVisible(View view, boolean show)
	{
		view.setVisibility(show? VISIBLE : GONE);
	}

	@Override
	public void onChanged()
	{
		update();
	}

	public GrayOutView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		init(context);
	}

	public GrayOutView(Context context, AttributeSet attrs, int defStyleAttr,
							int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);

		init(context);
	}
}
