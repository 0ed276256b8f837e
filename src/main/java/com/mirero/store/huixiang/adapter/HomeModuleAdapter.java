/*
 * Backs a list or grid widget with channel entries, each shown as an image loaded from its URL
 * above its name. Callers replace the whole set through setNewData or empty it through clear, and
 * both then ask the widget to redraw. getCount, getItem and getView all read the same internal
 * list, so that list alone decides what is on screen.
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
import com.mirero.store.huixiang.bean.ChannelList;
import com.mirero.store.huixiang.utils.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeModuleAdapter extends BaseAdapter{

    private List<ChannelList> modules;

    private Context mContext;

    public HomeModuleAdapter(Context context) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the passed-in view is not reused, so nothing
        // from an earlier position carries over.
        View viewItem = LayoutInflater.from(mContext).inflate(R.layout.item_home_modules,null);
        ImageView ivImg = viewItem.findViewById(R.id.iv_img);
        TextView tvName = viewItem.findViewById(R.id.tv_name);
        ChannelList channel = modules.get(i);
        GlideImageLoader imageLoader = new GlideImageLoader();
        imageLoader.displayImage(mContext,channel.getImg_url(),ivImg);
        tvName.setText(channel.getName());
        return viewItem;
    }

    public void setNewData(List<ChannelList> data){
        modules.clear();
        modules.addAll(data);
        notifyDataSetChanged();
    }

    public List<ChannelList> getDataList(){return modules;}

    public void clear(){
        modules.clear();
        notifyDataSetChanged();
    }
}
