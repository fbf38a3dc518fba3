/*
 * Hosts the game list in a RecyclerView whose layout follows a shared preference: either a plain
 * vertical list, or a grid whose column count comes from SaveDataManager for the current
 * orientation. onCreateView inflates the view and applies the layout. setItems later installs a
 * new adapter and hooks up the fast-scroll view, and the other public methods act on that
 * RecyclerView only once it exists. viewCreated tells callers such as MainPagerAdapter whether the
 * view is built.
 */
package com.valranex.gamelist;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valranex.SaveDataManager;
import com.matsuemulator.psx.R;

import java.util.List;

/**
 * Fragment showing the game list
 */
public class GameListFragment extends Fragment {
    private View rootView;
    protected boolean viewCreated = false;

    RecyclerView recyclerView;

    /**
     * Needs rootView and recyclerView from onCreateView, since the preference lookup goes through
     * rootView's context.
     */
    private void applyLayoutManager(){
        if(getViewType().equals("simple_list")){
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        else{//grid layout
            Configuration config = getResources().getConfiguration();
            int colCount = new SaveDataManager(getContext()).getColumnCount(config.orientation);
            // GridLayoutManager rejects a span count below 1, so a missing or zero setting falls
            // back to one column.
            if (colCount <= 0){
                colCount = 1;
            }
            GridLayoutManager layoutMan = new GridLayoutManager(rootView.getContext(),colCount);
            // Lets header-type items stretch across all colCount columns.
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new HeaderSpanSizeLookup(this,colCount);
            layoutMan.setSpanSizeLookup(spanSizeLookup);
            recyclerView.setLayoutManager(layoutMan);
        }
        recyclerView.setHasFixedSize(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration config){
        super.onConfigurationChanged(config);
        //change grid display on screen rotation
        applyLayoutManager();
    }

	private String getViewType() {
        return PreferenceManager
                .getDefaultSharedPreferences(rootView.getContext()).getString("key_settings_display_view_type", "simple_list");

	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays false until onCreateView has built the RecyclerView.
        viewCreated = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_main_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        applyLayoutManager();
        viewCreated = true;
        
        return rootView;
    }


    public void refreshItems() {
    	if (recyclerView != null){
            ((GameListAdapter) recyclerView.getAdapter()).loadStateThumbnail();
    	}
	}
	public void scrollToPosition(int i){
        if (recyclerView != null){
	        recyclerView.scrollToPosition(i);
        }
	}
	public void setItems(Context context, List items) {
        if (recyclerView != null) {

            // Each call builds a fresh adapter and re-attaches the fast scroller to the
            // RecyclerView.
            GameListAdapter adapter = new GameListAdapter(context,items);
            recyclerView.setAdapter(adapter);
            com.futuremind.recyclerviewfastscroll.FastScroller fastScroller = (com.futuremind.recyclerviewfastscroll.FastScroller) rootView.findViewById(R.id.fastscroll);
            fastScroller.setRecyclerView(recyclerView);
        }
	}
    public int findFirstVisiblePosition() {
        int firstPosition = 0;
        if(recyclerView != null){
            RecyclerView.LayoutManager layoutMgr = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so both display modes pass this
            // check; the result is 0 with no view and can be -1 (NO_POSITION) when the list is
            // empty.
            if(layoutMgr != null && layoutMgr instanceof LinearLayoutManager){
                LinearLayoutManager linMgr = (LinearLayoutManager)layoutMgr;
                firstPosition = linMgr.findFirstVisibleItemPosition();
            }

        }
        return firstPosition;
    }
}
