package com.welvotor.dictionarylibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dictionary.JsBridgeListener;

/**
 * A WebView whose pages hand the word under a tap to a JsBridgeListener (jsSelectWord), and
 * script errors to its jsError.
 */
public class WebViewBase extends WebView {
    /** Name under which the listener is seen by the page's script. */
    public static final String BRIDGE = "jsBridge";

    /**
     * Run on each loaded page: a tap takes the word around the tapped point of the text.
     */
    static final String TAP_SCRIPT =
            "window.onerror = function(message) { " + BRIDGE + ".jsError(String(message)); };"
            + "document.addEventListener('click', function(event) {"
            + " var range = document.caretRangeFromPoint(event.clientX, event.clientY);"
            + " if (!range || range.startContainer.nodeType != 3) return;"
            + " var text = range.startContainer.textContent, start = range.startOffset, end = start;"
            + " while (start > 0 && /[\\w'-]/.test(text.charAt(start - 1))) start--;"
            + " while (end < text.length && /[\\w'-]/.test(text.charAt(end))) end++;"
            + " if (end > start) " + BRIDGE + ".jsSelectWord(text.substring(start, end));"
            + "});";

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(TAP_SCRIPT, null);
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void setJsListener(JsBridgeListener listener) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(listener, BRIDGE);
    }
}
