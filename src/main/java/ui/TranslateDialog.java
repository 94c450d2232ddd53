package ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/**
 * The dialog DictionaryPresenter fills: its setters return the dialog so they can be chained.
 */
public class TranslateDialog extends AppCompatDialog {

    public TranslateDialog(Context context) {
        super(context);
    }

    /** Applies the style's attributes; called before layout so the window takes them. */
    public TranslateDialog theme(int styleId) {
        getContext().getTheme().applyStyle(styleId, true);
        return this;
    }

    public TranslateDialog title(CharSequence title) {
        setTitle(title);
        return this;
    }

    public TranslateDialog layout(int layoutId) {
        setContentView(layoutId);
        return this;
    }

    public TranslateDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }
}
