/*
 * Fills a grid with commodity cells showing cover image, name, sales count and price. Cells are
 * reused through a view holder stored as each view's tag, and the data can be replaced wholesale
 * or appended to while current items stay in place.
 */
package com.mirero.store.huixiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.store.huixiang.R;
import com.mirero.store.huixiang.bean.CommodityBean;
import com.mirero.store.huixiang.utils.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StoreCommodityGridAdapter extends BaseAdapter {

    private List<CommodityBean> modules;

    private Context mContext;

    public StoreCommodityGridAdapter(Context context) {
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
        ViewHolder holder;
        // Inflation and the four lookups run only when no recycled view is given; a recycled view
        // brings its holder back through getTag, so every field below is rebound each time to
        // avoid showing the previous item.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_store_commoditys, null);
            holder = new ViewHolder();
            holder.ivImg = view.findViewById(R.id.iv_im);
            holder.tvName = view.findViewById(R.id.tv_commodity_name);
            holder.tvSale = view.findViewById(R.id.tv_sale_count);
            holder.tvPrice = view.findViewById(R.id.tv_commodity_money);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        GlideImageLoader imageLoader = new GlideImageLoader();
        imageLoader.displayImage(mContext, modules.get(position).getCover_url(), holder.ivImg);
        holder.tvName.setText(modules.get(position).getName());
        // Prefixes the sales figure with the word for sold, so a volume of 12 shows as 已售12.
        holder.tvSale.setText("已售" + modules.get(position).getSales_volume());
        holder.tvPrice.setText(modules.get(position).getPrice());
        return view;
    }

    public void setNewData(List<CommodityBean> data) {
        modules.clear();
        modules.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, so 20 shown items plus 10 new ones gives 30, and the first 20 keep
     * their positions.
     */
    public void addNewData(List<CommodityBean> data) {
        modules.addAll(data);
        notifyDataSetChanged();
    }

    public List<CommodityBean> getData() {
        return modules;
    }

    class ViewHolder {

        public TextView tvPrice;
        public TextView tvSale;
        public TextView tvName;
        public ImageView ivImg;

    }
}
