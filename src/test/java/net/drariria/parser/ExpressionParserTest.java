/*
 * Checks that msgConvert turns known bracketed face codes into img tags naming their drawable ids
 * and leaves unknown ones as text, and that the parser's image getter lets Html.fromHtml make each
 * tag an ImageSpan.
 */
package net.drariria.parser;

import static org.junit.Assert.assertEquals;

import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;

import net.drariria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpressionParserTest {

	@Test
	public void facesBecomeImagesTheImageGettersLoad() {
		ExpressionParser parser = new ExpressionParser(RuntimeEnvironment.getApplication());
		String html = parser.msgConvert("你好[微笑][OK][没有]");
		// [没有] is not a face code, so it passes through unchanged.
		assertEquals("你好<img src=\"" + R.drawable.f000 + "\"><img src=\"" + R.drawable.f089 + "\">[没有]", html);

		Spanned shown = Html.fromHtml(html, parser.getImageGetter(), null);
		assertEquals(2, shown.getSpans(0, shown.length(), ImageSpan.class).length);
	}
}
