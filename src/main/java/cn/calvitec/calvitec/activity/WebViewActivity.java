/*
 * Shows a web page in a WebView under a custom title bar, taking the address and title from the
 * launching intent's "HELP_URI" and "HELP_TITLE" extras. A title of exactly "AD" turns on a
 * progress bar that follows page loading. The screen closes from its back image or when a
 * broadcast with the finish action arrives. That receiver is registered in onCreate and
 * unregistered in onDestroy, which also destroys the WebView.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calvitec.calvitec.R;

public class WebViewActivity extends Activity {
    public WebView webView;
    /**
     * Set from the title in onCreate and read by the chrome client on each progress update.
     */
    public boolean isAdHelp;
    /**
     * Looked up lazily on the first progress value below 100 in "AD" mode, and null until then.
     */
    public ProgressBar progressBar;

    public WebViewActivity() {
        super();
        this.webView = null;
        this.isAdHelp = false;
    }

    /**
     * Any broadcast carrying the finish action closes this screen, whatever the intent holds.
     */
    public BroadcastReceiver finishReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            android.support.v4.media.OutlinedHelpers.logDebug("onReceive: ", intent, "WebViewActivity");
            WebViewActivity.this.finish();
        }
    };

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CalviTec.startTime = 0;
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(finishReceiver,
                new IntentFilter("cn.calvitec.calvitec.finish.activity"));
        // Window features must be requested before setContentView, hence this order. setFeatureInt
        // afterwards installs the title bar layout.
        this.requestWindowFeature(7);
        this.setContentView(R.layout.activity_webview);
        this.getWindow().setFeatureInt(7, R.layout.webview_titlebar);
        String title = this.getIntent().getStringExtra("HELP_TITLE");
        // With a missing or empty title, the layout's own text stays and isAdHelp keeps its false
        // default.
        if(title != null && title.length() > 0) {
            ((TextView)this.findViewById(R.id.help_title)).setText(title);
            if("AD".equals(title)) {
                this.isAdHelp = true;
            }
            else {
                this.isAdHelp = false;
            }
        }

        ((ImageView)this.findViewById(R.id.go_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.v("WebViewActivity", "mBackImageView onClick");
                WebViewActivity.this.finish();
            }
        });
        this.webView = (WebView) (this.findViewById(R.id.help_webview));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A tel: link goes to whatever app handles ACTION_VIEW, and returning true keeps
                // the WebView from loading it. startActivity throws ActivityNotFoundException if
                // nothing handles it.
                if(url.startsWith("tel:")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    WebViewActivity.this.startActivity(intent);
                    return true;
                }

                // A matching URL switches the user agent to a desktop browser string, and this
                // persists for later loads. Returning false still loads the URL in this WebView.
                if(url.contains("kuaishou")) {
                    WebViewActivity.this.webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");
                }

                return false;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                if(WebViewActivity.this.isAdHelp) {
                    // If 100 arrives before any lower value, progressBar is still null and nothing
                    // changes. INVISIBLE keeps the bar's layout space.
                    if(newProgress == 100) {
                        try {
                            if(WebViewActivity.this.progressBar != null) {
                                WebViewActivity.this.progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                        catch (IllegalArgumentException e) {

                        }
                    }
                    else {
                        if(WebViewActivity.this.progressBar == null) {
                            WebViewActivity.this.progressBar = (ProgressBar) (WebViewActivity.this.findViewById(R.id.load_progressbar));
                        }
                        WebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
                    }
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        // Clearing the cache, history and cookies means each opening starts without stored state
        // from earlier visits.
        this.webView.clearCache(true);
        this.webView.clearHistory();

        // Remove cookies from the WebView
        CookieManager.getInstance().removeAllCookies(null);

        String helpUri = this.getIntent().getStringExtra("HELP_URI");
        // Loaded only after both clients are set, so their callbacks apply to the first load.
        this.webView.loadUrl(helpUri);
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.finishReceiver);
        // The WebView is destroyed after the receiver is unregistered, and the reference is
        // dropped.
        this.webView.destroy();
        this.webView = null;

    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        CalviTec.onActivityResumed(this);
    }
}
