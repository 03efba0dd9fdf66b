/*
 * Shows a blocking "Loading page..." dialog while WebView pages load and dismisses it once the
 * final page of a redirect chain has finished. Each URL request is loaded into the same WebView.
 * Two flags are shared across the callbacks so that intermediate redirects do not close the dialog
 * early.
 */
package com.fenlalin.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebClientSimple extends WebViewClient {

    private final static String TAG = CustomWebClientSimple.class.getSimpleName();

    private ProgressDialog _progress;

    Activity activity;
    /**
     * Both flags are set only by the three callbacks below, which the WebView calls in order:
     * start, optional override for a redirect, then finish.
     */
    boolean loadingFinished = true;
    boolean redirect = false;

    public CustomWebClientSimple( Activity parent )
    {
        activity = parent;
    }

    // Handle URL Loading
    @Override
    public boolean shouldOverrideUrlLoading( WebView webView, String url )
    {
        Log.i( TAG, "shouldOverrideUrlLoading() - " + url );

        // ___________________________________ //
        //     GENERAL WEBVIEW REQUIREMENTS    //
        // ___________________________________ //
        if ( !loadingFinished )
        {
            // A URL requested while a page is still loading counts as a redirect. Trace for page A
            // redirecting to B: A finishes with redirect true, so the dialog stays and the flag is
            // cleared. B then finishes with redirect false, which sets loadingFinished and
            // dismisses the dialog.
            redirect = true;
        }

        webView.loadUrl( url );

        /*
            Returning true keeps the WebView from loading the URL itself; it was loaded above.
         */
        return true;
    }

    @Override
    public void onPageStarted( WebView view, String url, Bitmap favicon )
    {
        Log.i( TAG, "onPageStarted() - " + url );
        // A new dialog is created only when none is showing, so redirects do not stack dialogs.
        // The dialog is built on the UI thread.
        if ( _progress == null || !_progress.isShowing() )
        {
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run()
                {
                    _progress = new ProgressDialog( activity );
                    _progress.setMessage( "Loading page..." );
                    _progress.setCancelable( false );
                    _progress.show();

                }
            } );
        }
        loadingFinished = false;
    }


    @Override
    public void onPageFinished( WebView view, String url )
    {
        super.onPageFinished( view, url );
        Log.i( TAG, "onPageFinished() - " + url );
        if ( !redirect )
        {
            loadingFinished = true;
        }

        if ( loadingFinished && !redirect )
        {

            if ( _progress != null && _progress.isShowing() )
            {
                _progress.dismiss();
                _progress = null;
            }
        }
        else
        {
            redirect = false;
        }
    }
}
