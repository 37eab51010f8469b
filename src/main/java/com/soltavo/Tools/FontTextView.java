/*
 * A text view that replaces the typeface its attributes produce with one of the two faces shared
 * through FontTon. It chooses faceBold only when the resolved style is exactly BOLD, and face
 * otherwise. All three constructors run the same check, so a view built in code and one inflated
 * from a layout look the same.
 */
package com.soltavo.Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context) {
        super(context);
        // Runs after super so XML textStyle is already applied. Touching FontTon here requires
        // SoltavoApplication.mContext to be set.
        if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD)
        {
            setTypeface(FontTon.faceBold);
        }
        else
        {
            setTypeface(FontTon.face);
        }
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same mapping as the first constructor: italic, BOLD_ITALIC or a null typeface all get
        // the regular face.
        if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD)
        {
            setTypeface(FontTon.faceBold);
        }
        else
        {
            setTypeface(FontTon.face);
        }
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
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
