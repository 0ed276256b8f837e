/*
 * Shows a ranked list of sale items, each with a cover image, name and price, and marks the first
 * three places with their own rank icons. Data arrives only through setNewData, which swaps the
 * whole list and triggers a redraw.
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
import com.mirero.store.huixiang.bean.RankList;
import com.mirero.store.huixiang.utils.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeSaleAdapter extends BaseAdapter {

    private List<RankList> modules;

    private Context mContext;

    public HomeSaleAdapter(Context context) {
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
        View viewItem = LayoutInflater.from(mContext).inflate(R.layout.item_sale_sort,null);
        ImageView ivSaleImg = viewItem.findViewById(R.id.iv_sale_img);
        TextView tvName = viewItem.findViewById(R.id.tv_name);
        TextView tvPrice = viewItem.findViewById(R.id.tv_price);
        ImageView ivSortIcon = viewItem.findViewById(R.id.iv_sort_icon);
        // Only positions 0, 1 and 2 get a rank icon; from position 3 onward no case matches and
        // the icon keeps whatever the layout sets. Because the row is freshly inflated each time,
        // a later row never inherits an earlier medal.
        switch (position){
            case 0:
                ivSortIcon.setImageResource(R.mipmap.ic_home_sort_1);
                break;
            case 1:
                ivSortIcon.setImageResource(R.mipmap.ic_home_sort_2);
                break;
            case 2:
                ivSortIcon.setImageResource(R.mipmap.ic_home_sort_3);
                break;
        }
        tvName.setText(modules.get(position).getName());
        tvPrice.setText(modules.get(position).getPrice());
        GlideImageLoader imageLoader = new GlideImageLoader();
        imageLoader.displayImage(mContext,modules.get(position).getCover_url(),ivSaleImg);
        return viewItem;
    }

    public void setNewData(List<RankList> data){
        modules.clear();
        modules.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Hands back the adapter's own list, not a copy, so edits made through it reach the screen
     * only after a notifyDataSetChanged.
     */
    public List<RankList> getDataList(){return modules;}

}
