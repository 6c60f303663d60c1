// Stand-in for Google's ads SDK (see MobileAds): a plain, empty view that loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no ad it takes no height, where a plain View would fill what wrap_content allows.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }
}
