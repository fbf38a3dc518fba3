/*
 * Sizes grid cells: items whose adapter view type is 4 fill the whole row of spanCount cells, e.g.
 * all 3 in a three-column grid; every other item takes one cell.
 */
package com.valranex.gamelist;

import android.support.v7.widget.GridLayoutManager;

class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final GameListFragment fragment;
    final int spanCount;
    HeaderSpanSizeLookup(GameListFragment fragment,int spanCount){
        super();
        this.fragment=fragment;
        this.spanCount= spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        switch(fragment.recyclerView.getAdapter().getItemViewType(position)){
            case 4:
                return spanCount;
        }
        return 1;
    }
}
