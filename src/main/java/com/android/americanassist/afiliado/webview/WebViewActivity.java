package com.android.americanassist.afiliado.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.android.americanassist.afiliado.R;

/**
 * Shows the page whose address comes in the URL_WEB extra, inside the app.
 */
public class WebViewActivity extends AppCompatActivity {

    public static final String URL_WEB = "url_web";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this same view rather than in the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(URL_WEB));
    }
}
