/*
 * A BaseActivity screen showing activity_about: clicking ll_back finishes it and clicking
 * rl_contact opens ContactActivity.
 */
package com.tw.renlano.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.tw.belrovio.base.BaseActivity;
import com.tw.renlano.R;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.ll_back)
    public LinearLayout llBack;

    /**
     * Launches the screen from the given activity with an explicit intent carrying no extras.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        // rl_contact is looked up directly rather than bound; initListeners runs after
        // setContentView, so the view is already in the hierarchy.
        findViewById(R.id.rl_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this, ContactActivity.class));
            }
        });
    }


    /**
     * Wired to ll_back by the generated AboutActivity_ViewBinding.
     */
    @OnClick(R.id.ll_back)
    public void onViewClicked() {
        finish();
    }
}
