/*
 * Loads the shared wallpaper list and shows one category of it in a two-column staggered grid.
 * loadData fetches the full list off the main thread. onNext hands it to ImageRepository to split
 * by category, and onCompleted hides the progress and error views and makes the adapter reload its
 * own category. On failure an error view with a retry button appears; a retry waits one second and
 * fetches again. Pull-to-refresh does not fetch. It only shuffles the current items after one
 * second. The running fetch is unsubscribed when the view is destroyed.
 */
package com.zaldavia.wallpapers.gallery;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ProgressBar;

import com.zaldavia.wallpapers.R;
import com.zaldavia.wallpapers.common.LazyFragment;
import com.zaldavia.wallpapers.datamode.ImageItem;
import com.zaldavia.wallpapers.datamode.ImageRepository;

import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tr.xip.errorview.ErrorView;

public class GalleryGridFragment extends LazyFragment {

    private SwipeRefreshLayout swipeRefresh;
    private GalleryAdapter adapter;
    private ProgressBar progressBar;
    private ErrorView errorView;
    private int categoryIndex;
    /**
     * Holds the latest fetch; each retry replaces it with a new subscription.
     */
    private Subscription fetch;

    /**
     * One observer instance is passed to every subscribe call, including retries.
     */
    private Observer<ArrayList<ImageItem>> dataObserver = new Observer<ArrayList<ImageItem>>() {
        @Override
        public void onCompleted() {
            hideProgressAndError();
            // Reads this tab's category, filled by onNext, then redraws the whole grid.
            adapter.reloadData();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable e) {
            // Other errors keep the ErrorView's default title and subtitle.
            if (e instanceof HttpException) {
                errorView.setTitle("Server Exception").setSubtitle("The server returned an exception.")
                        .setRetryColor(Color.parseColor("#FF4081"));
            }
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.setRetryListener(new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    errorView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The progress bar shows during the one-second wait before the fetch runs
                    // again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    }, 1000);
                }
            });
        }

        @Override
        public void onNext(ArrayList<ImageItem> imageItems) {
            // The whole list is split for every category at once, not only for this tab.
            splitByCategory(imageItems); //split items by category
        }

        void splitByCategory(ArrayList<ImageItem> imageItems) {
            ImageRepository.getInstance().splitByCategory(imageItems);
        }
    };

    public static GalleryGridFragment newInstance(int categoryIndex) {
        GalleryGridFragment fragment = new GalleryGridFragment();
        Bundle args = new Bundle();
        args.putInt("BUNDLE_INDEX", categoryIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to category 0 when the fragment was created without arguments.
        this.categoryIndex = ((getArguments() != null) ? getArguments().getInt("BUNDLE_INDEX") : 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gallery_recyclerview;
    }

    @Override
    protected void initViews() {
        progressBar = findView(R.id.gallery_progress);
        errorView = findView(R.id.gallery_error);
        swipeRefresh = findView(R.id.swipe_container);
        RecyclerView recyclerView = findView(R.id.recyclerview);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager
                (2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        adapter = new GalleryAdapter(getContext(), categoryIndex);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay the current items are shuffled and the spinner is
                // stopped; no new data is requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.shuffleAndRefresh();
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });

    }

    private void hideProgressAndError() {
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        // The network work runs on a new thread while callbacks arrive on the main thread, where
        // the observer can touch views.
        fetch = ImageRepository.getOrCreate(getContext())
                .fetchItemList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fetch still running would update the destroyed views; the recreated view loads again.
        if (fetch != null) {
            fetch.unsubscribe();
        }
    }
}
