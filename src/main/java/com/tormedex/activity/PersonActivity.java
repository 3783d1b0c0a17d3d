/*
 * Hosts the personal-center fragment and forwards some activity results to it.
 */
package com.tormedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tormedex.ak440622831.R;
import com.tormedex.fragment.BookstorePersonalCenterFragment;

/**
 * 个人中心（侧边栏打开）：放书城“我的”那一页；头像对话框经界面发出的请求，结果交给这一页
 */
public class PersonActivity extends FragmentActivity {

    private BookstorePersonalCenterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_person);
        fragment = new BookstorePersonalCenterFragment();
        // replace runs on every creation, so after a recreation the restored fragment is swapped
        // for a fresh instance, which is the one results go to.
        getSupportFragmentManager().beginTransaction().replace(R.id.person_frame, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 160 and 161 are passed on to the fragment; any other result stops
        // after the base handling.
        if (requestCode == 160 || requestCode == 161) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
