/*
 * Lays out image thumbnails in a grid: four images go in two columns, and any other count goes in
 * three. setImagesData rebuilds the child views and collects the full-size URLs. Each thumbnail's
 * click passes those URLs and its own index to the image pager screen. onMeasure makes every cell
 * a third of the width, and onLayout places children by row and column.
 */
package net.drariria.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import net.drariria.photoview.image.ImagePagerActivity;
import net.drariria.vo.Image;

/**
 * 九宫格图片：4张排成两列，其余每行三张，点击看大图
 */
public class NineGridlayout extends ViewGroup {
	/**
	 * Spacing between cells: 5dp converted to pixels.
	 */
	private int gap;
	private int columns = 3;

	public NineGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
	}

	public void setImagesData(ArrayList<Image> images) {
		// Full-size URLs for the pager, while each thumbnail loads the smaller URL. Every click
		// listener in this batch shares this one list.
		final ArrayList<String> urls = new ArrayList<String>();
		for (Image image : images) {
			urls.add(image.getOrientUrl());
		}
		// Only the column count changes here. Cells stay one third of the width, so four images
		// fill a 2x2 block on the left.
		columns = images.size() == 4 ? 2 : 3;
		// Old thumbnails are removed first, so repeated calls replace the grid rather than adding
		// to it.
		removeAllViews();
		for (int i = 0; i < images.size(); i++) {
			final int position = i;
			CustomImageView imageView = new CustomImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageUrl(images.get(i).getThumbUrl());
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ImagePagerActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("picList", urls);
					getContext().startActivity(intent);
				}
			});
			addView(imageView);
		}
	}

	public void setImagesDataRepost(ArrayList<Image> images) {
		setImagesData(images);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The cell size always leaves room for three cells and two gaps. A width of 320 with a
		// 10px gap gives (320-20)/3 = 100.
		int cell = (width - gap * 2) / 3;
		// Ceiling division: 5 images in 3 columns give 2 rows, and 4 images in 2 columns also give
		// 2 rows.
		int rows = (getChildCount() + columns - 1) / columns;
		int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		// The height is the rows of cells plus the gaps between them. With no children, rows is 0
		// and the sum would be minus one gap, so the max clamps it to 0.
		setMeasuredDimension(width, Math.max(rows * cell + (rows - 1) * gap, 0));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The column and row come from the index. With 3 columns, child 4 sits in column 1,
			// row 1, so left and top are each one cell plus one gap.
			int left = (i % columns) * (child.getMeasuredWidth() + gap);
			int top = (i / columns) * (child.getMeasuredHeight() + gap);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
