/*
 * Stand-in for outside code (the ColorPhrase library): colours a phrase. Text between the two
 * separator chars (e.g. "{" and "}") gets the inner colour, the rest the outer colour, and the
 * separator chars are removed.
 */
package com.y.yicollect.colorphrase;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class ColorPhrase {
	private final CharSequence pattern;
	private char open = '{';
	private char close = '}';
	private int innerColor = 0xff000000;
	private int outerColor = 0xff000000;

	private ColorPhrase(CharSequence pattern) {
		this.pattern = pattern;
	}

	public static ColorPhrase from(CharSequence pattern) {
		return new ColorPhrase(pattern);
	}

	/** 两个字符：开始和结束分隔符 */
	public ColorPhrase withSeparator(String separator) {
		if (separator == null || separator.length() != 2) {
			throw new IllegalArgumentException("separator must be two chars: " + separator);
		}
		open = separator.charAt(0);
		close = separator.charAt(1);
		return this;
	}

	public ColorPhrase innerColor(int color) {
		innerColor = color;
		return this;
	}

	public ColorPhrase outerColor(int color) {
		outerColor = color;
		return this;
	}

	public CharSequence format() {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		boolean inner = false;
		int start = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if ((c == open && !inner) || (c == close && inner)) {
				colour(sb, start, inner);
				inner = !inner;
				start = sb.length();
			} else {
				sb.append(c);
			}
		}
		colour(sb, start, inner);
		return sb;
	}

	private void colour(SpannableStringBuilder sb, int start, boolean inner) {
		if (sb.length() > start) {
			sb.setSpan(new ForegroundColorSpan(inner ? innerColor : outerColor), start, sb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
