package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK's banner (not served here): once loaded, on the main
 * thread as the real one loads, it shows a plain grey bar that says "Ad".
 */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setGravity(Gravity.CENTER);
                setPadding(0, 24, 0, 24);
                setBackgroundColor(Color.LTGRAY);
                setTextColor(Color.BLACK);
                setText("Ad");
            }
        });
    }
}
