/*
 * Passes WebView page events to the hosting Activity and to an optional LoadingUrlListener.
 * Console messages are logged, and JavaScript errors are also reported to Flurry. Title, progress
 * and alert events are logged and forwarded to the listener when one is set. Progress is also
 * pushed to the activity's own progress bar, so the activity passed in must not be null.
 */
package com.fenlalin.webview;

import android.app.Activity;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.fenlalin.webview.customs_web_clients.LoadingUrlListener;

public class CustomWebChromeClient extends WebChromeClient
{
    private final static String TAG = CustomWebChromeClient.class.getSimpleName();

    Activity activity;
    LoadingUrlListener listener;

    public CustomWebChromeClient( Activity parent, LoadingUrlListener listener )
    {
        activity = parent;
        this.listener = listener;
    }

    @Override
    public boolean onConsoleMessage( ConsoleMessage cmsg )
    {
        Log.i( TAG, "onConsoleMessage() - Message: " + cmsg.message().toString() + " | Level: " + cmsg.messageLevel().toString() + " LineNumber: " + cmsg.lineNumber() );
        // Only ERROR-level console messages go to Flurry; warnings and logs stay in logcat.
        if ( cmsg.messageLevel().equals( ConsoleMessage.MessageLevel.ERROR ) )
        {
            Log.e( TAG, "onConsoleMessage() - Sending ERROR to FLURRY" );
            FlurryAgent.onError( TAG + ":onConsoleMessage()", "JS ERROR", cmsg.message().toString() );
        }
        // Returning true marks the message as handled, so the WebView does not log it again
        // itself.
        return true;
    }

    @Override
    public void onReceivedTitle( WebView view, String title )
    {
        super.onReceivedTitle( view, title );
        Log.i( TAG, "onReceivedTitle() - " + " Url(): " + view.getUrl() + " Title: " + title );
        if ( listener != null )
        {
            listener.onReceivedTitle( view, title );
        }

    }

    @Override
    public void onProgressChanged( WebView view, int progress )
    {
        Log.i( TAG, "onProgressChanged() - Progress: " + progress + " view.getUrl(): " + view.getUrl() + " view.getOriginalUrl(): " + view.getOriginalUrl() );
        if ( listener != null )
        {
            listener.onLoadUrl( view, progress );
        }else{
            Log.w( TAG, "onProgressChanged() - LISTENER IS NULL" );
        }
        // WebView reports progress from 0 to 100, while Activity.setProgress expects 0 to 10000,
        // so 50 becomes 5000.
        activity.setProgress( progress * 100 );
    }

    @Override
    public boolean onJsAlert( WebView view, String url, String message, final JsResult result )
    {
        Log.i( TAG, "onJsAlert() - " + message );
        if ( listener != null )
        {
            listener.onJsAlert( view, url, message, result );
        }
        // The alert is confirmed whether or not a listener exists, so page script waiting on the
        // alert can continue. Returning true stops the WebView from showing its own dialog.
        result.confirm();

        return true;
    }

}
