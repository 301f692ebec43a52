/*
 * Checks, in order, length, digits, birth date, area prefix and, for 18 digits, the check
 * character, and returns the message for the first failure.
 */
package net.drariria.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码校验，合法时返回""，否则返回错误提示
 */
public class IDCardUtil {
	/**
	 * Searched with contains using a two-digit prefix; every code here is two digits between
	 * commas.
	 */
	private static final String PROVINCE_CODES = "11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91";
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static String IDCardValidate(String idCard) {
		// Uppercased so that a lowercase x as the last character is accepted.
		String id = idCard.toUpperCase();
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		// A 15-digit number gets 19 inserted after the six-digit area code, giving the same
		// 17-digit layout as the first 17 digits of an 18-digit number.
		String id17 = id.length() == 18 ? id.substring(0, 17) : id.substring(0, 6) + "19" + id.substring(6);
		if (!id17.matches("\\d+") || (id.length() == 18 && !id.substring(17).matches("[0-9X]"))) {
			return "身份证15位号码都应为数字，18位号码除最后一位外都应为数字";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as month 13 instead of rolling them over.
		format.setLenient(false);
		try {
			Date birthday = format.parse(id17.substring(6, 14));
			if (birthday.after(new Date()) || birthday.before(format.parse("19000101"))) {
				return "身份证生日不在有效范围";
			}
		} catch (ParseException e) {
			return "身份证生日无效";
		}
		if (!PROVINCE_CODES.contains(id17.substring(0, 2))) {
			return "身份证地区编码错误";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// Weighted sum of the 17 digits; the sum mod 11 picks the expected last character.
				// Example: a sum of 100 leaves 1, which expects 0, and a remainder of 2 expects X.
				sum += (id17.charAt(i) - '0') * WEIGHTS[i];
			}
			if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}
