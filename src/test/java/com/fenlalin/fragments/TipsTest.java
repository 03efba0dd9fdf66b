package com.fenlalin.fragments;

import static com.fenlalin.AppHarness.resetApp;
import static com.fenlalin.AppHarness.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlalin.MainActivity;
import com.fenlalin.database.DatabaseManager;
import com.fenlalin.messages.Message;
import com.fenlalin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 8: Home's tips button lists the messages table; a tap marks it read and opens its page, and a
 * tip without a page opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
    }

    /**
     * A null url stores a tip that has no page to open.
     */
    private static void store(String title, String url) {
        Bundle push = new Bundle();
        push.putString("title", title);
        push.putString("message", title + " text");
        push.putString("url", url);
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).addMessageWithUpsert(new Message(push), false);
    }

    private static TextView title(ListView list, int position) {
        // Builds a fresh row view from the adapter, so it shows the current read state, not a
        // cached one.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.message_title);
    }

    private static boolean bold(ListView list, int position) {
        // Unread rows are bold. The check compares identity with Typeface.DEFAULT_BOLD.
        return title(list, position).getTypeface() == Typeface.DEFAULT_BOLD;
    }

    /**
     * Depth-first search that returns the first WebView found, or null.
     */
    private static WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tipsAreListedUnreadBoldAndATapMarksItReadAndOpensItsPage() {
        store("Read this", null);
        store("Write a good text", "https://tips.example/text");
        store("Apply early", "https://tips.example/early");
        MainActivity main = startMain(new Intent());
        main.findViewById(R.id.showTips).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = main.findViewById(R.id.messagesList);
        // Newest first: "Apply early" at 0, "Write a good text" at 1, "Read this" at 2.
        assertEquals(3, list.getAdapter().getCount());
        // Tapping the tip without a page opens no dialog and leaves it bold.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(bold(list, 2));
        assertEquals("Apply early", title(list, 0).getText().toString());
        assertTrue(bold(list, 0));

        // Tapping the tip with a page opens a dialog whose WebView loads the tip's URL.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = webView(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertEquals("https://tips.example/early", shadowOf(web).getLastLoadedUrl());
        assertFalse(bold(list, 0));
        // The untapped tip stays bold; only the tapped one is marked read.
        assertTrue(bold(list, 1));
        try (Cursor rows = DatabaseManager.getInstance(main).getAllMessages()) {
            // The last row of getAllMessages is "Apply early", the newest; its stored status
            // changes to 1 after the tap.
            rows.moveToLast();
            assertEquals("Apply early", rows.getString(rows.getColumnIndex("title")));
            assertEquals(1, rows.getInt(rows.getColumnIndex("status")));
        }
    }
}
