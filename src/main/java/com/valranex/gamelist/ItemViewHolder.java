/*
 * Holds the title text and card of one game row, looked up by id from whichever list or card
 * layout onCreateViewHolder inflated; onBindViewHolder finds the image and menu icon through
 * cardView.
 */
package com.valranex.gamelist;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.matsuemulator.psx.R;

//ゲーム項目のViewHolder
class ItemViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    CardView cardView;

    //レイアウトListView
    public ItemViewHolder(View view) {
        super(view);

        titleView = (TextView) view.findViewById(R.id.cardArticleTitle);
        cardView = (CardView) view.findViewById(R.id.cardView);

    }
}
