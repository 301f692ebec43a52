/*
 * Collects a withdrawal request (real name, amount, and either a bank name and account or the
 * etAlipayAcount account), checks it in onClick and posts it through
 * BaseActivity.getDataFromServer. loadViewLayout caches the user id and token that both submit
 * methods send with every request. The radio-group listener stores the chosen method in flag, and
 * flag decides which fields are checked and which endpoint is called. A Common response closes the
 * screen, and any other response is shown as a toast.
 */
package net.drariria.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

public class GetCrashApplyActivity extends BaseActivity implements
		GlobalConstant, View.OnClickListener {

	private ImageView back_img;
	private TextView title_tv;
	private EditText etRealName, etMoney, etBankName, etBankAcount,
			etAlipayAcount;
	private RadioGroup rgMethod;
	private RadioButton rbBank, rvAlipay;
	private Button btnSubmit;
	private Engine engine;
	private String userId, token;
	// 提现方式：1 银行，2 支付宝
	private int flag = 0;

	@Override
	protected void loadViewLayout() {

		setContentView(R.layout.activity_get_crash_apply);
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);

	}

	@Override
	protected void findViewById() {

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.apply_get_crash));

		etRealName = (EditText) findViewById(R.id.etRealName);
		etMoney = (EditText) findViewById(R.id.etMoney);
		etBankName = (EditText) findViewById(R.id.etBankName);
		etBankAcount = (EditText) findViewById(R.id.etBankAcount);
		etAlipayAcount = (EditText) findViewById(R.id.etAlipayAcount);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		rgMethod = (RadioGroup) findViewById(R.id.rgMethod);
		rgMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Any checked id other than rbBank counts as method 2, so the group is handled as
				// having exactly two options.
				if (checkedId == R.id.rbBank) {
					flag = 1;
				} else {
					flag = 2;
				}

			}
		});

		btnSubmit.setOnClickListener(this);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btnSubmit:
			// Checks run in order (name, amount parses, amount not zero, amount at least 1, then
			// the method's own fields), and the first failure shows a toast and stops; for example
			// "0.5" parses and is non-zero but fails the below-1 check.
			String realName = etRealName.getText().toString().trim();
			String money = etMoney.getText().toString().trim();
			if (realName.equals("")) {
				CommUtil.showToastMessage(this, "请输入姓名");
			} else if (money.equals("") || !isNumber(money)) {
				CommUtil.showToastMessage(this, "请输入取现金额");
			} else if (Float.parseFloat(money) == 0) {
				CommUtil.showToastMessage(this, "提现金额不能为0元");
			} else if (Float.parseFloat(money) < 1) {
				CommUtil.showToastMessage(this, "提现金额必须大于1元");
			} else {
				if (flag == 1) {
					String bankName = etBankName.getText().toString().trim();
					String bankAcount = etBankAcount.getText().toString().trim();
					if (bankName.equals("")) {
						CommUtil.showToastMessage(this, "请输入开户行名称");
					} else if (bankAcount.equals("")) {
						CommUtil.showToastMessage(this, "请输入银行账号");
					} else {
						applyWithDrawBank(realName, money, bankName, bankAcount);
					}

				} else if (flag == 2) {
					String alipayAcount = etAlipayAcount.getText().toString()
							.trim();
					if (alipayAcount.equals("")) {
						CommUtil.showToastMessage(this, "请输入支付宝账号");
					} else {
						applyWithDrawAlipay(realName, money, alipayAcount);
					}
				} else {
					CommUtil.showToastMessage(this, "请选择银行或者 支付宝");
				}
			}
			break;

		}
	}

	/**
	 * Accepts anything Float.parseFloat accepts, including exponent forms such as "1e3", which is
	 * 1000.
	 */
	private boolean isNumber(String s) {
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// 银行提现申请
	private void applyWithDrawBank(String realName, String money,
			String bankName, String bankAcount) {
		// Both callback methods close this dialog, so it is dismissed on either path.
		showProgressDialog("正在提交....");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "applyWithDrawBank";
		vo.context = GetCrashApplyActivity.this;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("realName", realName);
		// The amount is sent as the trimmed text the user typed, not as a reformatted number.
		vo.requestDataMap.put("money", money.toString());
		vo.requestDataMap.put("bankName", bankName);
		vo.requestDataMap.put("bankAcount", bankAcount);
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// Only a Common result counts as success; any other object's toString is shown,
				// and the screen stays open for a retry.
				if (paramObject instanceof Common) {
					CommUtil.showToastMessage(GetCrashApplyActivity.this, "提交成功");
					finish();

				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}

			}

			@Override
			public void processView() {
				// Closes the dialog on this callback path as well.
				closeProgressDialog();

			}
		});

	}

	// 支付宝提现申请
	private void applyWithDrawAlipay(String realName, String money,
			String alipayAcount) {
		// Same flow as applyWithDrawBank, but it posts to a different endpoint with a single
		// account field instead of bank name and account.
		showProgressDialog("正在提交....");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "applyWithDrawAlipay";
		vo.context = GetCrashApplyActivity.this;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("realName", realName);
		vo.requestDataMap.put("money", money);
		vo.requestDataMap.put("alipayAcount", alipayAcount);
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					CommUtil.showToastMessage(GetCrashApplyActivity.this, "提交成功");
					finish();

				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}

			}

			@Override
			public void processView() {
				closeProgressDialog();

			}
		});

	}

}
