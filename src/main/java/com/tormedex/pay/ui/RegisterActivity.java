/*
 * Registers a username account, guarded by an image verification code. initData fetches the first
 * code image into a file and shows it; tapping the image fetches a new one. registerCommit sends
 * the username, password and code in the shared params map. On success it returns "uname" and
 * "pwd" as the activity result, so the launching screen can log in; on failure it loads a fresh
 * code image.
 */
package com.tormedex.pay.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tormedex.AbsSkinActivity;
import com.tormedex.AppContext;
import com.tormedex.ak440622831.R;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class RegisterActivity extends AbsSkinActivity {
	
	/**
	 * Request code callers use with startActivityForResult; MoreLoginActivity matches on it in
	 * onActivityResult.
	 */
	public final static int REQ_CODE = 4145;
	
	public static Listener listener;
	
	/**
	 * Static observer that a successful registration clears.
	 */
	public static Observer requestObserver;
	
	EditText edittext_username;
	EditText edittext_password;
	EditText edittext_verrynum;
	
	ImageView imageview_verry_num;
	
	private Action actionFrom;
	
	HashMap params;
	
	private UtilDzpay dzReadManager;
	
	private Observer observer;
	
	private View btn_onekey_register;
	
	private View btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dzReadManager = UtilDzpay.getDefault(RegisterActivity.this);
		Intent intent = getIntent();
		params = (HashMap) intent.getSerializableExtra("params");
		// Unlike MoreLoginActivity, a missing "params" extra is replaced by an empty map, so later
		// puts always have a target.
		if (params == null) {
			params = new HashMap();
		}
		actionFrom = Action.getByOrdinal(intent.getIntExtra("action", 0));
		
		setContentView(R.layout.akpay_register);
	}
	
	/**
	 * setListener ：设置其他各种点击监听 <br/>
	 */
	@Override
	protected void setListener() {
		btn_onekey_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				registerCommit();
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		imageview_verry_num.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getNewVerifyImg();
			}
		});
	}
	
	/**
	 * initData ：初始化数据 <br/>
	 */
	@Override
	protected void initData() {
		setSwipeBackEnable(false);
		btn_back.setVisibility(View.VISIBLE);
		// The back button is made visible and the first code image is requested as soon as data is
		// initialized.
		getNewVerifyImg();
	}
	
	/**
	 * initView ：初始化组建 <br/>
	 */
	@Override
	protected void initView() {
		AkpayUtilCommon.setTitleLayout(this, "用户注册", null);
		edittext_username = (EditText) findViewById(R.id.edittext_username);
		edittext_password = (EditText) findViewById(R.id.edittext_password);
		edittext_verrynum = (EditText) findViewById(R.id.edittext_verrynum);
		
		imageview_verry_num = (ImageView) findViewById(R.id.imageview_verry_num);
		
		btn_onekey_register = findViewById(R.id.btn_onekey_register);
		
		btn_back = findViewById(R.id.btn_back);
	}
	
	//获取新的校验码
	final void getNewVerifyImg() {
		// The code image is written to this path; refresh reads the same path back once the
		// request succeeds.
		final String filePath = AppContext.getFilePath();
		
		// 数据发送
		params.put("file_path", filePath);
		dzReadManager.executeByCode(RegisterActivity.this, params, Action.USER_NAME_REGIST_GET_VERIFY.actionCode(),
				new Observer(getActivity(), listener, actionFrom) {
					@Override
					public void handleMsg(MsgResult result) {
						super.handleMsg(result);
						//显示
						if (result.what == MsgResult.SUCCESS) {
							// The image is only reloaded on success; on failure the old image
							// stays and the base handler reports the error.
							refresh(filePath, imageview_verry_num);
						}
					}
				});
	}
	
	/**
	 * Decodes the file as RGB_565 with purgeable, input-shareable options, and shows a toast if
	 * the file is missing. Read errors are swallowed, leaving the old image.
	 */
	final void refresh(String path, final ImageView view) {
		File file = new File(path);
		if (file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			try {
				// The stream is closed only after a successful decode; an exception skips the
				// close.
				FileInputStream in = new FileInputStream(file);
				Bitmap bm = BitmapFactory.decodeStream(in, null, options);
				view.setImageBitmap(bm);
				in.close();
			} catch (IOException e) {
			}
		} else {
			ToastUtil.show(this, "确认图片存在？", Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * The dialog is shown before reading the fields; only the result handler dismisses it. The
	 * values are final so the handler can return them.
	 */
	final void registerCommit() {
		showDialog();
		
		final String username = edittext_username.getText().toString();
		final String password = edittext_password.getText().toString();
		final String verifyNum = edittext_verrynum.getText().toString();
		// 数据发送
		params.put("uname", username);
		params.put("passwd", password);
		params.put("verifyNum", verifyNum);
		dzReadManager.executeByCode(RegisterActivity.this, params, Action.USER_NAME_REGIST_COMMIT.actionCode(),
				new Observer(getActivity(), listener, actionFrom) {
					@Override
					public void handleMsg(MsgResult result) {
						dissMissDialog();
						if (result.what == MsgResult.SUCCESS) {
							// The result extras are "uname" and "pwd", the keys MoreLoginActivity
							// reads, even though the request itself used "passwd".
							requestObserver = null;
							// 注册成功，返回用户名密码以便自动登录
							ToastUtil.show(RegisterActivity.this, "注册成功，正在自动登录", Toast.LENGTH_LONG);
							Intent data = new Intent();
							data.putExtra("uname", username);
							data.putExtra("pwd", password);
							setResult(RESULT_OK, data);
							finish();
						} else {
							// A failed attempt fetches a new code image before the error is passed
							// to the base handler.
							getNewVerifyImg();
							observer = null;
							super.handleMsg(result);
						}
					}
				});
	}
}
