/*
 * Holds one ad row for the game list. It finds the card and the ad container in the inflated
 * layout. When the container exists, it builds an ad view sized for the current list style,
 * attaches it to the container and starts a load. GameListAdapter later reads adView to load a
 * request into it when the row is bound.
 */
package com.valranex.gamelist;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.matsuemulator.psx.R;

//ネイティブ広告
class AdViewHolder extends RecyclerView.ViewHolder {

    //レイアウトAdmob
    public AdViewHolder(Context context, View view, String viewType) {
        super(view);

        cardView = (CardView) view.findViewById(R.id.cardView);


        // AdMobの広告枠の呼び出し
        // Look up the AdView as a resource and load a request.
        LinearLayout nativeAdContainer = (LinearLayout) view.findViewById(R.id.native_ad);


        // リストビューのネイティブ広告を読み込む処理
        if (nativeAdContainer != null)
        {
            AdSize adViewSize = null;
            String admobUnitId = null;

            // The style string comes from the adapter's preference: "simple_list" gets a 310x80
            // slot with the small unit id, and any other value gets a 310x250 slot with the large
            // id.
            if (viewType.equals("simple_list")) {
                adViewSize = new AdSize(310,80);
                admobUnitId = context.getString(R.string.admob_native_small_id);

            } else {
                adViewSize = new AdSize(310,250);
                admobUnitId = context.getString(R.string.admob_native_large_id);
            }

            com.valranex.ads.AdManager adManager = new com.valranex.ads.AdManager(context, admobUnitId, adViewSize);

            adView = adManager.getAdView();
            nativeAdContainer.addView(adView);

            adManager.loadAd();
        }



    }

    /**
     * 広告を表示するCardViewと広告ビュー
     */
    CardView cardView;
    /**
     * Stays null when the layout has no native_ad container; otherwise it is the view that the
     * AdManager built.
     */
    NativeExpressAdView adView;

}
