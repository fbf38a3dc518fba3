/*
 * Opens a row's popup menu. It stores its bound position in the adapter's selectedPosition first,
 * because showContextMenu and the menu handler read the row from there.
 */
package com.valranex.gamelist;

import android.view.View;

class PositionClickListener implements View.OnClickListener {
    final GameListAdapter adapter;
    final int position;

    PositionClickListener(GameListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        //選択された位置を保持
        adapter.selectedPosition = position;
        //コンテキストメニュー表示メソッドを呼ぶ
        adapter.showContextMenu(view);
    }
}
