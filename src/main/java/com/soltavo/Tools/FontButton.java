/*
 * A Button whose typeface is swapped for one of the two shared faces in FontTon. Each constructor
 * checks after the superclass has applied the XML and style attributes. A BOLD typeface becomes
 * faceBold, and anything else, including null, becomes face.
 */
package com.soltavo.Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FontButton extends AppCompatButton {
    public FontButton(Context context) {
        super(context);
        // Only a plain BOLD style maps to faceBold; BOLD_ITALIC has a different style value and
        // gets the regular face.
        if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD)
        {
            setTypeface(FontTon.faceBold);
        }
        else
        {
            setTypeface(FontTon.face);
        }
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD)
        {
            setTypeface(FontTon.faceBold);
        }
        else
        {
            setTypeface(FontTon.face);
        }
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD)
        {
            setTypeface(FontTon.faceBold);
        }
        else
        {
            setTypeface(FontTon.face);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
