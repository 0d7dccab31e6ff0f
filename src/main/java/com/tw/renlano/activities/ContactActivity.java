/*
 * A BaseActivity screen showing activity_contact whose only behavior is finishing when ll_back is
 * clicked, a click wired by ContactActivity_ViewBinding; the other hooks are empty.
 */
package com.tw.renlano.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.tw.belrovio.base.BaseActivity;
import com.tw.renlano.R;

public class ContactActivity extends BaseActivity {

    @BindView(R.id.ll_back)
    public LinearLayout llBack;

    /**
     * A nonzero id, so BaseActivity sets this layout before binding.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }


    @OnClick(R.id.ll_back)
    public void onViewClicked() {
        finish();
    }
}
