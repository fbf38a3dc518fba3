/*
 * Holds the title text view and the card view of one inflated card layout, looked up once so each
 * bind can reuse them.
 */
package com.valranex.gamelist2;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.matsuemulator.psx.R;

class CardViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    CardView cardView;


    public CardViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.cardArticleTitle);
        cardView = (CardView) itemView.findViewById(R.id.cardView);
    }
}
