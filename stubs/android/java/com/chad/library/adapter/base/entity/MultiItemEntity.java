// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry here): the item of a BaseMultiItemQuickAdapter.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
