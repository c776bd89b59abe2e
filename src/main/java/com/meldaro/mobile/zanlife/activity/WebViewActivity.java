/*
 * Fills the layout's header title and web view from the intent. Setting a plain WebViewClient
 * makes links load inside this WebView instead of handing them to another app.
 */
package com.meldaro.mobile.zanlife.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meldaro.mobile.zanlife.R;

/**
 * Shows the "url" extra in a WebView under the "header" title.
 */
public class WebViewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		((TextView) findViewById(R.id.headerTitle)).setText(getIntent().getStringExtra("header"));
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
