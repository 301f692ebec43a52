/*
 * Shows an organisation description from the "companyDes" extra. For user types other than "2" it
 * also shows an edit button that opens EditUnitIntroductionActivity. An edited description
 * returned with result code 100 replaces both the field and the displayed text.
 */
package net.drariria.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.drariria.Engine;
import net.drariria.R;

public class UnitIntroductionActivity extends BaseActivity implements
		View.OnClickListener {

	private Engine engine;

	private String token;

	private String userId;

	private String userType;

	private String companyDes;

	private TextView title_tv;

	private ImageView back_img;

	private ImageView right_img;

	private TextView tvCompanyDes;

	private TextView tvTitleRight;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_unit_introduction);
		// Both extras are read here and then used with equals in findViewById, so the launching
		// intent must supply them.
		companyDes = getIntent().getStringExtra("companyDes");
		userType = getIntent().getStringExtra("userType");
	}

	@Override
	protected void findViewById() {

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tvCompanyDes = (TextView) findViewById(R.id.companyDes);
		title_tv.setText("详情介绍");

		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.btn_edit_drawable);
		right_img.setOnClickListener(this);

		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);

		// An empty description shows a placeholder, while a non-empty one is indented with two
		// spaces.
		if (!companyDes.equals("")) {
			tvCompanyDes.setText("  "+companyDes);
		} else {
			tvCompanyDes.setText("暂无单位介绍...  ");
		}

		// User type "2" hides both the edit image and the right-side text, so such users cannot
		// open the editor.
		if (userType.equals("2")) {
			right_img.setVisibility(View.GONE);
			findViewById(R.id.right_txt).setVisibility(View.GONE);
		} else {
			right_img.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.right_img:
			Intent intentEditUnit = new Intent(this,
					EditUnitIntroductionActivity.class);
			intentEditUnit.putExtra("companyDes", companyDes);
			// Request code 10 is what onActivityResult matches to recognise the edit screen's
			// reply.
			startActivityForResult(intentEditUnit, 10);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10 && resultCode == 100) {
			String des = data.getStringExtra("des");
			// Updating companyDes seeds the next edit with the latest text; the returned text is
			// shown without the two-space indent.
			companyDes = des;
			tvCompanyDes.setText(des);
		}

	}

}
