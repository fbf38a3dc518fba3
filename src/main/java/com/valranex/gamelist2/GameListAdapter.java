/*
 * Backs a RecyclerView of cards built from a list of MediaItem objects. onCreateViewHolder
 * inflates the card layout into a CardViewHolder; onBindViewHolder fills it with the item's title,
 * date and thumbnail and attaches an ItemClickListener for that position. The listener reads the
 * adapter's items, selectedPosition and activity fields directly, which is why they are
 * package-visible.
 */
package com.valranex.gamelist2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valranex.gamelist.MediaItem;
import com.matsuemulator.psx.R;

import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter {
    int selectedPosition;
    Activity activity;

    public GameListAdapter(Context context, List data) {
        // The context must be an Activity, or this cast throws ClassCastException; the click
        // listener later uses it to set a result and finish.
        this.activity = (Activity) context;
        this.inflater = LayoutInflater.from(context);
        this.items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder typedHolder = (CardViewHolder) holder;

        String title = ((MediaItem) items.get(position)).getTitle();
        // The card shows the item's date after its title.
        String date = ((MediaItem) items.get(position)).getDate();

        Bitmap thumbnail = ((MediaItem) items.get(position)).getThumbnail();

        // This is overwritten on every bind, so it holds the most recently bound position;
        // ItemClickListener sets it again on a click.
        selectedPosition = position;

        typedHolder.titleView.setText(title +": "+date);
        ImageView thumbnailView = (ImageView) typedHolder.cardView.findViewById(R.id.cardArticleImage);
        thumbnailView.setImageBitmap(thumbnail);

        // A new listener per bind captures this position, so a recycled card reports the index it
        // currently shows.
        typedHolder.cardView.setOnClickListener(new ItemClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view to the parent itself.
        View itemView = inflater.inflate(R.layout.activity_state_save_view_card, parent, false);
        return new CardViewHolder(itemView);
    }


    private LayoutInflater inflater;
    List items;


}
