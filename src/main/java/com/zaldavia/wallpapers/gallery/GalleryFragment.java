/*
 * Hosts the wallpaper tabs: a TabLayout bound to a ViewPager with one GalleryGridFragment per
 * ImageCategory, titled by the category's label. The grid fragments load their own data, so
 * loadData here does nothing.
 */
package com.zaldavia.wallpapers.gallery;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zaldavia.wallpapers.R;
import com.zaldavia.wallpapers.common.BaseLazyFragment;
import com.zaldavia.wallpapers.datamode.ImageCategory;

public class GalleryFragment extends BaseLazyFragment {

    @Override
    public int getCount() {
        return R.string.app_name;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gallery_fragment;
    }

    @Override
    protected void initViews() {
        TabLayout tabLayout = findView(R.id.tabs);
        ViewPager viewPager = findView(R.id.view_paper);
        GalleryTabAdapter adapter = new GalleryTabAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps three pages on each side of the current one alive, so their grids and fetched data
        // survive short swipes.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void loadData() {

    }

    class GalleryTabAdapter extends FragmentPagerAdapter {

        GalleryTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The page index doubles as the category index passed to the grid.
            return GalleryGridFragment.newInstance(i);
        }

        @Override
        public int getCount() {
            return ImageCategory.count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ImageCategory.fromIndex(position).getLabel();
        }
    }
}
