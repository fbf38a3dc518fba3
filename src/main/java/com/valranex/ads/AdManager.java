package com.valranex.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Builds the AdMob native express ad view for one ad unit and size, and loads it.
 */
public class AdManager {
    private NativeExpressAdView adView;

    public AdManager(Context context, String adUnitId, AdSize adSize) {
        //広告ビューの作成
        this.adView = new NativeExpressAdView(context);
        this.adView.setAdUnitId(adUnitId);
        this.adView.setAdSize(adSize);
    }

    public NativeExpressAdView getAdView() {
        return this.adView;
    }

    //広告の読み込み
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
    }
}
