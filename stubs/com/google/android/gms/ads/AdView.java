package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad banner: there is no ad network here. A plain view that a layout can hold;
 * loadAd fills it with a grey placeholder banner.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The real loadAd fetches an ad over the network; this only shows a grey text placeholder.
     */
    public void loadAd(AdRequest adRequest) {
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad banner (stand-in)");
    }
}
