// Stand-in for AdMob's banner (not served here): a plain view that loads no ad; a click on it
// counts as opening the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private static final String TAG = "AdView";

    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdListener != null) {
                    mAdListener.onAdOpened();
                }
            }
        });
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd");
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void destroy() {
        mAdListener = null;
    }
}
