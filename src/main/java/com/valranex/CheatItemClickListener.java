/*
 * Toggles a cheat when its list row is tapped. It flips the item's active flag, tells
 * CheatActivity the new state for that position, and makes the adapter redraw the row.
 */
package com.valranex;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class CheatItemClickListener implements AdapterView.OnItemClickListener {
    final CheatActivity activity;

    CheatItemClickListener(CheatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ListView listView = (ListView) parent;

        // クリックされたアイテムを取得
        CheatItem item = (CheatItem) listView.getItemAtPosition(position);
        item.setActive(!item.getActive());

        // The list position is used as the cheat index, so the adapter order must match
        // CheatActivity's cheat order.
        activity.setCheatEnabled(position, item.getActive());

        CheatListAdapter adapter = (CheatListAdapter)listView.getAdapter();

        // Itemを新しく追加し直す
        adapter.remove(item);
        adapter.insert(item, position);
        adapter.notifyDataSetChanged();
    }
}
