/*
 * Lists the browsing history of one category in a two-column staggered grid. The category comes
 * from the "Key" argument set by newInstance and read back in onCreate; loadData runs a
 * FavoriteLoader for it under loader id 1, onLoadFinished fills the adapter and keeps the list,
 * and updateEmptyMessage shows a message when nothing is there. A click packs the whole list and
 * the clicked position into an ImageParcel and opens FavoriteDetail. The list is reloaded each
 * time the fragment is shown again.
 */
package com.zaldavia.wallpapers.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.zaldavia.wallpapers.R;
import com.zaldavia.wallpapers.common.BaseLazyFragment;
import com.zaldavia.wallpapers.datamode.ImageItem;
import com.zaldavia.wallpapers.datamode.ImageParcel;
import com.zaldavia.wallpapers.favorite.FavoriteAdapter;
import com.zaldavia.wallpapers.favorite.FavoriteDetail;
import com.zaldavia.wallpapers.favorite.FavoriteLoader;

import java.util.ArrayList;

import tr.xip.errorview.ErrorView;

public class HistoryFragment extends BaseLazyFragment implements LoaderManager.LoaderCallbacks<ArrayList<ImageItem>>, FavoriteAdapter.ItemClickListener {

    private FavoriteAdapter adapter;
    private ErrorView errorView;
    private ArrayList<ImageItem> items;
    private ImageParcel parcel;

    /**
     * Each fragment's own category, which onCreateLoader passes on.
     */
    private String category;
    public static HistoryFragment newInstance(String category) {
        HistoryFragment fragment = new HistoryFragment();
        // The field serves this instance; the argument restores it if the fragment is recreated.
        fragment.category = category;
        Bundle args = new Bundle();
        args.putString("Key", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Loader<ArrayList<ImageItem>> onCreateLoader(int id, Bundle bundle) {
        // category is null if the fragment was created without newInstance.
        return new FavoriteLoader(getContext(), category);
    }

    @Override
    public void onItemClick(int pos) {
        Intent intent = new Intent(getContext(), FavoriteDetail.class);
        // The same parcel is reused and overwritten on each click; items is null until the first
        // load finishes.
        parcel.setPosition(pos);
        parcel.setItems(items);
        intent.putExtra("values", parcel);
        startActivity(intent);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<ImageItem>> loader) {
        // After a reset the adapter is emptied, so updateEmptyMessage ends up showing the
        // empty-history message.
        adapter.setItems(null);
        adapter.notifyDataSetChanged();
        updateEmptyMessage();
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<ImageItem>> loader, ArrayList<ImageItem> imageItems) {
        // Kept for onItemClick, which hands the full list to the detail screen.
        this.items = imageItems;
        adapter.setItems(imageItems);
        adapter.notifyDataSetChanged();
        updateEmptyMessage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive fragment recreation, so the category is read back from them here.
        if (getArguments() != null) {
            category = getArguments().getString("Key");
        }
        // Built after category is restored, so it carries this fragment's category.
        parcel = new ImageParcel(category);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloading whenever the fragment becomes visible again refreshes the list.
        if (!hidden){
            loadData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.favorite_history_fragment;
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = findView(R.id.favorite_recycleView);
        errorView = findView(R.id.favorite_error);

        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new FavoriteAdapter();
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Loader id 1 is fixed: an existing loader is restarted, dropping its old result,
        // otherwise one is created; forceLoad starts a load in both cases.
        Loader loader = getLoaderManager().getLoader(1);
        if (loader != null) {
            getLoaderManager().restartLoader(1, null, this).forceLoad();
        } else {
            getLoaderManager().initLoader(1, null, this).forceLoad();
        }
    }

    @Override
    public int getCount() {
        return R.string.history;
    }

    public void updateEmptyMessage() {
        // The error view is shown whenever adapter.getItemCount() is not positive. Retry is hidden because
        // there is nothing to retry.
        if (adapter.getItemCount() > 0){
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setTitle("Nothing in Histories.")
                    .setSubtitle("Please browse picture first ^_^")
                    .setRetryVisible(false);
        }
    }
}
