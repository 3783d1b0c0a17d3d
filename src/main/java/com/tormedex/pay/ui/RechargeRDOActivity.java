/*
 * Drives an RDO recharge: the user enters a phone number, asks for an SMS code, then confirms
 * payment with that code. Both steps add keys to the same params map and send it through
 * UtilDzpay.executeByCode, with listeners that re-enable the buttons on failure. A 15-second
 * countdown on the code button limits how often codes are requested. Static result fields, set by
 * setPayResult, decide what broadcast is sent when the user backs out. toRecharge starts a direct
 * RDO request without opening the screen.
 */
package com.tormedex.pay.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormedex.AbsTransparencyLoadActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.util.HashMap;

/**
 * RDO 支付
 */
public class RechargeRDOActivity extends AbsTransparencyLoadActivity {
	/**
	 * Last pay result, held statically; -1 means none, so backing out reports a cancel (type 2)
	 * instead.
	 */
	static int resultErrorType = -1;
	static String resultErrorDesc = null;
	
	private HashMap params;
	EditText edittext_phonenum;
	EditText edittext_identy;
	private Button button_identy;
	
	Button button_ensurePay;
	
	/**
	 * Static hook checked after a successful commit; while it is null, this screen shows its own
	 * success toast.
	 */
	public static Observer observer;
	
	Context context;
	
	@Override
	public void onBackPressed() {
		// Back first closes a visible loading dialog only. Otherwise it broadcasts the stored
		// result and resets it to -1, so a later back does not repeat it.
		if (dialogLoading.isShowing()) {
			dissMissDialog();
		} else {
			if (resultErrorType >= 0) {
				AkpayConstants.rdoSendBroadcast(this, resultErrorType, resultErrorDesc);
				
				setPayResult(-1, null);
			} else {
				AkpayConstants.rdoSendBroadcast(this, 2, null);
			}
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getApplicationContext();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			params = (HashMap) bundle.getSerializable("params");
		}
		
		setContentView(R.layout.akpay_recharge_rdo);
	}
	
	@Override
	protected void setListener() {
		button_identy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pullSmsVerify();
			}
		});
		
		button_ensurePay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toCommit();
			}
		});
	}
	
	CountDownTimer timer = null;
	
	/**
	 * Cancels any running countdown, then either re-enables the button (under one second, e.g. 0
	 * from a failed request) or disables it and counts down. Example: 15000 labels it "(15)" and
	 * re-enables it in onFinish.
	 */
	private void disableSmsVerifyButton(final TextView button, long time) {
		if (timer != null) {
			timer.cancel();
		}
		if (time < 1000) {
			button.setEnabled(true);
			button.setText(R.string.recharge_get_verification_code);
		} else {
			button.setEnabled(false);
			button.setText(getString(R.string.recharge_get_verification_code) + "(" + time / 1000 + ")");
			
			// Ticks every 1000 ms; the label only changes while more than one whole second
			// remains, and onFinish restores the plain text.
			timer = new CountDownTimer(time, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					long time = millisUntilFinished / 1000;
					if (time > 1) {
						button.setEnabled(false);
						button.setText(getString(R.string.recharge_get_verification_code) + "(" + time + ")");
					}
				}
				
				@Override
				public void onFinish() {
					button.setEnabled(true);
					button.setText(R.string.recharge_get_verification_code);
				}
			};
			timer.start();
		}
	}
	
	@Override
	protected void initData() {
		setSwipeBackEnable(false);
		// Uses the device's phone number when the field is empty, and requests a code at once if
		// any number is known.
		String phoneNo = edittext_phonenum.getText().toString();
		if (TextUtils.isEmpty(phoneNo)) {
			phoneNo = UtilDzpay.getDefault(context).getPhoneNum(context);
			if (!TextUtils.isEmpty(phoneNo)) {
				edittext_phonenum.setText(phoneNo);
			}
		}
		if (!TextUtils.isEmpty(phoneNo)) {
			pullSmsVerify();
		}
	}
	
	/**
	 * Needs a phone number. The pay button stays disabled until the listener answers, so a commit
	 * cannot race the code request.
	 */
	final void pullSmsVerify() {
		String phoneNo = edittext_phonenum.getText().toString();
		
		if (TextUtils.isEmpty(phoneNo)) {
			ToastUtil.show(context, "请输入手机号码", 1);
			return;
		}
		
		button_ensurePay.setEnabled(false);//禁用
		disableSmsVerifyButton(button_identy, 15000);
		
		edittext_identy.setText("");
		params.put("phone_num", phoneNo);
		// Any old code is removed so this request carries only the phone number.
		params.remove("rdo_sms_code");
		UtilDzpay.getDefault(context).executeByCode(context, params, Action.RECHARGE_RDO_GET_SMSVERIFI.actionCode(),
				new Observer(context, new Listener() {
					@Override
					public void execute(MsgResult obj) {
						button_ensurePay.setEnabled(true);//启用
						
						// what 1 is success, and the server message is shown if present; any other
						// result lifts the countdown so the user can retry at once.
						if (1 == obj.what) {
							if (!TextUtils.isEmpty((String) obj.map.get("pay_message"))) {
								ToastUtil.show(context, (String) obj.map.get("pay_message"), 1);
							}
						} else {
							disableSmsVerifyButton(button_identy, 0);
						}
					}
					
					@Override
					public void writeErrLog() {
						disableSmsVerifyButton(button_identy, 0);
					}
				}, Action.RECHARGE_RDO_GET_SMSVERIFI));
	}
	
	/**
	 * Both fields must be non-empty. The loading dialog stays up after success; only failure
	 * dismisses it and re-enables the button.
	 */
	final void toCommit() {
		String phoneNo = edittext_phonenum.getText().toString();
		if (TextUtils.isEmpty(phoneNo)) {
			ToastUtil.show(context, "请输入手机号码", 1);
			return;
		}
		String identyCode = edittext_identy.getText().toString();
		if (TextUtils.isEmpty(identyCode)) {
			ToastUtil.show(context, "请输短信验证码", 1);
			return;
		}
		
		showDialog("正在充值，请稍后");
		button_ensurePay.setEnabled(false);
		
		params.put("rdo_sms_code", identyCode);
		params.put("phone_num", phoneNo);
		// Folder under external storage that the payment call is given for saving pictures.
		params.put("rdo_pic_save_address",
				Environment.getExternalStorageDirectory() + File.separator + ".ishugui/");
		UtilDzpay.getDefault(context).executeByCode(context, params, Action.RECHARGE_RDO_ENSURE_COMMIT.actionCode(),
				new Observer(context, new Listener() {
					@Override
					public void execute(MsgResult obj) {
						// On success the dialog and the disabled button are left as they are.
						if (obj.what == MsgResult.SUCCESS) {
							if (observer == null) {
								ToastUtil.show(context, "RDO支付成功，充值结果将在1-5分钟内返回", 1);
							}
						} else {
							dissMissDialog();
							button_ensurePay.setEnabled(true);
						}
					}
					
					@Override
					public void writeErrLog() {
						dissMissDialog();
						button_ensurePay.setEnabled(true);
					}
				}, Action.RECHARGE_RDO_ENSURE_COMMIT));
	}
	
	@Override
	protected void initView() {
		AkpayUtilCommon.setTitleLayout(this, "RDO充值", new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		edittext_phonenum = (EditText) findViewById(R.id.edittext_phonenum);
		edittext_identy = (EditText) findViewById(R.id.edittext_identy);
		button_identy = (Button) findViewById(R.id.button_identy);
		button_ensurePay = (Button) findViewById(R.id.button_ensurePay);
	}
	
	/**
	 * Returns false for null input, or for a missing "url" after broadcasting error 13. Otherwise
	 * it returns true once the request is dispatched, before any result arrives.
	 */
	public static boolean toRecharge(Context context, HashMap params) {
		if (context == null || params == null) {
			return false;
		}
		String p_mobile = (String) params.get("url");
		if (TextUtils.isEmpty(p_mobile)) {
			AkpayConstants.rdoSendBroadcast(context, 13, "缺少订购地址");
			return false;
		}
		
		params.put("rdo_pic_save_address",
				Environment.getExternalStorageDirectory() + File.separator + ".ishugui/");
		UtilDzpay.getDefault(context).executeByCode(context, params, Action.RECHARGE_RDO.actionCode(),
				new Observer(context, new Listener() {
					@Override
					public void execute(MsgResult obj) {
					
					}
					
					@Override
					public void writeErrLog() {
					
					}
				}, Action.RECHARGE_RDO));
		
		// The listener ignores results, so true only means the request was sent.
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no tick touches the button after the screen is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Writes both static result fields read by onBackPressed.
	 */
	static void setPayResult(int resultErrorType, String resultErrorDesc) {
		RechargeRDOActivity.resultErrorType = resultErrorType;
		RechargeRDOActivity.resultErrorDesc = resultErrorDesc;
	}
	
}
