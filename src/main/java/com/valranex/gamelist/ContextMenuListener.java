/*
 * Forwards popup menu clicks to GameListAdapter.handleMenuItem, which acts on the row in
 * selectedPosition and returns true so the click counts as handled.
 */
package com.valranex.gamelist;

import android.view.MenuItem;
import android.widget.PopupMenu;

//選択されたメニューの処理をアダプタに委譲
class ContextMenuListener implements PopupMenu.OnMenuItemClickListener {
    final GameListAdapter adapter;

    ContextMenuListener(GameListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return adapter.handleMenuItem(item);
    }
}
