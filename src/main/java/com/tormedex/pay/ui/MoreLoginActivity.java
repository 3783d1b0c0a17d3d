/*
 * Runs the "more login" screen for one of two modes picked by the intent's login_type:
 * account-and-password login (1) or phone-number login (anything else). In account mode the user
 * can log in, open registration, or open LoginActivity; a successful registration comes back
 * through onActivityResult and triggers an automatic login. In phone mode the screen requests an
 * SMS code and hands the shared params map on to DirectPhonePayActivity. Both paths route results
 * through an Observer; a lock error code ("86") starts a background unlock request that ends by
 * finishing the screen.
 */
package com.tormedex.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.iss.view.common.ToastUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MoreLoginActivity extends AbsSkinActivity {
	
	private String TAG = "MoreLoginActivity";
	
	private String pageContent;
	
	private String url;
	
	UtilDzpay dzManager;
	
	private int loginType;
	
	/**
	 * Static so callers can set it before starting the activity; it is passed to every Observer
	 * created here and logged in onCreate when not null.
	 */
	public static Listener listener;
	
	Action action;
	/**
	 * Request map from the intent, shared by all calls: login() and the phone flow add their own
	 * keys to it before each executeByCode call, and the phone flow forwards it to the next
	 * screen.
	 */
	HashMap params;
	EditText input_name;
	EditText input_pwd;
	
	/**
	 * Loading dialog shown by login(); kept in a field so LoginObserver.handleMsg can dismiss it
	 * when the result arrives.
	 */
	CustomDialog mCustomDialog;
	View btn_right;
	View btn_login;
	View btn_register;
	
	/**
	 * Builds the phone-field hint from the carrier type of each SIM in dual-SIM mode; single-SIM
	 * devices keep the generic prompt.
	 */
	private String getPhoneNumTips() {
		String tips = "请输入手机号码";
		UtilDzpay util = UtilDzpay.getDefault(this);
		if (util.isDualMode()) {
			// Trace: types 0 and 2 differ and one is 2, so the hint asks for the carrier number; 0
			// and 3 asks for card 2; 0 and 0 keeps the default; 2 and 2 or 1 and 0 fall to the
			// last branch and ask for card 1.
			int type1 = util.getProvidersName(util.getImsiDual(MoreLoginActivity.this, 0));
			int type2 = util.getProvidersName(util.getImsiDual(MoreLoginActivity.this, 1));
			// 双卡，并且不是同一类型的运营商，且任一个为移动，提示移动手机号
			if (type1 != type2 && (2 == type1 || 2 == type2)) {
				tips = "请输入您的移动号码";
			} else if (type1 * type2 == 0 && type1 == 0) {
				if (type2 != 0) {
					tips = "请输入卡2手机号码";
				}
			} else {
				tips = "请输入卡1手机号码";
			}
		}
		return tips;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The intent must carry a "params" map; the next two lines read from it without a null
		// check.
		params = (HashMap) intent.getSerializableExtra("params");
		pageContent = (String) params.get("page_content");
		url = (String) params.get("url");
		// With no "action" extra, ordinal 0 is used.
		action = Action.getByOrdinal(intent.getIntExtra("action", 0));
		loginType = intent.getIntExtra("login_type", 0);
		
		if (listener != null) {
			UtilDzpay.getDefault(this).errorLogAdd(listener.toString(), "MoreLoginActivity>", pageContent, url);
		}
		
		// Only login_type 1 gets the account layout; every other value, including the
		// missing-extra default 0, gets the phone layout.
		if (1 == loginType) {
			setContentView(R.layout.akpay_login_more_user);
		} else {
			setContentView(R.layout.akpay_login_more_phone_num);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reports a cancelled result (what 400, error 2 for OSLOGIN) through a fresh
			// LoginObserver before closing, so the caller's listener hears about the cancel
			// instead of getting no answer.
			Observer observer = new LoginObserver(this, listener, action);
			MsgResult msg = new MsgResult();
			msg.what = 400;
			msg.errType.setErrCode(Action.OSLOGIN.actionCode(), 2);
			msg.map.put("errdes", "未完成支付，订单已取消");
			observer.update(msg);
			finish();
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}
	
	public class LoginObserver extends Observer {
		
		public LoginObserver(Context context, Listener listener, Action actionType) {
			super(context, listener, actionType);
		}
		
		@Override
		public void handleMsg(MsgResult result) {
			if (null != mCustomDialog && mCustomDialog.isShowing()) {	// 防止崩溃
				mCustomDialog.dismiss();
			}
			// A 401 result is either a lock or a plain failure; plain failures are rewritten to
			// 400 before the base handler sees them.
			if (result.what == 401) {
				String errCode = result.errType.getErrCode();
				// This is a substring test, so "86" or any longer code containing it counts as
				// locked; a null code counts as not locked.
				if (errCode == null || errCode.indexOf("86") == -1) {
					// 非锁定，错误
					result.what = 400;
					super.handleMsg(result);
					finish();
				} else {
					// 账号被锁
					String userAcc = (String) result.map.get("phone_num");
					String pageContent = (String) result.map.get("page_content");
					lockAccount(userAcc, pageContent);
					// 开始自动解锁
				}
			} else {
				super.handleMsg(result);
				finish();
			}
		}
	}
	
	@Override
	protected void setListener() {
		if (1 == loginType) {
			View.OnClickListener onClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 快速连续点击过滤，两次点击间隔需超过1秒
					currentTime = System.currentTimeMillis();
					// Example: a second click 800 ms after the first is dropped; one 1200 ms later
					// goes through and becomes the new reference time.
					if (currentTime - lastClickTime <= 1000) {
						return;
					}
					lastClickTime = currentTime;
					
					// This listener is shared by the register button and the right title button;
					// only the register button is told apart by id.
					if (v.getId() == R.id.btn_register) {
						//注册
						startActivityForResult(new Intent(MoreLoginActivity.this, RegisterActivity.class), RegisterActivity.REQ_CODE);
					} else {
						//已有帐号
						startActivity(new Intent(MoreLoginActivity.this, LoginActivity.class));
					}
				}
			};
			if (btn_right != null) {
				btn_right.setOnClickListener(onClickListener);
			}
			if (btn_register != null) {
				btn_register.setOnClickListener(onClickListener);
			}
			// Account mode: both fields must be non-empty before login() runs; the checks return
			// early with a toast.
			btn_login.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String username = input_name.getText().toString();
					String pwd = input_pwd.getText().toString();
					
					if (TextUtils.isEmpty(username)) {
						ToastUtil.show(MoreLoginActivity.this, "请输入登陆帐号", Toast.LENGTH_LONG);
						return;
					}
					
					if (TextUtils.isEmpty(pwd)) {
						ToastUtil.show(MoreLoginActivity.this, "请输入密码", Toast.LENGTH_LONG);
						return;
					}
					login(username, pwd);
				}
			});
		} else {
			btn_login.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String userPhone = input_name.getText().toString();
					
					if (TextUtils.isEmpty(userPhone)) {
						ToastUtil.show(MoreLoginActivity.this, "请输入手机号码", Toast.LENGTH_LONG);
						return;
					}
					
					// isMobileNO returning 0 means the number is accepted; any other value rejects
					// it.
					if (UtilSecurity.isMobileNO(userPhone) != 0) {
						ToastUtil.show(MoreLoginActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG);
						return;
					}
					
					//点击的时候显示正在获取验证码
					showDialog("正在获取验证码");
					
					params.put("user_phone", userPhone);
					UtilDzpay.getDefault(MoreLoginActivity.this).executeByCode(MoreLoginActivity.this, params,
							Action.ONEKEY_SEND_VERIFY.actionCode(),
							new Observer(MoreLoginActivity.this, listener, Action.ONEKEY_SEND_VERIFY) {
								
								@Override
								public void handleMsg(MsgResult result) {
									dissMissDialog();
									String errCode = result.errType.getErrCode();
									
									// On success the SMS receiver is registered before moving on,
									// so the verification text can be caught while the next screen
									// is open.
									if (result.what == MsgResult.SUCCESS) {
										//监听短信
										UtilPay.getInstance(MoreLoginActivity.this).regisKwVerifyMsgReceiver();
										
										//已发送
										String payMsg = (String) result.map.get("pay_message");
										if (TextUtils.isEmpty(payMsg)) {
											payMsg = "验证码已发送,短信可能会有延迟，请稍候";
										}
										ToastUtil.show(MoreLoginActivity.this, payMsg, Toast.LENGTH_LONG);
										
										Intent intent = new Intent(MoreLoginActivity.this, DirectPhonePayActivity.class);
										// Only error code "10400" is passed on, to tell the next
										// screen which mode to show.
										if ("10400".equals(errCode)) {
											//快速支付界面
											intent.putExtra("errCode", errCode);
										}
										
										intent.putExtra("params", params);
										startActivity(intent);
										finish();
									} else {//发送验证码失败
										// Unlike LoginObserver, this path treats only an exact
										// "86" as a lock.
										if ("86".equals(errCode)) {
											String userAcc = (String) result.map.get("phone_num");
											String pageContent = (String) result.map.get("page_content");
											lockAccount(userAcc, pageContent);
											//开始自动解锁
										} else {
											super.handleMsg(result);
										}
									}
								}
							});
				}
			});
		}
	}
	
	/**
	 * Shows a toast, then runs the unlock request off the UI thread on a one-shot single-thread
	 * executor.
	 */
	private void lockAccount(final String accNum, final String pageContent) {
		ToastUtil.show(MoreLoginActivity.this, "您的账号已被锁定,正在给您自动解锁请稍后再试", Toast.LENGTH_LONG);
		
		//自动解锁
		ExecutorService excutor = Executors.newSingleThreadExecutor();
		excutor.execute(new Runnable() {
			
			@Override
			public void run() {
				HashMap cmMap = new HashMap();
				cmMap.put("cm.user.name", accNum);
				cmMap.put("page_content", pageContent);
				
				try {
					// executeByCode is called here with a receiver and its result map is used
					// directly, so this call returns the status synchronously on the worker
					// thread.
					HashMap result = UtilDzpay.getDefault(MoreLoginActivity.this).executeByCode(MoreLoginActivity.this,
							cmMap, Action.USER_NAME_IMMEDIATELY_UNLOCK.actionCode(), LoginActivity.initKeyReceiver);
					int statusCode = (Integer) result.get(KeyReceiver.KEY_STATUSCODE);
					if (statusCode == TimeReceiver.STATUSCODE_SUCCESS) {
						//解锁成功重新登陆
						ToastUtil.show(MoreLoginActivity.this, "自动解锁成功，请您重新登录", Toast.LENGTH_LONG);
					} else {
						ToastUtil.show(MoreLoginActivity.this, "请第二天再进行登陆", Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					// 解锁失败时直接结束页面
				} finally {
					// The screen is finished whether the unlock succeeded, failed, or threw.
					finish();
				}
			}
		});
		// shutdown() still lets the already-queued unlock task run; it only stops new tasks and
		// lets the thread end afterward.
		excutor.shutdown();
	}
	
	/**
	 * Stores the credentials in the shared params and sends an ONEKEY request; LoginObserver later
	 * dismisses the dialog and finishes the screen.
	 */
	final void login(String account, String pwd) {
		mCustomDialog = CustomDialog.createLoadingDialog(MoreLoginActivity.this, null, false);
		mCustomDialog.show();
		
		params.put("cm.user.name", account);
		params.put("cm.user.password", pwd);
		UtilDzpay.getDefault(MoreLoginActivity.this).executeByCode(MoreLoginActivity.this, params,
				Action.ONEKEY.actionCode(), new LoginObserver(MoreLoginActivity.this, listener, action));
	}
	
	/**
	 * Click throttle state for the account-mode listener; currentTime is overwritten on every
	 * click.
	 */
	public long lastClickTime = 0;
	public long currentTime;
	
	@Override
	public void initView() {
		input_name = (EditText) findViewById(R.id.input_name);
		btn_login = findViewById(R.id.btn_login);
		btn_right = findViewById(R.id.btn_right);
		// input_pwd and btn_register are only looked up in account mode, so they stay null in
		// phone mode.
		if (1 == loginType) {
			AkpayUtilCommon.setTitleLayout(this, getResources().getString(R.string.akpay_go_login_user), null);
			
			input_pwd = (EditText) findViewById(R.id.input_pwd);
			
			btn_register = findViewById(R.id.btn_register);
			btn_right.setVisibility(View.VISIBLE);
		} else {
			AkpayUtilCommon.setTitleLayout(this, getResources().getString(R.string.akpay_go_login_phone), null);
			input_name.setHint(getPhoneNumTips());
			btn_right.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK from RegisterActivity with both "uname" and "pwd" non-empty leads to
		// filling the fields and logging in.
		if (Activity.RESULT_OK == resultCode) {
			Bundle extras = data != null ? data.getExtras() : null;
			switch (requestCode) {
				case RegisterActivity.REQ_CODE: {
					if (extras != null) {
						String username = extras.getString("uname");
						String userpass = extras.getString("pwd");
						
						if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpass)) {
							setUserAcc(username, userpass);
							//自动登陆
							login(username, userpass);
						}
					}
				}
				break;
				
				default:
					break;
			}
		}
	}
	
	/**
	 * Uses input_pwd, which is only bound in account mode; this is reached only after
	 * RegisterActivity returns, and that screen is launched only from account mode.
	 */
	private void setUserAcc(String username, String userpass) {
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpass)) {
			// 注册成功自动填写用户名密码
			input_name.setText(username);
			input_pwd.setText(userpass);
		}
	}
	
	/**
	 * initData ：初始化数据 <br/>
	 */
	@Override
	public void initData() {
		setSwipeBackEnable(false);
	}
}
