/*
 * Shows the string from the "qrResult" intent extra in one TextView; if the extra is absent, the
 * text is set from null, and there is nothing to release.
 */
package com.norberel.eat.qr;

import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;

public class QrResultActivity extends BaseActivity 
{
	@Override
	protected final void initLayout() 
	{
		setContentView(R.layout.activity_qr_result);
		((TextView) findViewById(R.id.qr_result)).setText(getIntent().getStringExtra("qrResult"));
	}

	@Override
	protected final void releaseResources() {}
}
