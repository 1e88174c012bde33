/*
 * Extends BaseTextView so that a font asset path given in layout attributes is loaded as the
 * typeface, and adds a thread-safe way to show a channel number with its name.
 */
package com.ralnetro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import unnamed.BaseTextView;
import unnamed.R;

public class MyTextView extends BaseTextView {
    public MyTextView(Context context) {
        super(context);
        applyCustomFont(null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    /**
     * Views created in code pass null and keep the default typeface. When attributes exist, index
     * 0 of the MyTextView styleable is read as an asset path.
     */
    private void applyCustomFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
            String fontPath = typedArray.getString(0);
            if (fontPath != null) {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
                setTypeface(typeface);
            }
            // Recycling the TypedArray returns it to the shared pool; it must not be read
            // afterwards.
            typedArray.recycle();
        }
    }

    /** Shows the channel number and its name; called from timer threads too. */
    public void showChannel(final int channel) {
        // post runs the update on the UI thread, which is why callers on other threads can use it.
        post(new Runnable() {
            @Override
            public void run() {
                // An out-of-range channel or a null name shows only the number. For example,
                // channel 5 named "X" shows "5", a line break, then "X".
                String name = channel >= 0 && channel < RalneTro.channelNames.length ? RalneTro.channelNames[channel] : null;
                setText(channel + (name == null ? "" : "\n" + name));
            }
        });
    }
}
