// Stand-in for BulletinView (me.bakumon.library, never published; only its generated R.java came with
// the app, and this stand-in does not use it): makes the view of each bulletin item.
package me.bakumon.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public abstract class BulletinAdapter<T> {
    private final Context context;
    private final List<T> data;

    public BulletinAdapter(Context context, List<T> list) {
        this.context = context;
        this.data = list;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public abstract View getView(int position);

    protected View getRootView(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
