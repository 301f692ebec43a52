/*
 * Drives a running MainActivity to the repost dialog of the HomeTabFourFragment feed and exercises
 * its expression pages. The test opens the dialog on an original post and shows the expression
 * pager. On page 0 it checks the first face against ExpressionParser.faceMap and checks that the
 * last cell is a delete key. It then checks that a face click writes its code into the comment and
 * that the delete key removes it. Reopening the dialog from the same row checks that the new
 * dialog's page dots match the page count.
 */
package net.drariria.adapter;

import static net.drariria.TestServer.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import net.drariria.R;
import net.drariria.TestServer;
import net.drariria.activity.MainActivity;
import net.drariria.fragment.HomeFragment;
import net.drariria.fragment.HomeTabFourFragment;
import net.drariria.model.Expression;
import net.drariria.parser.ExpressionParser;
import net.drariria.vo.CircleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The repost dialog's expression pages (one ExpressionImageAdapter per page): a face goes into the comment, the last key deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ExpressionImageAdapterTest {

	@Test
	public void repostFacesInsertAndBackspaceDeletes() {
		TestServer.login(RuntimeEnvironment.getApplication(), TestServer.newUser("曹雪"));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper runs queued work so HomeFragment's child pages are attached
		// before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.center_layout);
		HomeTabFourFragment four = null;
		for (Fragment f : home.getChildFragmentManager().getFragments())
			if (f instanceof HomeTabFourFragment)
				four = (HomeTabFourFragment) f;
		final ListView list = (ListView) four.getView().findViewById(R.id.lv_dynamic);
		// Header and footer views are subtracted so the condition holds only once at least one
		// real post is listed.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0);

		// The scan starts after the header views, since adapter positions count the headers first.
		int pos = list.getHeaderViewsCount();
		while (((CircleItem) list.getAdapter().getItem(pos)).getRetweeted_status() != null) // an original post (a repost's may be deleted)
			pos++;
		View row = list.getAdapter().getView(pos, null, list);
		row.findViewById(R.id.rlFanvs).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_repost).performClick();
		Dialog repost = ShadowDialog.getLatestDialog();
		EditText comment = (EditText) repost.findViewById(R.id.repost_own_comment);
		// The comment is emptied so the later checks can compare its whole text with one face code
		// and then with the empty string.
		comment.setText("");
		repost.findViewById(R.id.iv_repost_expression).performClick();
		assertEquals(View.VISIBLE, repost.findViewById(R.id.ll_expression).getVisibility());

		ViewPager pages = (ViewPager) repost.findViewById(R.id.vp_id);
		// instantiateItem is called directly to get page 0's GridView without relying on the pager
		// having laid it out.
		GridView grid = (GridView) pages.getAdapter().instantiateItem(pages, 0);
		Expression first = (Expression) grid.getItemAtPosition(0);
		// The first face of page 0 must be the first value faceMap yields, which ties the page
		// order to that map's iteration order.
		assertEquals(ExpressionParser.faceMap.values().iterator().next().intValue(), first.getDrableId());
		ImageView face = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.image);
		assertEquals(first.getDrableId(), shadowOf(face.getDrawable()).getCreatedFromResId());
		int last = grid.getCount() - 1;
		// A negative drawable id marks the last cell as the delete key rather than a face.
		assertTrue(((Expression) grid.getItemAtPosition(last)).getDrableId() < 0);

		// performItemClick with a null view still calls the grid's item click listener with the
		// given position and id.
		grid.performItemClick(null, 0, 0);
		assertEquals(first.getCode(), comment.getText().toString());
		grid.performItemClick(null, last, last);
		// One press right after one insertion must remove the whole face code, not just its last
		// character, for the comment to end up empty.
		assertEquals("", comment.getText().toString());

		// opened again from the same row, the new dialog gets its own page dots
		repost.dismiss();
		row.findViewById(R.id.rlFanvs).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_repost).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog again = ShadowDialog.getLatestDialog();
		// The expected count is taken from the first dialog's pager, so both dialogs must report
		// the same number of pages.
		assertEquals(pages.getAdapter().getCount(), ((ViewGroup) again.findViewById(R.id.ll_vp_selected_index)).getChildCount());
	}
}
