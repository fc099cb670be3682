/*
 * Masks eleven-digit numbers that start with 1 but keeps the unmasked text, so showFullText can
 * restore it; once it is called, masking stays off.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a nickname that is a mobile number with its middle four digits hidden (138****5678),
 * unless showFullText was called.
 */
public class PhoneSecretTextView extends TextView {

    private boolean showFull;
    private CharSequence fullText;

    public PhoneSecretTextView(Context context) {
        super(context);
    }

    public PhoneSecretTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showFullText() {
        showFull = true;
        if (fullText != null) {
            setText(fullText);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every setText overload reaches this method, so fullText always holds the last unmasked
        // text.
        fullText = text;
        if (!showFull && text != null && text.toString().matches("^1\\d{10}$")) {
            String phone = text.toString();
            // 13812345678 becomes 138****5678: the first three digits, four stars, then the last
            // four; a masked value loses any spans.
            text = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        super.setText(text, type);
    }
}
