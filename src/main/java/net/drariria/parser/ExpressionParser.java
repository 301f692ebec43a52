/*
 * Turns bracketed face codes in message text into HTML img tags whose src is a drawable resource
 * id, and supplies an ImageGetter that loads those ids back as 20 dp square drawables, so the
 * output can be rendered with Html.fromHtml together with getImageGetter. replaceSpaceToCode
 * separately turns spaces and line breaks into their HTML forms. faceMap links each code to its
 * drawable and is built once when the class loads.
 */
package net.drariria.parser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.drariria.R;
import net.drariria.utils.Utils;

public class ExpressionParser {
	/**
	 * Matches brackets around one or more characters that are either above \xff or uppercase ASCII
	 * letters, so [OK] and the CJK codes match while [ok] or [1] do not.
	 */
	public static final Pattern FACE_PATTERN = Pattern.compile("\\[([^\\x00-\\xff]|[A-Z])+\\]");

	/**
	 * Paired with FACE_IDS by index: the code at position i shows the drawable at position i.
	 */
	private static final String[] FACE_CODES = {
			"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]",
			"[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]",
			"[偷笑]", "[可爱]", "[白眼]", "[傲慢]", "[饥饿]", "[困]", "[惊恐]", "[流汗]", "[憨笑]", "[大兵]",
			"[奋斗]", "[咒骂]", "[疑问]", "[嘘]", "[晕]", "[折磨]", "[衰]", "[骷髅]", "[敲打]", "[再见]",
			"[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]", "[鄙视]", "[委屈]",
			"[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]", "[菜刀]", "[西瓜]", "[啤酒]", "[篮球]", "[乒乓]",
			"[咖啡]", "[饭]", "[猪头]", "[玫瑰]", "[凋谢]", "[示爱]", "[爱心]", "[心碎]", "[蛋糕]", "[闪电]",
			"[炸弹]", "[刀]", "[足球]", "[瓢虫]", "[便便]", "[月亮]", "[太阳]", "[礼物]", "[拥抱]", "[强]",
			"[弱]", "[握手]", "[胜利]", "[抱拳]", "[勾引]", "[拳头]", "[差劲]", "[爱你]", "[NO]", "[OK]",
			"[爱情]", "[飞吻]", "[跳跳]", "[发抖]", "[怄火]", "[转圈]", "[磕头]", "[回头]", "[跳绳]", "[挥手]",
			"[激动]", "[街舞]", "[献吻]", "[左太极]", "[右太极]", "[双喜]", "[鞭炮]" };

	private static final int[] FACE_IDS = {
			R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004, R.drawable.f005,
			R.drawable.f006, R.drawable.f007, R.drawable.f008, R.drawable.f009, R.drawable.f010, R.drawable.f011,
			R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015, R.drawable.f016, R.drawable.f017,
			R.drawable.f018, R.drawable.f019, R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023,
			R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027, R.drawable.f028, R.drawable.f029,
			R.drawable.f030, R.drawable.f031, R.drawable.f032, R.drawable.f033, R.drawable.f034, R.drawable.f035,
			R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039, R.drawable.f040, R.drawable.f041,
			R.drawable.f042, R.drawable.f043, R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047,
			R.drawable.f048, R.drawable.f049, R.drawable.f050, R.drawable.f051, R.drawable.f052, R.drawable.f053,
			R.drawable.f054, R.drawable.f055, R.drawable.f056, R.drawable.f057, R.drawable.f058, R.drawable.f059,
			R.drawable.f060, R.drawable.f061, R.drawable.f062, R.drawable.f063, R.drawable.f064, R.drawable.f065,
			R.drawable.f066, R.drawable.f067, R.drawable.f068, R.drawable.f069, R.drawable.f070, R.drawable.f071,
			R.drawable.f072, R.drawable.f073, R.drawable.f074, R.drawable.f075, R.drawable.f076, R.drawable.f077,
			R.drawable.f078, R.drawable.f079, R.drawable.f080, R.drawable.f081, R.drawable.f082, R.drawable.f083,
			R.drawable.f084, R.drawable.f085, R.drawable.f086, R.drawable.f087, R.drawable.f088, R.drawable.f089,
			R.drawable.f090, R.drawable.f091, R.drawable.f092, R.drawable.f093, R.drawable.f094, R.drawable.f095,
			R.drawable.f096, R.drawable.f097, R.drawable.f098, R.drawable.f099, R.drawable.f100, R.drawable.f101,
			R.drawable.f102, R.drawable.f103, R.drawable.f104, R.drawable.f105, R.drawable.f106 };

	/**
	 * Iteration follows FACE_CODES order because the map keeps insertion order; being public and
	 * static, it is shared by every parser.
	 */
	public static final Map<String, Integer> faceMap = new LinkedHashMap<String, Integer>();

	static {
		// The loop is bounded by FACE_CODES, so FACE_IDS must be at least as long or class loading
		// fails with an index error.
		for (int i = 0; i < FACE_CODES.length; i++) {
			faceMap.put(FACE_CODES[i], FACE_IDS[i]);
		}
	}

	private Context context;
	private Html.ImageGetter imageGetter;

	public ExpressionParser(Context context) {
		this(context, null);
	}

	public ExpressionParser(Context context, Html.ImageGetter imageGetter) {
		this.context = context;
		// The default getter reads src as an integer resource id, which is the form msgConvert
		// writes; a src that is not a number makes Integer.parseInt throw.
		this.imageGetter = imageGetter != null ? imageGetter : new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = ExpressionParser.this.context.getResources()
						.getDrawable(Integer.parseInt(source));
				// 20 dp converted to this device's pixels, used for both width and height.
				int size = Utils.dip2px(ExpressionParser.this.context, 20);
				drawable.setBounds(0, 0, size, size);
				return drawable;
			}
		};
	}

	public String msgConvert(String text) {
		if (text == null) // a user without a report (AlmaMaterReportActivity passes it on as is)
			return "";
		Matcher matcher = FACE_PATTERN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// A match with no entry in faceMap, such as a well-formed but unknown code, is copied
			// back unchanged.
			Integer faceId = faceMap.get(matcher.group());
			String replacement = faceId != null ? "<img src=\"" + faceId + "\">" : matcher.group();
			// quoteReplacement keeps any $ or \ in the replacement literal, since
			// appendReplacement would otherwise treat them as group references and escapes.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		// Adds the text after the last match; for hi[OK]! the result is hi, then an img tag with
		// the [OK] drawable id as src, then !.
		matcher.appendTail(sb);
		return sb.toString();
	}

	public String replaceSpaceToCode(String str) {
		if (str != null) {
			// Applies only to non-null input; a \r\n pair becomes two <br/> tags because each
			// character is replaced on its own.
			str = str.replace(" ", "&nbsp;");
			str = str.replace("\n", "<br/>");
			str = str.replace("\r", "<br/>");
		}
		return str;
	}

	public Html.ImageGetter getImageGetter() {
		return imageGetter;
	}
}
