package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the baoyz SwipeMenuListView library (see SwipeMenuListView): the menu items of one row. */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();
    final Context context;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
