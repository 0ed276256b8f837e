package com.melbera.lib.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getLayoutResource(), then runs beForInitView() and initView() once the view exists.
 */
public abstract class BaseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResource(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        beForInitView();
        initView();
    }

    public abstract int getLayoutResource();

    public abstract void beForInitView();

    public abstract void initView();

    /**
     * Hosts pass the chosen city on; fragments that show city data override it.
     */
    public void initData(String cityId, String cityName) {
    }

    /**
     * The fragment's view, which must already exist.
     */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view yet");
        }
        return view;
    }
}
