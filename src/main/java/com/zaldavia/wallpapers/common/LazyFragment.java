/*
 * Base fragment whose layout is inflated and set up through initViews when its view is created,
 * while loadData waits until the view exists and the user-visible hint is true. onViewCreated and
 * setUserVisibleHint(true) both attempt the load, and onDestroyView resets the flags so the next
 * view loads once more.
 */
package com.zaldavia.wallpapers.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragment extends Fragment {

    private boolean viewCreated;
    private boolean loaded;
    protected View rootView;

    private void loadIfVisible() {
        // All three conditions must hold; loaded is flipped before loadData so repeated visible
        // callbacks within one view lifetime load only once.
        if (getUserVisibleHint() && !loaded && viewCreated) {
            loaded = true;
            loadData();
        }
    }

    /**
     * Valid only after onCreateView has set rootView.
     */
    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    protected abstract int getLayoutId();

    protected abstract void loadData();

    protected abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loaded = false;
        viewCreated = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadIfVisible();
        }
    }

}
