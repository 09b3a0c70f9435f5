/*
 * Reads entries from a packed resource stream laid out as a five-byte header, a short entry count,
 * then for each entry a UTF name and an int-length byte block. readEntryCount returns the count.
 * readEntry walks the list, skipping earlier entries, and returns the requested one or null. Both
 * close the stream in a finally block. Two packs are equal when their entries match in order by
 * name and by every byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourcePack {

	private ResourceEntry[] entries;

	public static short readEntryCount(String path) throws IOException,
			IllegalArgumentException {
		return readEntryCountFromStream(FrameCanvas.openResource(ResourcePack.class, path));
	}

	private static short readEntryCountFromStream(InputStream stream)
			throws IOException, IllegalArgumentException {
		// An existing DataInputStream is reused rather than wrapped again.
		DataInputStream dataStream = stream instanceof DataInputStream ? (DataInputStream) stream
				: new DataInputStream(stream);
		try {
			checkHeader(dataStream);
			return dataStream.readShort();
		} finally {
			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (IOException _ex) {
				}
			}
		}
	}

	public static ResourceEntry readEntry(String path, int entryIndex)
			throws IOException, IllegalArgumentException {
		return readEntryFromStream(FrameCanvas.openResource(ResourcePack.class, path),
				entryIndex);
	}

	private static ResourceEntry readEntryFromStream(InputStream stream,
			int entryIndex) throws IOException, IllegalArgumentException {
		DataInputStream dataStream = stream instanceof DataInputStream ? (DataInputStream) stream
				: new DataInputStream(stream);
		try {
			checkHeader(dataStream);
			short count = dataStream.readShort();
			// Entries can only be reached in sequence: for entryIndex 2 the loop skips entries 0
			// and 1 and reads the third. A negative index, or one at or past the count, returns
			// null.
			for (int index = 0; index < count; index++) {
				if (index == entryIndex) {
					String name = dataStream.readUTF();
					byte[] data = new byte[dataStream.readInt()];
					dataStream.read(data);

					return new ResourceEntry(name, data);
				}

				// readUnsignedShort consumes the UTF length prefix, so skipping that many bytes
				// passes over the name; then the data length and its bytes are skipped.
				dataStream.skip(dataStream.readUnsignedShort());
				dataStream.skip(dataStream.readInt());
			}
			return null;
		} finally {
			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (IOException _ex) {
				}
			}
		}
	}

	public final boolean equals(Object o) {
		if (o instanceof ResourcePack) {
			ResourcePack other = (ResourcePack) o;

			if (entries.length != other.entries.length)
				return false;

			for (int i = 0; i < entries.length; i++)
				if (!entries[i].name.equals(other.entries[i].name))
					return false;

			for (int i = 0; i < entries.length; i++) {
				if (entries[i].data.length != other.entries[i].data.length)
					return false;

				for (int j = 0; j < entries[i].data.length; j++)
					if (entries[i].data[j] != other.entries[i].data[j])
						return false;
			}

			return true;
		} else {
			return false;
		}
	}

	private static void checkHeader(DataInputStream stream) throws IOException,
			IllegalArgumentException {
		if ((stream.readByte() & 0xff) != 136 || stream.readByte() != 66
				|| stream.readByte() != 73 || stream.readByte() != 78
				|| (stream.readByte() & 0xff) != 9) {
			throw new IllegalArgumentException("资源包数据不正确。");
		}
	}
}
