/*
 * Declares getCount, through which an implementing type reports an int count.
 */
package com.zaldavia.wallpapers.common;

public interface Countable {
    int getCount();
}
