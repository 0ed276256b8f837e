/*
 * Drives a RecyclerView that mixes title rows and content rows from one flat list, where each
 * entry's isTitle flag picks its row type. getItemViewType decides the type, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder casts the holder back by asking
 * the same position's type again, so an entry's flag must not change between creation and binding.
 * Only content rows show an image and react to taps, passing their position to the registered
 * listener.
 */
package com.mirero.store.huixiang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.store.huixiang.R;
import com.mirero.store.huixiang.bean.TypeChildBean;
import com.mirero.store.huixiang.utils.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TypeDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Flat list of title and content entries in display order; positions index straight into it.
     */
    private List<TypeChildBean> dataList;

    private  final static int NORMAL_VIEW = 0;//内容显示
    private  final static int TITLE_VIEW = 1;//显示标题

    private OnItemClickListener mOnItemClickListener;

    private Context mContext;

    public TypeDataAdapter(Context context){
        this.mContext = context;
        dataList = new ArrayList<>();
    }
    public List<TypeChildBean> getDataList(){return dataList;}

    public void setNewData(List<TypeChildBean> data){
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 根据isTitle的值来确定
        if (dataList.get(position).isTitle()) {
            return TITLE_VIEW;
        } else {
            return NORMAL_VIEW;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 根据不同的int返回不同的ViewHodler
        if (viewType == TITLE_VIEW) {
            // Inflating against the parent with attachToRoot false gives the row the
            // RecyclerView's layout params without adding it; the RecyclerView attaches it itself.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_type_data_title, parent,false);
            return new TitleViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_type_data_view, parent,false);
            return new ContentViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == TITLE_VIEW) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.tvTitle.setText(dataList.get(position).getName());
        } else {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            contentViewHolder.tvName.setText(dataList.get(position).getName());
            GlideImageLoader glideImageLoader = new GlideImageLoader();
            glideImageLoader.displayImage(mContext,dataList.get(position).getImg_url(),contentViewHolder.ivImage);
            // A new listener is set on each bind, replacing any left from the position this holder
            // last showed.
            contentViewHolder.llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured at bind time; the listener from
                    // setOnItemClickListener has to be set before any content row is tapped.
                    mOnItemClickListener.onItemClick(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Holder for content rows, caching the clickable container, image and name views.
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llContent;
        private ImageView ivImage;
        private TextView tvName;

        public ContentViewHolder(View view) {
            super(view);
            llContent = view.findViewById(R.id.ll_content);
            tvName = view.findViewById(R.id.tv_name);
            ivImage = view.findViewById(R.id.iv_image);
        }
    }

    /**
     * Holder for title rows, which only show text.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;

        public TitleViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    //处理点击事件的接口
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
