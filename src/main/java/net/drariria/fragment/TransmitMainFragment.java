/*
 * Hosts the forward-message screen with two tabs, recent contacts and all contacts, each a child
 * fragment placed in the same container. Each child is created on its first selection and receives
 * the message being forwarded in its arguments. After that it is only hidden or shown, so its list
 * survives tab switches. The recent-contacts tab opens first.
 */
package net.drariria.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.activity.TransmitActivity;

/**
 * 转发消息：最近联系人、全部联系人两个标签
 */
public class TransmitMainFragment extends BaseFragment implements View.OnClickListener {
	public final static String TAG = TransmitMainFragment.class.getSimpleName();
	/**
	 * Tab ids for setTabSelection; any index other than recontacts selects all contacts.
	 */
	private static final int recontacts = 1;
	private static final int allcontacts = 2;

	private TransmitActivity mTransmitActivity;
	private FragmentManager mFragmentManager;
	private TransmitRecContFragment mRecContFragment;
	private TransmitAllContFragment mAllContFragment;

	private RelativeLayout rlreccontacts;
	private RelativeLayout rlallcontacts;
	private TextView tvreccontacts;
	private TextView tvallcontacts;

	/**
	 * Must be called before onActivityCreated, because the first setTabSelection reads the message
	 * from this activity.
	 */
	public void setTransmitActivity(TransmitActivity activity) {
		mTransmitActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_transmitmain, container, false);
		rlreccontacts = (RelativeLayout) view.findViewById(R.id.rlreccontacts);
		rlallcontacts = (RelativeLayout) view.findViewById(R.id.rlallcontacts);
		tvreccontacts = (TextView) view.findViewById(R.id.tvreccontacts);
		tvallcontacts = (TextView) view.findViewById(R.id.tvallcontacts);
		rlreccontacts.setOnClickListener(this);
		rlallcontacts.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses the child fragment manager, so the tabs belong to this fragment's lifecycle.
		mFragmentManager = getChildFragmentManager();
		setTabSelection(recontacts);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlreccontacts:
			setTabSelection(recontacts);
			break;
		case R.id.rlallcontacts:
			setTabSelection(allcontacts);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换标签，两个列表都拿到要转发的消息(messageinfo)
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (mRecContFragment != null) {
			transaction.hide(mRecContFragment);
		}
		if (mAllContFragment != null) {
			transaction.hide(mAllContFragment);
		}
		// Built on every switch but used only when a child is created, so an existing child keeps
		// the message it was first given.
		Bundle bundle = new Bundle();
		bundle.putSerializable("messageinfo", mTransmitActivity.getMessageInfo());
		if (index == recontacts) {
			if (mRecContFragment == null) {
				mRecContFragment = new TransmitRecContFragment();
				mRecContFragment.setArguments(bundle);
				transaction.add(R.id.ll_content, mRecContFragment);
			} else {
				transaction.show(mRecContFragment);
			}
		} else {
			if (mAllContFragment == null) {
				mAllContFragment = new TransmitAllContFragment();
				mAllContFragment.setArguments(bundle);
				transaction.add(R.id.ll_content, mAllContFragment);
			} else {
				transaction.show(mAllContFragment);
			}
		}
		// Allows the commit after state has been saved without throwing, but this change is lost
		// if the activity is recreated.
		transaction.commitAllowingStateLoss();
		int selected = getResources().getColor(R.color.home_tab_text_selected_color);
		int normal = getResources().getColor(R.color.home_tab_text_color);
		// The chosen tab's label takes the selected colour and the other label the normal one.
		tvreccontacts.setTextColor(index == recontacts ? selected : normal);
		tvallcontacts.setTextColor(index == allcontacts ? selected : normal);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
