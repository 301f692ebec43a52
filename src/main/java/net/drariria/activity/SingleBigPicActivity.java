/*
 * Shows one local image whose path arrives in the "imagePath" extra, turning it when the file
 * reports a rotation. Unrotated files are handed to BitmapUtils as they are, while rotated ones
 * are decoded and turned before display.
 */
package net.drariria.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;

import net.drariria.R;
import net.drariria.utils.Utils;

/**
 * 查看单张大图
 * 
 */
public class SingleBigPicActivity extends BaseActivity {

	private ImageView ivBack;

	private ImageView imageView;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_single_big_pic);

	}

	@Override
	protected void findViewById() {
		imageView = (ImageView) findViewById(R.id.imageView);
		ivBack = (ImageView) findViewById(R.id.ivBack);

	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			finish();
		}
	}

	@Override
	protected void processLogic() {
		String imagePath = getIntent().getStringExtra("imagePath");
		
		int degree = Utils.readPictureDegree(new File(imagePath).getAbsolutePath());
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		
		// A degree of 0 skips decoding entirely and lets BitmapUtils load the path itself.
		if (degree == 0) {
			bitmapUtils.display(imageView,imagePath);
			return;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;
		File file = new File(imagePath);

		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		// A sample size of 2 halves each side, so a 4000x3000 photo decodes to 2000x1500 before it
		// is rotated by degree.
		bitmapFactoryOptions.inSampleSize = 2;
		Bitmap cbitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
				bitmapFactoryOptions);
		Bitmap newbitmap = Utils.rotaingImageView(degree, cbitmap);
		imageView.setImageBitmap(newbitmap);

	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);

	}

}
