package com.soltavo.Tools;

import android.graphics.Typeface;

import com.soltavo.SoltavoApplication;

/**
 * Both faces load once, when the class is first used. SoltavoApplication.mContext must already be
 * set, or class initialisation fails.
 */
public class FontTon {
    // to use one font for all you can set a public static typeface
     public static Typeface face = Typeface.createFromAsset(
            SoltavoApplication.mContext.getAssets(),
            "fonts/IRANSans.ttf");

    public static Typeface faceBold = Typeface.createFromAsset(
            SoltavoApplication.mContext.getAssets(),
            "fonts/IRANSans_Medium.ttf");
}
