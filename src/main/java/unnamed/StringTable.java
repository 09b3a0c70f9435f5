/*
 * Loads a UTF-8 text resource and splits it into non-empty lines; countEntries and getEntry each
 * reread and split the whole resource on every call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * 文本表：UTF-8文本，每行一项（空行不计）
 */
public final class StringTable {

	private StringTable() {
	}

	public static short countEntries(String path) throws IOException {
		return (short) readEntries(path).size();
	}

	public static String getEntry(String path, int index) throws IOException {
		return (String) readEntries(path).elementAt(index);
	}

	static Vector readEntries(String path) throws IOException {
		final InputStream is = FrameCanvas.openResource(StringTable.class, path);
		// A null stream from openResource becomes an IOException carrying the path.
		if (is == null) {
			throw new IOException(path);
		}
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			final byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) > 0) {
				bos.write(buffer, 0, count);
			}
		} finally {
			is.close();
		}
		final String text = new String(bos.toByteArray(), "UTF-8");
		final Vector entries = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String entry = text.substring(start, end);
			// Stripping one trailing carriage return makes CRLF files give the same entries as LF
			// files; lines left empty are then skipped.
			if (entry.endsWith("\r")) {
				entry = entry.substring(0, entry.length() - 1);
			}
			if (entry.length() > 0) {
				entries.addElement(entry);
			}
			start = end + 1;
		}
		return entries;
	}
}
