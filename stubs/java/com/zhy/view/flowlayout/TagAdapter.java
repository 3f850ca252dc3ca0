/* Stand-in for hongyang's TagAdapter: the tags of a TagFlowLayout, the view of each, and which are selected. */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;
    private final Set<Integer> mCheckedPosList = new HashSet<Integer>();
    TagFlowLayout mLayout;

    /**
     * Only an array here; the library's TagAdapter also takes a List and offers
     * notifyDataChanged().
     */
    public TagAdapter(T[] datas) {
        mTagDatas = Arrays.asList(datas);
    }

    int getCount() {
        return mTagDatas.size();
    }

    T getItem(int position) {
        return mTagDatas.get(position);
    }

    Set<Integer> getPreCheckedList() {
        return mCheckedPosList;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Whether the tag starts selected when the layout shows the adapter. */
    public boolean setSelected(int position, T t) {
        return false;
    }

    public void setSelectedList(int... poses) {
        Set<Integer> set = new HashSet<Integer>();
        for (int pos : poses) {
            set.add(pos);
        }
        setSelectedList(set);
    }

    public void setSelectedList(Set<Integer> set) {
        mCheckedPosList.clear();
        if (set != null) {
            mCheckedPosList.addAll(set);
        }
        if (mLayout != null) {
            mLayout.changeAdapter();
        }
    }
}
