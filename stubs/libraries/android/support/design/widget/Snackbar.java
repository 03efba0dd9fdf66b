/*
 * Stand-in for the design library's Snackbar: a bar with the message and its action button, added
 * to the given view (or that view's parent) when shown and removed when its action is pressed.
 */
package android.support.design.widget;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup mParent;
    private final LinearLayout mBar;
    private Callback mCallback;

    private Snackbar(ViewGroup parent, CharSequence text) {
        mParent = parent;
        mBar = new LinearLayout(parent.getContext());
        mBar.setBackgroundColor(Color.DKGRAY);
        TextView message = new TextView(parent.getContext());
        message.setText(text);
        message.setTextColor(Color.WHITE);
        mBar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Only an indefinite bar is made: it stays until its action is pressed.
     */
    public static Snackbar make(View view, int resId, int duration) {
        ViewGroup parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        return new Snackbar(parent, view.getResources().getText(resId));
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        Button action = new Button(mParent.getContext());
        action.setText(text);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mParent.removeView(mBar);
                if (mCallback != null) {
                    mCallback.onDismissed(Snackbar.this, Callback.DISMISS_EVENT_ACTION);
                }
            }
        });
        mBar.addView(action);
        return this;
    }

    public Snackbar setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    public void show() {
        if (mBar.getParent() == null) {
            mParent.addView(mBar);
        }
        if (mCallback != null) {
            mCallback.onShown(this);
        }
    }

    public abstract static class Callback {

        public static final int DISMISS_EVENT_ACTION = 1;

        public void onShown(Snackbar snackbar) {
        }

        public void onDismissed(Snackbar snackbar, int event) {
        }
    }
}
