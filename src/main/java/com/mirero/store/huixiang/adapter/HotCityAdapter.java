/*
 * Lists hot cities as plain text rows showing each entry's name, with setNewData replacing the
 * full set and triggering a redraw.
 */
package com.mirero.store.huixiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirero.store.huixiang.R;
import com.mirero.store.huixiang.bean.HotList;

import java.util.ArrayList;
import java.util.List;

public class HotCityAdapter extends BaseAdapter {

    private List<HotList> modules;

    private Context mContext;

    public HotCityAdapter(Context context) {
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
        // Each call inflates a new row without a parent and leaves the recycled view the widget
        // offers unused.
        View viewItem = LayoutInflater.from(mContext).inflate(R.layout.item_hot_city, null);
        TextView tvCity = viewItem.findViewById(R.id.tv_name);
        tvCity.setText(modules.get(position).getName());
        return viewItem;
    }

    /**
     * Clears before adding, so repeated calls never stack old and new entries; data must be
     * non-null because addAll throws on null.
     */
    public void setNewData(List<HotList> data) {
        modules.clear();
        modules.addAll(data);
        notifyDataSetChanged();
    }

}
