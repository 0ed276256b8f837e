/*
 * Backs a grid of selectable tag chips, where each FiltrateChildBean becomes one text cell styled
 * by its selected flag. select(i) flips that flag and redraws, and setNewData swaps in a new set
 * of beans. The selection is stored on the bean objects themselves, so the caller's list sees
 * every toggle.
 */
package com.mirero.store.huixiang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirero.store.huixiang.R;
import com.mirero.store.huixiang.bean.FiltrateChildBean;

import java.util.ArrayList;
import java.util.List;

//选标签Adapter
public class AttributeMenuAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * A list owned by the adapter; setNewData copies only element references into it, so the beans
     * stay shared with the list passed in.
     */
    private List<FiltrateChildBean> modules;

    public AttributeMenuAdapter(Context mContext) {
        this.mContext = mContext;
        modules = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int i) {
        return modules.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filtrate_menu, null);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
        textView.setText(modules.get(i).getName());
        // Selected tags get the bg_right_menu_item background with #FE605F text, unselected ones
        // the bg_grey_full_15 background with #333333 text.
        if (modules.get(i).getSelected()) {
            textView.setBackgroundResource(R.drawable.bg_right_menu_item);
            textView.setTextColor(Color.parseColor("#FE605F"));
        } else {
            textView.setBackgroundResource(R.drawable.bg_grey_full_15);
            textView.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    /**
     * Toggles rather than sets, so calling it twice on the same index restores the first state; i
     * must lie in 0..getCount()-1.
     */
    public void select(int i) {
        modules.get(i).setSelected(!modules.get(i).getSelected());
        notifyDataSetChanged();
    }


    public void setNewData(List<FiltrateChildBean> list) {
        modules.clear();
        modules.addAll(list);
        notifyDataSetChanged();
    }
}
