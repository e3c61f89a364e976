/*
 * Hosts a WebView that loads CalviTec.transferUrl with JavaScript and DOM storage enabled and a
 * user agent prefixed with the device model and Android release. Navigation is filtered in
 * shouldOverrideUrlLoading. Query-string URLs whose path has a png, jpg, jpeg or gif extension are
 * fetched on a background thread into app storage through HttpDownloader instead of being shown.
 * http and https links load in the WebView, and any other scheme is swallowed. Web file inputs
 * open a video picker whose result returns through onActivityResult under request code 100 and
 * goes to the stored fileChooserCallback. A broadcast on the finish action closes the activity;
 * the receiver registered in onCreate is released in onDestroy.
 */
package cn.calvitec.calvitec.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.HttpDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TransferActivity extends Activity {
    public WebView webView = null;

    /**
     * Registered in onCreate with the shared finish action so another component can close this
     * screen by broadcast; unregistered in onDestroy.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("TransferActivity", "onReceive: "+intent);
            finish();
        };
    };

    public ImageView moreImageView, backImageView;

    public ProgressBar progressBar;
    public static final int defaultIndex = 0;
    /**
     * Holds the WebView's pending file-chooser callback from onShowFileChooser until
     * onActivityResult delivers a value and clears it.
     */
    public ValueCallback<Uri[]> fileChooserCallback;

    /**
     * Shows a non-cancellable dialog, then swaps its window content for the help layout after
     * show(), so the OK button can be looked up there; back presses and outside touches do not
     * close it, only that button does.
     */
    public void helpTextViewonClick(View view){
        Log.v("TransferActivity", "helpTextViewonClick onClick");
        final AlertDialog dialog = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert)
                .show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_transfer_help_popupwindow);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        window.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("TransferActivity", "okBtn onClick");
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the chooser's request code 100 is handled here; every other result stops after the
        // superclass call.
        if (requestCode != 100) {
            return;
        }

        if (fileChooserCallback == null) {
            return;
        }

        if (intent != null && resultCode == RESULT_OK) {
            intent.getData();
        }

        // Distribute processing of callbacks
        if (fileChooserCallback == null || requestCode != 100) return;

        // results stays null on cancel or missing data, and passing null to the callback tells the
        // WebView that no file was chosen.
        Uri[] results = null;
        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // A multi-select result fills one slot per clip item, e.g. three picked videos give a
            // three-element array.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // When a data string is present, it replaces any clip-data array with a one-element
            // array.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Clearing the field after delivery makes a later result without a new chooser request
        // return early at the null check.
        fileChooserCallback.onReceiveValue(results);
        fileChooserCallback = null;
    }

    @Override
    public void onCreate(Bundle The_savedInstanceState)
    {
        String TAG="TransferActivity";

        super.onCreate(The_savedInstanceState);

        //Finish when onReceive cmd
        CalviTec.startTime = 0;
        // VcodecActivity listens on the same action, so one broadcast closes both screens.
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));


        // requestWindowFeature must run before setContentView; the custom title layout is then
        // applied with setFeatureInt afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_transfer);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_custom_title);
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TextView mTitleTextView = (TextView) findViewById(R.id.activity_titleTextView);
        mTitleTextView.setText(getString(R.string.str_supported_files));

        moreImageView = (ImageView) findViewById(R.id.more_imageview);
        backImageView = (ImageView) findViewById(R.id.back_imageview);

        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mMoreImageView onClick");

                RightPopWindow popupWindow = new RightPopWindow(TransferActivity.this, moreImageView);
                popupWindow.showPopup();
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mBackImageView onClick");

                finish();
            }
        });

        webView =  this.findViewById(R.id.transfer_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // For a device model X on release 13, the agent becomes "X/Android 13/" followed by the
        // WebView's default agent string.
        webView.getSettings().setUserAgentString(Build.MODEL+"/Android " + Build.VERSION.RELEASE+"/" + webView.getSettings().getUserAgentString());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.v("TransferActivity", "shouldOverrideUrlLoading "+url);

                // Image links (png, jpg, jpeg, gif) are downloaded instead of loaded
                String fileName = null;
                if (url != null && -1 != url.lastIndexOf("?")) {
                    String path = url.substring(0, url.lastIndexOf("?"));
                    String extension = FileUtil.getFileExtension(path);
                    if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg")
                            || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif")) {
                        fileName = FileUtil.getFileName(path);
                    }
                }

                if(fileName!=null){
                    final String fileName1 = fileName;
                    // Network reads are not allowed on the main thread, so the fetch runs on a
                    // plain thread; any earlier private file with the same name is deleted first,
                    // and a malformed URL or I/O error is only logged.
                    new Thread(){
                        @Override
                        public void run(){
                            super.run();
                            HttpDownloader httpDownLoader = new HttpDownloader(TransferActivity.this);
                            httpDownLoader.context.deleteFile(fileName1);
                            try {
                                InputStream inputStream;
                                try {
                                    inputStream = ((HttpURLConnection) new URL(url).openConnection()).getInputStream();
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                httpDownLoader.saveStream(httpDownLoader.context, fileName1, inputStream);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                    // Returning true stops the WebView from navigating to the image itself.
                    return true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Below Android O the page is loaded explicitly and reported as handled; from
                    // O on, returning false lets the WebView load it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        view.loadUrl(url);
                        return true;
                    }
                    return false;
                }

                // Any other scheme is consumed without loading anything.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows for every progress value below 100 and hides at 100.
                if(newProgress==100)
                {
                    closeProgressBar();
                } else {
                    openProgressBar();
                }

                super.onProgressChanged(view,newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                Log.v("TransferActivity", "onReceivedIcon");
                super.onReceivedIcon(view, icon);
            }

            // Only video files are offered, because fileChooserParams is not consulted; returning
            // true means the callback is answered later in onActivityResult.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                fileChooserCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.str_filebrowser)), 100);
                return true;
            }
        });

        // The page's download URL is handed to whatever external app handles a browsable VIEW
        // intent; the other arguments go unused.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(s));
                startActivity(intent);
            }
        });

        webView.loadUrl(CalviTec.transferUrl);
    }

    public void backImageViewonClick(View view){
        Log.v("TransferActivity", "backImageViewonClick onClick");

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and finishes only when there is none; in this
        // branch the key event is always consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView != null) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        CalviTec.onActivityResumed(this);
    }

    /**
     * The bar view is looked up lazily on first use.
     */
    private void openProgressBar() {
        if (progressBar == null) {
            progressBar = findViewById(R.id.transfer_ProgressBar);
        }

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Before the first open the field is still null, so an early 100% progress report changes
     * nothing.
     */
    private void closeProgressBar() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (IllegalArgumentException e) {
            // Fail silently!
        }
    }
}
