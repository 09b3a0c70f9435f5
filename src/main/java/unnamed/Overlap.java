/*
 * Static helpers for half-open interval overlap, width-based line wrapping with a given Font, and
 * literal substring replacement.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 区间重叠与文本处理
 */
public final class Overlap {

	private Overlap() {
	}

	/**
	 * 两个区间[start, start + length)与[start2, start2 + length2)是否相交
	 */
	public static boolean intersects(int start, int length, int start2,
			int length2) {
		// Intervals that only touch do not overlap: intersects(0, 5, 5, 3) has 0 < 8 but not 5 <
		// 5, so it returns false.
		return start < start2 + length2 && start2 < start + length;
	}

	/**
	 * 按宽度折行：遇\n换行，下一个字符超出maxWidth时换行（中文无空格，逐字计算）
	 */
	public static String[] wrapText(String text, int maxWidth, Font font) {
		final Vector lines = new Vector();
		final StringBuffer line = new StringBuffer();
		int width = 0;
		for (int i = 0; i < text.length(); ++i) {
			final char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				width = 0;
				continue;
			}
			final int charWidth = font.charWidth(c);
			// The non-empty check lets a character wider than maxWidth sit alone on its line
			// instead of first emitting an empty line.
			if (width + charWidth > maxWidth && line.length() > 0) {
				lines.addElement(line.toString());
				line.setLength(0);
				width = 0;
			}
			line.append(c);
			width += charWidth;
		}
		// A trailing newline adds no empty last line, while two newlines in a row produce an empty
		// line between them.
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		final String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static String replace(String text, String from, String to) {
		final StringBuffer result = new StringBuffer();
		int start = 0;
		int index;
		while ((index = text.indexOf(from, start)) >= 0) {
			result.append(text.substring(start, index)).append(to);
			// The search resumes after each match, so inserted text is never rescanned; from must
			// be non-empty for start to advance.
			start = index + from.length();
		}
		return result.append(text.substring(start)).toString();
	}
}
