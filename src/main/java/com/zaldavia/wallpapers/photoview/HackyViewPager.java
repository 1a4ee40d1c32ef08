/*
 * Extends ViewPager with a lock flag. While the pager is locked, neither interception nor touch
 * handling reaches ViewPager, so pages cannot be swiped. While it is unlocked, ViewPager handles
 * touches itself, except that an IllegalArgumentException from interception counts as not
 * intercepting.
 */
package com.zaldavia.wallpapers.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can be locked against swiping. It also swallows the IllegalArgumentException
 * ViewPager.onInterceptTouchEvent can throw with zoomable pages.
 */
public class HackyViewPager extends ViewPager {

    private boolean isLocked;

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isLocked) {
            // Returning false leaves the event to the child page.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits, so when the pager is locked super.onTouchEvent is never called
        // and the pager does not scroll.
        return !isLocked && super.onTouchEvent(ev);
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isLocked() {
        return isLocked;
    }
}
