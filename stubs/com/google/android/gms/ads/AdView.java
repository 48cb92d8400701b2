// Stand-in for Google Mobile Ads' banner, inflated from the layout. No ad network is reached here:
// loadAd() shows a plain placeholder banner, a solid bar with the word "Ad", and reports it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setText("Ad");
        if (listener != null) {
            listener.onAdLoaded();
        }
    }
}
