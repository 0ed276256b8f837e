/*
 * Shows the name of each child type entry as a single text row, with setNewData replacing the
 * whole list and triggering a redraw.
 */
package com.mirero.store.huixiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirero.store.huixiang.R;
import com.mirero.store.huixiang.bean.TypeManageChildBean;

import java.util.ArrayList;
import java.util.List;

public class StoreTypeNameAdapter extends BaseAdapter {

    private List<TypeManageChildBean> modules;

    private Context mContext;

    public StoreTypeNameAdapter(Context context) {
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
        // Every call inflates a fresh row and sets only the name, so no text from another position
        // can linger.
        View viewItem = LayoutInflater.from(mContext).inflate(R.layout.item_store_type_name, null);
        TextView tvName = viewItem.findViewById(R.id.tv_name);
        tvName.setText(modules.get(position).getName());
        return viewItem;
    }

    /**
     * The given list's items are copied into the adapter's own list, so later changes to that list
     * are not seen until setNewData runs again.
     */
    public void setNewData(List<TypeManageChildBean> data) {
        modules.clear();
        modules.addAll(data);
        notifyDataSetChanged();
    }

}
