/*
 * Serves a single pre-built GameListFragment to the pager and forwards list operations to it. Each
 * forwarding method indexes fragments by currentPosition, which starts at 0 and is updated by
 * setPrimaryItem, so with one fragment every call reaches that same instance.
 */
package com.valranex.gamelist;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter holding the game list fragment
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Created once in the constructor; getItem returns these instances instead of building new
     * ones.
     */
    private GameListFragment[] fragments;
    private Context context;
    private int currentPosition;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        fragments = new GameListFragment[1];
        fragments[0] = new GameListFragment();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    public void setItems(Context context, List games) {
        fragments[currentPosition].setItems(context,games);
        // Tells the pager its content changed after the fragment receives a new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    // remembers the position the pager reports before passing the call on
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentPosition = position;
        super.setPrimaryItem(container, position, object);
    }

    public void scrollFragmentTo(int i) {
        fragments[currentPosition].scrollToPosition(i);
    }

    public boolean isFragmentReady() {
        // True only after the fragment's onCreateView has run.
        return fragments[currentPosition].viewCreated;
    }

    public int getFirstVisiblePosition() {
        return fragments[currentPosition].findFirstVisiblePosition();
    }

    public void refreshCurrent() {
        fragments[currentPosition].refreshItems();
    }
}
