/*
 * Lists either favorite or history items, chosen by the key the fragment is created with, in a
 * two-column staggered grid. The data comes from a FavoriteLoader started in loadData. Its result
 * feeds the adapter and shows or hides an empty-state view. Tapping a cell opens FavoriteDetail
 * with the whole list and the tapped position. A RESULT_OK return from that screen, or the
 * fragment becoming visible again, triggers another load.
 */
package com.zaldavia.wallpapers.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import com.zaldavia.wallpapers.R;
import com.zaldavia.wallpapers.common.BaseLazyFragment;
import com.zaldavia.wallpapers.datamode.ImageItem;
import com.zaldavia.wallpapers.datamode.ImageParcel;

import java.util.ArrayList;

import tr.xip.errorview.ErrorView;

public class FavoriteFragment extends BaseLazyFragment
        implements LoaderManager.LoaderCallbacks<ArrayList<ImageItem>>, FavoriteAdapter.ItemClickListener {

    /**
     * Each fragment's own key. The loader reads it, and both newInstance and onCreate set it.
     */
    private String currentKey;
    private FavoriteAdapter adapter;
    private ImageParcel imageParcel;
    private ArrayList<ImageItem> items;
    private ErrorView errorView;


    public static FavoriteFragment newInstance(String key) {

        FavoriteFragment f = new FavoriteFragment();
        // The key goes into the arguments as well as the field, so onCreate can restore it when
        // the system recreates the fragment without this factory.
        f.currentKey = key;
        Bundle args = new Bundle();
        args.putString("Key", key);
        f.setArguments(args);
        return f;
    }

    @Override
    public Loader<ArrayList<ImageItem>> onCreateLoader(int id, Bundle args) {
        // A new loader takes the key as its filter, so the key must be set before loading starts.
        return new FavoriteLoader(getContext(), currentKey);
    }


    @Override
    public int getCount() {
        return R.string.favorite;
    }



    @Override
    public void onItemClick(int position) {
        Intent favoriteIntent = new Intent(getContext(), FavoriteDetail.class);
        // FavoriteDetail opens the page at this position.
        imageParcel.setPosition(position);
        // Passes the list last delivered by the loader. The same parcel is reused across taps;
        // only its position and items change.
        imageParcel.setItems(items);
        favoriteIntent.putExtra("values", imageParcel);
        startActivityForResult(favoriteIntent, 1024);
    }


    @Override
    public void onLoaderReset(Loader<ArrayList<ImageItem>> loader) {
        // With the items cleared, updateEmptyMessage shows the empty-state view.
        adapter.setItems(null);
        adapter.notifyDataSetChanged();
        updateEmptyMessage();
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<ImageItem>> loader, ArrayList<ImageItem> data) {
        // Keeps its own reference for building the detail parcel; the adapter gets the same list.
        // A null result shows as empty.
        items = data;
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
        updateEmptyMessage();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FavoriteDetail records RESULT_OK with an empty intent when a favorite is toggled from
        // the favorite list, so the list is reloaded to reflect the change.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK && data != null) {
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentKey = getArguments().getString("Key");
        }
        // Created after the key is read so that the parcel is built from this fragment's key.
        imageParcel = new ImageParcel(currentKey);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment is shown again, so changes made elsewhere appear.
        if(!hidden)
            loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.favorite_history_fragment;
    }


    @Override
    protected void initViews() {
        errorView = findView(R.id.favorite_error);
        RecyclerView recyclerView = findView(R.id.favorite_recycleView);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FavoriteAdapter();
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void loadData() {
        // Loader id 1 is restarted if it already exists, so a fresh load replaces the old result.
        // forceLoad is needed in both branches because FavoriteLoader does not override
        // onStartLoading and so would not start a load by itself.
        if (getLoaderManager().getLoader(1) != null) {
            getLoaderManager().restartLoader(1, null, this).forceLoad();
            Log.e("aaa", "favorite loader is null");
        } else {
            getLoaderManager().initLoader(1, null, this).forceLoad();
            Log.e("aaa", "favorite loader not null");
        }
    }


    @SuppressWarnings("ConstantConditions")
    public void updateEmptyMessage() {
        // Reads the adapter's count, which is zero for a null list, so both an empty result and a
        // missing result show the message with retry hidden.
        if (adapter.getItemCount() > 0) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setTitle("Nothing in Favorite.")
                    .setSubtitle("Please collect your favorite ^_^")
                    .setRetryVisible(false);
        }
    }
}
