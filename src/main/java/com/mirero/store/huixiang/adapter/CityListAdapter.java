/*
 * Drives a RecyclerView city picker from a flat list of CityListBean rows, each drawn as one of
 * three layouts chosen from the bean's own flags: a head block with the current location and a
 * hot-city grid, letter title rows, and plain city rows. getItemViewType picks the type and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder asks for the type again to
 * know which holder cast to use. Every tap, whether on a hot city, the location text or a city
 * row, ends in the single OnItemClickListener as an id and name pair.
 */
package com.mirero.store.huixiang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.store.huixiang.R;
import com.mirero.store.huixiang.bean.CityListBean;
import com.mirero.store.huixiang.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

//城市列表Adapter
public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int NORMAL_VIEW = 0;
    private static final int TITLE_VIEW = 1;
    private static final int HEAD_VIEW = 2;
    private Context mContext;
    private List<CityListBean> dataList;
    /**
     * setOnItemClickListener must be called before any row is tapped, because each click handler
     * calls this field with no null check.
     */
    private OnItemClickListener mOnItemClickListener;

    public CityListAdapter(Context context) {
        mContext = context;
        dataList = new ArrayList<>();
    }

    public void setNewData(List<CityListBean> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 设置头部的位置
     *
     * @param location 所在城市
     */
    public void setHeadLocation(String location) {
        // Writes the location onto the bean at index 0, which the head layout reads when that bean
        // is flagged as head. With an empty list it does nothing and requests no redraw.
        if (dataList.size() > 0) {
            dataList.get(0).setLocation(location);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // isHead is tested before isTitle, so a bean with both flags set is drawn as the head.
        if (dataList.get(position).isHead()) {
            return HEAD_VIEW;
        } else if (dataList.get(position).isTitle()) {
            return TITLE_VIEW;
        } else {
            return NORMAL_VIEW;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TITLE_VIEW) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_city_title, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == HEAD_VIEW) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.head_city_view, parent, false);
            return new HeadViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_city_view, parent, false);
            return new ContentViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // The cast matches because RecyclerView created this holder for the same getItemViewType
        // value at this position.
        if (getItemViewType(pos) == TITLE_VIEW) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            // Title rows show only the bean's initial.
            titleViewHolder.tvTitle.setText(dataList.get(pos).getInitial());
        } else if (getItemViewType(pos) == HEAD_VIEW) {
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            // A fresh HotCityAdapter is built on every bind and filled from this bean's hot list.
            // The hot-cities heading is shown only when that list is non-empty.
            HotCityAdapter hotCityAdapter = new HotCityAdapter(mContext);
            headViewHolder.tv_location.setText(dataList.get(pos).getLocation());
            headViewHolder.gvHot.setAdapter(hotCityAdapter);
            hotCityAdapter.setNewData(dataList.get(pos).getHot());
            if (!dataList.get(pos).getHot().isEmpty()) {
                headViewHolder.tv_hot_name.setVisibility(View.VISIBLE);
            } else {
                headViewHolder.tv_hot_name.setVisibility(View.GONE);
            }
            headViewHolder.gvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // pos is captured at bind time, so the tapped grid index i is looked up in
                    // that bean's hot list to get the id and name.
                    mOnItemClickListener.onItemClick(dataList.get(pos).getHot().get(i).getId(), dataList.get(pos).getHot().get(i).getName());
                }
            });
            headViewHolder.tv_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the location reports an empty id, with the location text as the
                    // name.
                    mOnItemClickListener.onItemClick("", dataList.get(pos).getLocation());
                }
            });
        } else {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            contentViewHolder.tvName.setText(dataList.get(pos).getName());
            contentViewHolder.llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plain rows report their own id and name, and the whole ll_content row is the
                    // touch target, not just the text.
                    mOnItemClickListener.onItemClick(dataList.get(pos).getId(), dataList.get(pos).getName());
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String id, String name);
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llContent;
        private TextView tvName;

        public ContentViewHolder(View itemView) {
            super(itemView);
            llContent = (LinearLayout) itemView.findViewById(R.id.ll_content);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }


    private class HeadViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_location;
        private TextView tv_hot_name;
        private NoScrollGridView gvHot;

        public HeadViewHolder(View itemView) {
            super(itemView);
            gvHot = (NoScrollGridView) itemView.findViewById(R.id.gv_city_list);
            tv_location = (TextView) itemView.findViewById(R.id.tv_location);
            tv_hot_name = (TextView) itemView.findViewById(R.id.tv_hot_name);
        }
    }
}
