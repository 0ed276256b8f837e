/*
 * Shows a store's goods as rows of cover image and goods name, read from the entry at the
 * requested position. The whole set is replaced through setNewData, which clears, refills and asks
 * the widget to redraw, and getCount, getItem and getView all read that one list.
 */
package com.mirero.store.huixiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.store.huixiang.R;
import com.mirero.store.huixiang.bean.StoreGoods;
import com.mirero.store.huixiang.utils.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StoreCommodityAdapter extends BaseAdapter {

    private List<StoreGoods> modules;

    private Context mContext;

    public StoreCommodityAdapter(Context context) {
        this.mContext = context;
        modules = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated and a new image loader made on every call, so the recycled view
        // passed in is left unused.
        View viewItem = LayoutInflater.from(mContext).inflate(R.layout.item_store_commodity_view, null);
        ImageView ivImg = viewItem.findViewById(R.id.iv_img);
        TextView tvName = viewItem.findViewById(R.id.tv_name);
        GlideImageLoader imageLoader = new GlideImageLoader();
        imageLoader.displayImage(mContext, modules.get(position).getGoods_cover(), ivImg);
        tvName.setText(modules.get(position).getGoods_name());
        return viewItem;
    }

    /**
     * Afterwards positions follow the order of the given list, so its first item becomes position
     * 0.
     */
    public void setNewData(List<StoreGoods> data) {
        modules.clear();
        modules.addAll(data);
        notifyDataSetChanged();
    }


}
