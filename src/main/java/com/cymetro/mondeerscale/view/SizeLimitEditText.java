/*
 * Stacks a multi-line edit box, which takes the spare height, above a right-aligned counter. The
 * limit is read once from the layout attributes, but neither the length filter nor the counter is
 * active until initLimit is called. From then on each edit rewrites the counter as limit minus the
 * current length.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An edit box with a counter of the characters left under its limit (android:maxLength, else 200).
 */
public class SizeLimitEditText extends LinearLayout {

    private static final int DEFAULT_LIMIT = 200;

    private final EditText editText;
    private final TextView counterText;
    private int limit;

    public SizeLimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Reads maxLength from the Android namespace of the XML attributes; with no attributes, or
        // without that attribute, 200 is used.
        limit = attrs == null ? DEFAULT_LIMIT
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", DEFAULT_LIMIT);
        editText = new EditText(context);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setMinLines(5);
        counterText = new TextView(context);
        counterText.setGravity(Gravity.END);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(counterText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void initLimit() {
        // The length filter stops typed input past the limit, so typing does not push the counter
        // below 0.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // E.g. limit 200 with 35 characters shows 165.
                counterText.setText(String.valueOf(limit - s.length()));
            }
        });
        // Shows the count for any text already present before the first edit.
        counterText.setText(String.valueOf(limit - editText.length()));
    }

    public String getText() {
        // Returned untrimmed.
        return editText.getText().toString();
    }
}
