/*
 * Builds a list of every face, pairing its drawable id with its code in faceMap's iteration order;
 * the context is not used.
 */
package net.drariria.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.drariria.model.Expression;
import net.drariria.parser.ExpressionParser;

public class ExpressionUtil {
	public List<Expression> expressionList = new ArrayList<Expression>();

	public ExpressionUtil(Context context) {
		for (Map.Entry<String, Integer> face : ExpressionParser.faceMap.entrySet()) {
			expressionList.add(new Expression(face.getValue(), face.getKey()));
		}
	}
}
