/*
 * Reuses the GameFragment list of sponsored apps, selecting app type 1 with its own name tag.
 */
package net.drariria.fragment;

/**
 * 赞助应用：社交类（GameFragment 的列表，应用类型 1）
 */
public class SocialFragment extends GameFragment {
	private static final String TAG = SocialFragment.class.getSimpleName();

	@Override
	protected int appType() {
		return 1;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
