/*
 * Feeds a scrolling bulletin with lottery notices, each row pairing notice text with a head image.
 */
package com.mirero.store.huixiang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.store.huixiang.R;
import com.mirero.store.huixiang.bean.LotteryNoticeBean;
import com.mirero.store.huixiang.utils.GlideImageLoader;

import java.util.List;

import me.bakumon.library.adapter.BulletinAdapter;

public class LotteryNoticeAdapter extends BulletinAdapter<LotteryNoticeBean> {

    private Context mContext;

    private List<LotteryNoticeBean> mList;

    public LotteryNoticeAdapter(Context context, List<LotteryNoticeBean> list) {
        super(context, list);
        // Keeps its own reference to the same list handed to the superclass, so getView reads
        // exactly the entries the bulletin was built with.
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public View getView(int position) {
        View view = getRootView(R.layout.item_lottery_notice);
        TextView tvNotice = view.findViewById(R.id.tv_notice);
        ImageView ivHead = view.findViewById(R.id.iv_head);
        tvNotice.setText(mList.get(position).getNotice());
        GlideImageLoader gilHead = new GlideImageLoader();
        // Heads go through displayHeadImage rather than displayImage, the loader method the other
        // adapters use for ordinary pictures.
        gilHead.displayHeadImage(mContext,mList.get(position).getHead(), ivHead);
        return view;
    }
}
