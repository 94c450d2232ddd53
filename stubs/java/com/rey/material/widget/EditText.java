// Stand-in for the rey Material library's EditText (not the real one): a plain Android EditText,
// since the app only calls plain EditText members on it.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {
    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
