// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry here), written from the app's calls:
// a support-library RecyclerView adapter over a list of items, with header and footer views, an empty view, a
// load-more row, and item and child click listeners. setNewData/addData and the listeners take raw types, as
// the app's callers pass lists and adapters of other element types.
package com.chad.library.adapter.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lays out rows as one header row, the data rows, one footer row and then a load-more row; the
 * load-more row appears only when a load-more listener is set, loading is enabled and the data
 * list is not empty. Header and footer views are stacked inside a single vertical LinearLayout row
 * each. When the empty view is set and used and the list is empty, it is the only row. Binding the
 * load-more row while it is idle marks it loading and posts onLoadMoreRequested to the main
 * looper. loadMoreComplete, loadMoreEnd and loadMoreFail then set its state and refresh it. On a
 * grid, every row except data rows spans the full width.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    static final int HEADER_VIEW = 0x111, LOADING_VIEW = 0x222, FOOTER_VIEW = 0x333, EMPTY_VIEW = 0x555;
    private static final int LOAD_DEFAULT = 1, LOAD_LOADING = 2, LOAD_FAIL = 3, LOAD_END = 4;

    protected Context mContext;
    private final int layoutResId;
    private List<T> data;
    private LinearLayout headerLayout, footerLayout;
    private FrameLayout emptyLayout;
    private View emptyView;
    private boolean useEmpty = true;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable, nextLoadEnable, loading;
    private int loadMoreStatus = LOAD_DEFAULT;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
        this.data = new ArrayList<>();
    }

    BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    @SuppressWarnings("unchecked")
    public void setNewData(List data) {
        this.data = data == null ? new ArrayList<T>() : data;
        if (loadMoreListener != null) {
            openLoadMore();
            loadMoreStatus = LOAD_DEFAULT;
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void addData(Collection newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    // ---- click listeners

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public final OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    // ---- header, footer, empty view

    public int addHeaderView(View header) {
        if (headerLayout == null) headerLayout = wrapper(header.getContext());
        headerLayout.addView(header);
        notifyDataSetChanged();
        return headerLayout.getChildCount() - 1;
    }

    public int addFooterView(View footer) {
        if (footerLayout == null) footerLayout = wrapper(footer.getContext());
        footerLayout.addView(footer);
        notifyDataSetChanged();
        return footerLayout.getChildCount() - 1;
    }

    private static LinearLayout wrapper(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public void setEmptyView(View view) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(view.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(view);
        emptyView = view;
        useEmpty = true;
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    /** Whether the empty view stands in for an empty list. */
    public void isUseEmpty(boolean useEmpty) {
        this.useEmpty = useEmpty;
    }

    // ---- load more

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        openLoadMore();
    }

    private void openLoadMore() {
        nextLoadEnable = true;
        loadMoreEnable = true;
        loading = false;
    }

    public void setEnableLoadMore(boolean enable) {
        int before = loadMoreCount();
        loadMoreEnable = enable;
        int after = loadMoreCount();
        if (before == 1 && after == 0) {
            notifyItemRemoved(loadMorePosition());
        } else if (before == 0 && after == 1) {
            loadMoreStatus = LOAD_DEFAULT;
            notifyItemInserted(loadMorePosition());
        }
    }

    public boolean isEnableLoadMore() {
        return loadMoreEnable;
    }

    /** True while a page asked for by the load-more row has not yet been answered. */
    public boolean isLoading() {
        return loading;
    }

    public void loadMoreComplete() {
        setLoadMoreStatus(LOAD_DEFAULT, true);
    }

    public void loadMoreEnd() {
        setLoadMoreStatus(LOAD_END, false);
    }

    public void loadMoreFail() {
        setLoadMoreStatus(LOAD_FAIL, nextLoadEnable);
    }

    private void setLoadMoreStatus(int status, boolean next) {
        if (loadMoreCount() == 0) return;
        loading = false;
        nextLoadEnable = next;
        loadMoreStatus = status;
        notifyItemChanged(loadMorePosition());
    }

    private int loadMoreCount() {
        return loadMoreListener == null || !loadMoreEnable || data.isEmpty() ? 0 : 1;
    }

    private int loadMorePosition() {
        return getHeaderCount() + data.size() + footerCount();
    }

    private void bindLoadMore(TextView view) {
        if (loadMoreStatus == LOAD_DEFAULT && nextLoadEnable && !loading) {
            loadMoreStatus = LOAD_LOADING;
            loading = true;
            handler.post(() -> loadMoreListener.onLoadMoreRequested());
        }
        view.setText(loadMoreStatus == LOAD_LOADING ? "正在加载中..." : loadMoreStatus == LOAD_FAIL ? "加载失败，请点我重试"
                : loadMoreStatus == LOAD_END ? "没有更多数据" : "");
    }

    // ---- RecyclerView.Adapter

    int getHeaderCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int footerCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    private boolean showsEmpty() {
        return emptyLayout != null && useEmpty && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (showsEmpty()) return 1;
        return getHeaderCount() + data.size() + footerCount() + loadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) return EMPTY_VIEW;
        if (position < getHeaderCount()) return HEADER_VIEW;
        int p = position - getHeaderCount();
        if (p < data.size()) return getDefItemViewType(p);
        return p - data.size() < footerCount() ? FOOTER_VIEW : LOADING_VIEW;
    }

    int getDefItemViewType(int position) {
        return 0;
    }

    int getLayoutId(int viewType) {
        return layoutResId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        switch (viewType) {
            case HEADER_VIEW: view = detached(headerLayout); break;
            case FOOTER_VIEW: view = detached(footerLayout); break;
            case EMPTY_VIEW: view = detached(emptyLayout); break;
            case LOADING_VIEW: {
                // The load-more row here is a plain grey TextView 40 dp tall that shows only its
                // status text. The library instead inflates a load-more layout with a progress
                // bar.
                TextView tv = new TextView(mContext);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.GRAY);
                tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (40 * mContext.getResources().getDisplayMetrics().density)));
                view = tv;
                break;
            }
            default: view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        }
        K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType == LOADING_VIEW) {
            view.setOnClickListener(v -> {
                if (loadMoreStatus == LOAD_FAIL) loadMoreComplete(); // retry: the row asks for the next page again
            });
        } else if (viewType != HEADER_VIEW && viewType != FOOTER_VIEW && viewType != EMPTY_VIEW) {
            view.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION)
                    onItemClickListener.onItemClick(this, v, position - getHeaderCount());
            });
        }
        return holder;
    }

    private static View detached(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW: case FOOTER_VIEW: case EMPTY_VIEW: break;
            case LOADING_VIEW: bindLoadMore((TextView) holder.itemView); break;
            default: convert(holder, data.get(position - getHeaderCount()));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW || type == LOADING_VIEW
                            ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
