/*
 * Replaces each face code found in the text with its image at 20dp square; codes that have no
 * image stay as text.
 */
package net.drariria.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;

import net.drariria.parser.ExpressionParser;

public class ExpressionParserUtil {
	private Context context;

	public ExpressionParserUtil(Context context) {
		this.context = context;
	}

	/**
	 * 把文字中的表情代码显示成表情图片
	 */
	public CharSequence getSpanText(String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = ExpressionParser.FACE_PATTERN.matcher(text);
		// Computed once, so every image in the text gets the same bounds.
		int size = Utils.dip2px(context, 20);
		while (matcher.find()) {
			Integer faceId = ExpressionParser.faceMap.get(matcher.group());
			// Pattern matches that have no entry in faceMap are left as plain text.
			if (faceId != null) {
				Drawable drawable = context.getResources().getDrawable(faceId);
				drawable.setBounds(0, 0, size, size);
				// Exclusive spans cover exactly the code's characters and do not grow onto text
				// inserted next to them.
				spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
