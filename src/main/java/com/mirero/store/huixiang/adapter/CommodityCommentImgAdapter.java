/*
 * Feeds a grid of review images from a list of image strings. Each position gets a newly built
 * rounded image cell, and that position's string is handed to GlideImageLoader together with the
 * cell.
 */
package com.mirero.store.huixiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melbera.lib.commonutils.DensityUtils;
import com.mirero.store.huixiang.utils.GlideImageLoader;
import com.mirero.store.huixiang.view.RoundLittleImageView;

import java.util.ArrayList;
import java.util.List;

//商品评价九宫格图片Adapter
public class CommodityCommentImgAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> modules;

    public CommodityCommentImgAdapter(Context mContext) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        RoundLittleImageView imageView = new RoundLittleImageView(mContext);
        // Cells fill the column width; the height is 105 dp run through DensityUtils.dp2px and
        // cast to int.
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(mContext, 105)));
        // CENTER_CROP fills the fixed-height cell without distorting the image and crops whatever
        // overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        new GlideImageLoader().displayImage(mContext, modules.get(i), imageView);
        return imageView;
    }

    /**
     * Replaces the contents with the given strings and redraws the grid.
     */
    public void setNewData(List<String> list) {
        modules.clear();
        modules.addAll(list);
        notifyDataSetChanged();
    }
}
