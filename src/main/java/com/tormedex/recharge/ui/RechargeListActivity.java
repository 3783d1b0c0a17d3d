/*
 * Shows a fixed list of amounts from a string-array resource and starts a recharge through the SDK
 * when a row is tapped. The click handler passes the row index to recharge, which builds request
 * parameters from that amount and the caller's "sourceWhere" extra. It shows a progress dialog
 * while the request runs. If the SDK reply carries a "url", control moves to the phone-bill
 * payment screen. Otherwise the result code is mapped onto the static OnRechargeListener, which
 * callers set before opening this screen.
 */
package com.tormedex.recharge.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dzpay.bean.MsgResult;
import com.dzpay.recharge.api.UtilRecharge;
import com.dzpay.recharge.bean.RechargeAction;
import com.dzpay.recharge.bean.RechargeMsgResult;
import com.tormedex.AbsSkinActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.fragment.OnRechargeListener;
import com.tormedex.pay.ui.AkpayUtilCommon;
import com.tormedex.pay.ui.RechargeRDOActivity;
import com.tormedex.recharge.RechargeObserver;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.PayInitHelper;

import java.util.HashMap;

/**
 * 充值金额列表：选一项向充值 SDK 发起充值（下单后转话费充值），结果交给 listener
 */
public class RechargeListActivity extends AbsSkinActivity {

    /**
     * Static, so it is shared by every instance of this screen and outlives them; it is read only
     * when a result arrives, and a null value silently drops the outcome.
     */
    public static OnRechargeListener listener;

    private ListView listview_recharge;
    private String[] moneys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recharge_list);
    }

    @Override
    protected void initView() {
        AkpayUtilCommon.setTitleLayout(this, getString(R.string.recharge_title), null);
        listview_recharge = (ListView) findViewById(R.id.listview_recharge);
    }

    @Override
    protected void initData() {
        // Depends on initView having already bound listview_recharge; the row position later
        // indexes this same array, so the adapter and the array must stay in step.
        moneys = getResources().getStringArray(R.array.recharge_moneys);
        listview_recharge.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, moneys));
    }

    @Override
    protected void setListener() {
        listview_recharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                recharge(position);
            }
        });
    }

    final void recharge(int position) {
        // The selected amount string is passed through unchanged; the params map is also reused
        // below when the SDK returns an order url.
        final HashMap params = PerpareDataService.buildRechargeParams(this, getIntent().getStringExtra("sourceWhere"),
                moneys[position], null);
        showDialog();
        PayInitHelper.init(this);
        // PayInitHelper.init runs before execute so the SDK is set up before the request; the
        // observer gets a null listener because results are routed by hand in handleMsg.
        UtilRecharge.getDefault().execute(this, params, RechargeAction.RECHARGE.ordinal(),
                new RechargeObserver(this, null, RechargeAction.RECHARGE) {
                    @Override
                    public void handleMsg(MsgResult result) {
                        // The dialog is dismissed first on every path, including the url hand-off.
                        dissMissDialog();
                        // 下单后 SDK 给出订购地址：由话费充值界面（手机号、验证码）支付
                        if (result.map.get("url") != null) {
                            params.put("url", result.map.get("url"));
                            // The url is added to the same params map, so the phone-bill screen
                            // receives the amount and source along with the order address.
                            RechargeRDOActivity.toRecharge(RechargeListActivity.this, params);
                            return;
                        }
                        // The base handling runs only on the non-url path; the cast below assumes
                        // the SDK delivers a RechargeMsgResult for RECHARGE requests.
                        super.handleMsg(result);
                        RechargeMsgResult recharge = (RechargeMsgResult) result;
                        // Read at callback time rather than at click time, so the listener current
                        // when the reply arrives gets the result.
                        OnRechargeListener listener = RechargeListActivity.listener;
                        if (listener == null) {
                            return;
                        }
                        if (RechargeMsgResult.RECHARGE_RETURN_SUCCESS.equals(recharge.getResultCode())) {
                            listener.rechargeSuccess(recharge);
                        } else if (RechargeMsgResult.RECHARGE_RETURN_CANCEL.equals(recharge.getResultCode())) {
                            listener.rechargePayCancel();
                        } else {
                            listener.rechargePayfail();
                        }
                    }
                });
    }
}
