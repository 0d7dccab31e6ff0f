/*
 * Gives every subclass one startup order in onCreate: set the layout when getLayoutId returns
 * nonzero, run initData, bind annotated views with ButterKnife, then call initViews and
 * initListeners; the binding is released in onDestroy.
 */
package com.tw.belrovio.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseActivity extends AppCompatActivity {

    public Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // initData runs before binding, so fields filled by ButterKnife are still null inside it.
        initData(savedInstanceState);
        unbinder = ButterKnife.bind(this);
        initViews();
        initListeners();
    }

    public abstract int getLayoutId();
    public abstract void initData(Bundle savedInstanceState);
    public abstract void initViews();
    public abstract void initListeners();

    @Override
    public void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseCallback();
    }

    // Hook for subclasses, called after onPause.
    public void onPauseCallback() {

    }
}
