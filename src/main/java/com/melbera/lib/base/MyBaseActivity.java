package com.melbera.lib.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Sets the layout in onCreate, after beForSetContentView. initView is left to the subclass to call.
 */
public abstract class MyBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beForSetContentView();
        setContentView(getLayoutResource());
    }

    public abstract int getLayoutResource();

    /**
     * 在setContentView前调用的方法
     */
    public void beForSetContentView() {
    }

    public abstract void initView();
}
