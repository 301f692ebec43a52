/*
 * Holds a styled text, a compiled pattern and a color; translateStr appends the text to a builder
 * and colors every match, so several instances can be chained into one builder.
 */
package net.drariria.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 给文字中与正则匹配的部分上色，默认匹配转发链里的用户名 {@用户名}
 */
public class StringRegularMateUtil {
	private static final String REPOST_NAME_REGEX = "\\{@[^}]*\\}";

	private Spanned text;
	private Pattern pattern;
	private int color;

	public StringRegularMateUtil(Context context, Spanned text, String regex, int color) {
		this.text = text;
		// A null regex falls back to the repost-name pattern: an opening brace and @, then
		// anything except a closing brace, then a closing brace. The context is not used.
		this.pattern = Pattern.compile(regex != null ? regex : REPOST_NAME_REGEX);
		this.color = color;
	}

	/**
	 * 把上色后的文字接到builder后面（builder为null时新建）
	 */
	public static SpannableStringBuilder translateStr(SpannableStringBuilder builder,
			StringRegularMateUtil util) {
		SpannableStringBuilder ssb = builder != null ? builder : new SpannableStringBuilder();
		// Matches are found in the original text, so their offsets are shifted by the builder's
		// earlier length. Example: a builder holding 5 characters colors a match at 2-7 at 7-12.
		int offset = ssb.length();
		// Appending a Spanned keeps its existing spans.
		ssb.append(util.text);
		Matcher matcher = util.pattern.matcher(util.text);
		while (matcher.find()) {
			ssb.setSpan(new ForegroundColorSpan(util.color), offset + matcher.start(),
					offset + matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
}
