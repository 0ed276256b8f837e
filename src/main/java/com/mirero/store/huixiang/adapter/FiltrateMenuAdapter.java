/*
 * Renders one filter group's tag chips for a grid inside FiltrateListAdapter, with each
 * FiltrateChildBean as a text cell styled by its selected flag. select(i) toggles that flag on the
 * bean itself and redraws. FiltrateListAdapter hands in each group's getChildren() list and later
 * reads getSelected from getChildren() when it builds its result string.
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

//筛选标签Adapter
public class FiltrateMenuAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * setNewData copies only references, so select changes the same bean objects the caller passed
     * in.
     */
    private List<FiltrateChildBean> modules;

    public FiltrateMenuAdapter(Context mContext) {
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
        // Selected chips use bg_right_menu_item with #FE605F text; unselected chips get a plain
        // white background with #333333 text.
        if (modules.get(i).getSelected()) {
            textView.setBackgroundResource(R.drawable.bg_right_menu_item);
            textView.setTextColor(Color.parseColor("#FE605F"));
        } else {
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    /**
     * Toggles rather than sets, so a second tap on the same chip deselects it; i must lie in
     * 0..getCount()-1.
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
