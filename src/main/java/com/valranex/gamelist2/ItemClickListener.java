/*
 * Handles a tap on one card by returning the chosen item to the activity that started the list. It
 * records the position on the adapter, puts the item's subtitle and the position into a result
 * Intent, sets RESULT_OK and finishes the adapter's activity.
 */
package com.valranex.gamelist2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valranex.SecondActivity;
import com.valranex.gamelist.MediaItem;

class ItemClickListener implements View.OnClickListener {
    final GameListAdapter adapter;
    final int position;

    ItemClickListener(GameListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        adapter.selectedPosition = position;
        // The subtitle is sent as the file name.
        String filename = ((MediaItem) adapter.items.get(adapter.selectedPosition)).getSubtitle();


        Intent intent = new Intent(adapter.activity.getApplicationContext(), SecondActivity.class);
        intent.putExtra("STATE_SELECTED_FILE", filename);
        // The slot sent back is the item's list index, starting at 0.
        intent.putExtra("STATE_SELECTED_SLOT", adapter.selectedPosition);
        adapter.activity.setResult(Activity.RESULT_OK, intent);
        adapter.activity.finish();

    }
}
