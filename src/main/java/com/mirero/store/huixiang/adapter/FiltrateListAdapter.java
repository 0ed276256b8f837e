/*
 * Builds a filter panel in a RecyclerView: one collapsible row per FiltrateListBean group, each
 * with a chip grid run by FiltrateMenuAdapter, plus one price range row inserted at position 1.
 * Chip taps and reSetList call OnRightSelectListener.onParamChanged. The host reads the choices
 * back as strings through getPriceResult and getFiltrateResult. Selection lives on the child beans
 * and the price text lives in two adapter fields, so both survive rows being rebound.
 */
package com.mirero.store.huixiang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mirero.store.huixiang.R;
import com.mirero.store.huixiang.bean.FiltrateChildBean;
import com.mirero.store.huixiang.bean.FiltrateListBean;
import com.mirero.store.huixiang.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

//筛选列表Adapter
public class FiltrateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int NORMAL_VIEW = 0;
    private static final int PRICE_VIEW = 1;
    private Context mContext;
    private List<FiltrateListBean> dataList;
    /**
     * Must be set before any chip tap or reSetList call, because both call it with no null check.
     */
    private OnRightSelectListener mOnRightSelectListener;
    /**
     * The typed price bounds, kept as raw text, where empty means no bound. They outlive the
     * EditText views, which are refilled from them on every bind.
     */
    private String priceStart = "";
    private String priceEnd = "";

    public FiltrateListAdapter(Context context) {
        mContext = context;
        dataList = new ArrayList<>();
    }

    public void setNewData(List<FiltrateListBean> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With no groups the adapter has exactly one row, position 0, and that row is the price
        // row.
        if (dataList.size() <= 0) {
            return PRICE_VIEW;
        } else {
            // Otherwise the price row is always position 1. With three groups, position 0 is group
            // 0, 1 is price, 2 is group 1 and 3 is group 2.
            if (position == 1) return PRICE_VIEW;
            return NORMAL_VIEW;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PRICE_VIEW) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_price_view, parent, false);
            return new PriceViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_filtrate_view, parent, false);
            return new NormalViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == PRICE_VIEW) {
            PriceViewHolder priceViewHolder = (PriceViewHolder) holder;
            // The stored text is written into the inputs so a rebound price row shows what was
            // typed earlier.
            priceViewHolder.etStart.setText(priceStart);
            priceViewHolder.etEnd.setText(priceEnd);
            priceViewHolder.etStart.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    priceStart = editable.toString();
                }
            });
            priceViewHolder.etEnd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    priceEnd = editable.toString();
                }
            });
        } else {
            // The price row sits at position 1, so later rows are shifted by one
            final int groupIndex = position > 1 ? position - 1 : position;

            NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
            normalViewHolder.tvName.setText(dataList.get(groupIndex).getName());
            // A new FiltrateMenuAdapter is created on every bind and given this group's children,
            // so the chip state shown comes from the beans rather than from the adapter.
            final FiltrateMenuAdapter filtrateMenuAdapter = new FiltrateMenuAdapter(mContext);
            normalViewHolder.sgType.setAdapter(filtrateMenuAdapter);
            filtrateMenuAdapter.setNewData(dataList.get(groupIndex).getChildren());

            // isHide hides the chip grid and sets a down arrow on the name; an open group shows
            // the grid with an up arrow.
            normalViewHolder.sgType.setVisibility(dataList.get(groupIndex).isHide() ? View.GONE : View.VISIBLE);
            normalViewHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(dataList.get(groupIndex).isHide() ? R.mipmap.ic_arrow_down_grey : R.mipmap.ic_arrow_up_grey), null);
            normalViewHolder.sgType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    filtrateMenuAdapter.select(i);
                    // The chip's flag is flipped before onParamChanged runs, so the host is
                    // notified only after the state change.
                    mOnRightSelectListener.onParamChanged();
                }
            });
            normalViewHolder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the group's collapsed flag and redraws the whole list, which rebinds
                    // this row with the other arrow and grid visibility.
                    dataList.get(groupIndex).setHide(!dataList.get(groupIndex).isHide());
                    notifyDataSetChanged();

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One row per group plus the price row, so an empty list still gives one row.
        return dataList.size() + 1;
    }

    public String getPriceResult() {
        // Returns an empty string only when both bounds are empty; otherwise start-end with either
        // side possibly blank. For example, 10 and 50 give "10-50", and only an end of 50 gives
        // "-50".
        if (priceStart.equals("") && priceEnd.equals("")) {
            return "";
        } else {
            return priceStart + "-" + priceEnd;
        }
    }

    /**
     * Encodes selections as groupId:childId:childId entries joined by |, skipping groups with
     * nothing selected. For group 3 with children 7 and 9 selected, childIds is "7:9:", trimmed to
     * "7:9". Adding group 5 with child 2 builds "3:7:9|5:2|", and the trailing | is cut to give
     * "3:7:9|5:2". With no selections the result is an empty string.
     */
    public String getFiltrateResult() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < dataList.size(); i++) {
            FiltrateListBean filtrateListBean = dataList.get(i);
            StringBuilder childIds = new StringBuilder();
            for (int j = 0; j < filtrateListBean.getChildren().size(); j++) {
                FiltrateChildBean filtrateChildBean = filtrateListBean.getChildren().get(j);
                if (filtrateChildBean.getSelected()) {
                    childIds.append(filtrateChildBean.getId() + ":");
                }
            }
            if (!childIds.toString().isEmpty()) {
                stringBuilder.append(filtrateListBean.getId() + ":");
                stringBuilder.append(childIds.substring(0, childIds.length() - 1));
                stringBuilder.append("|");
            }
        }
        String s = stringBuilder.toString();
        return s.isEmpty() ? "" : s.substring(0, s.length() - 1);
    }

    /**
     * Clears both price bounds and every child's selected flag. It then redraws so the inputs and
     * chips show the cleared state, and notifies the listener once.
     */
    public void reSetList() {
        priceStart = "";
        priceEnd = "";
        for (FiltrateListBean filtrateListBean : dataList) {
            for (FiltrateChildBean filtrateChildBean : filtrateListBean.getChildren()) {
                filtrateChildBean.setSelected(false);
            }
        }
        notifyDataSetChanged();
        mOnRightSelectListener.onParamChanged();
    }

    public void setOnRightSelectListener(OnRightSelectListener mOnRightSelectListener) {
        this.mOnRightSelectListener = mOnRightSelectListener;
    }

    public interface OnRightSelectListener {
        void onParamChanged();
    }

    private class PriceViewHolder extends RecyclerView.ViewHolder {
        private EditText etStart, etEnd;

        public PriceViewHolder(View itemView) {
            super(itemView);
            etStart = (EditText) itemView.findViewById(R.id.et_start);
            etEnd = (EditText) itemView.findViewById(R.id.et_end);
        }
    }

    private class NormalViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private NoScrollGridView sgType;

        public NormalViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            sgType = (NoScrollGridView) itemView.findViewById(R.id.ng_type_list);
        }
    }
}
