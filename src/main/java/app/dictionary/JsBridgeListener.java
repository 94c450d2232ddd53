package app.dictionary;

/**
 * Called from the page script of a WebViewBase: the tapped word, or a script error.
 */
public interface JsBridgeListener {
    void jsError(String message);

    void jsSelectWord(String word);
}
