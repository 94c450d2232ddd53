package app.dictionary;

/**
 * Receives a word the user tapped in a text (see ClickHelper).
 */
public interface MessageListener {
    void onWordSelected(String word);
}
