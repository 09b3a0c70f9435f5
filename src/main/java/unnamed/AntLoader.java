/*
 * Parses an animation resource in two stages. The constructor first sorts each line by its first
 * letter into tiles, sprites, boxes, frame numbers and animation lists. It then builds the frames
 * once every line is read, so B lines may follow the F lines that use them. getAnimation later
 * maps an animation's frame numbers to shared Frame objects.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 动画文件(.ant)读取
 * <p>
 * UTF-8文本，每行一项，以#开头的行为注释，数值以空格分隔：
 * </p>
 * <pre>
 * P 图片 x y 宽 高            图块：资源包中的图片及其区域
 * S 图块 x y 变换 ...         精灵：若干图块的位置与变换（TileSprite）
 * B x y 宽 高                 判定框
 * F 精灵 x y 时长 判定框 ...  帧：精灵、偏移、时长(毫秒)与判定框
 * A 名字|帧 ...               动画：名字与帧序列
 * </pre>
 * 图块需写在精灵之前，编号均从0开始。
 */
public final class AntLoader {

	private final TileSprite[] boxes;
	private final Frame[] frames;
	private final Hashtable animations = new Hashtable(); // 名字 -> 帧号

	private AntLoader(Vector entries) {
		final Vector parts = new Vector();
		final Vector sprites = new Vector();
		final Vector boxList = new Vector();
		final Vector frameList = new Vector();
		int[][] partArray = null;
		for (int i = 0; i < entries.size(); ++i) {
			final String entry = (String) entries.elementAt(i);
			switch (entry.charAt(0)) {
			case 'P':
				parts.addElement(parseNumbers(entry.substring(1)));
				break;
			case 'S':
				// The tile table is frozen at the first S line, so P lines after it are visible to
				// no sprite.
				if (partArray == null) {
					partArray = new int[parts.size()][];
					parts.copyInto(partArray);
				}
				final int[] values = parseNumbers(entry.substring(1));
				// Every four numbers make one placement and a remainder is dropped: "S 0 10 20 0 1
				// 5 5 2" gives {0,10,20,0} and {1,5,5,2}.
				final int[][] placements = new int[values.length / 4][4];
				for (int j = 0; j < placements.length; ++j) {
					System.arraycopy(values, j * 4, placements[j], 0, 4);
				}
				sprites.addElement(new TileSprite(partArray, placements));
				break;
			case 'B':
				final int[] box = parseNumbers(entry.substring(1));
				// A box becomes a one-tile sprite: tile {0,0,0,width,height}, placed at the box
				// position with transform 0.
				boxList.addElement(new TileSprite(new int[][] { { 0, 0, 0,
						box[2], box[3] } }, new int[][] { { 0, box[0], box[1], 0 } }));
				break;
			case 'F':
				frameList.addElement(parseNumbers(entry.substring(1)));
				break;
			case 'A':
				final int bar = entry.indexOf('|');
				// A repeated name replaces the earlier list; frame numbers are checked only when
				// getAnimation indexes frames.
				animations.put(entry.substring(1, bar).trim(),
						parseNumbers(entry.substring(bar + 1)));
				break;
			// Lines starting with # or any other letter land here; StringTable has already dropped
			// empty lines, so charAt(0) always exists.
			default:
				break;
			}
		}
		boxes = new TileSprite[boxList.size()];
		boxList.copyInto(boxes);
		frames = new Frame[frameList.size()];
		for (int i = 0; i < frames.length; ++i) {
			final int[] values = (int[]) frameList.elementAt(i);
			// Frame values are sprite, x, y, duration, then box numbers: "F 2 0 -8 100 0 3" uses
			// sprite 2, offset (0,-8), 100 ms and boxes 0 and 3.
			final TileSprite[] frameBoxes = new TileSprite[values.length - 4];
			for (int j = 0; j < frameBoxes.length; ++j) {
				frameBoxes[j] = boxes[values[4 + j]];
			}
			frames[i] = new Frame((TileSprite) sprites.elementAt(values[0]),
					frameBoxes, values[1], values[2], values[3], null);
		}
	}

	public static AntLoader load(String path) throws IOException {
		return new AntLoader(StringTable.readEntries(path));
	}

	/**
	 * 返回一个新的动画，从第0帧开始，无限循环
	 */
	public final Animation getAnimation(String name) {
		// Each call builds a new array, but its Frame objects are shared with every other
		// animation.
		final int[] indices = (int[]) animations.get(name);
		if (indices == null) {
			throw new IllegalArgumentException(name);
		}
		final Frame[] animationFrames = new Frame[indices.length];
		for (int i = 0; i < indices.length; ++i) {
			animationFrames[i] = frames[indices[i]];
		}
		return new Animation(animationFrames, name, null, -1, (short) 0,
				boxes, null);
	}

	/**
	 * 读取以空格分隔的整数
	 */
	static int[] parseNumbers(String text) {
		final Vector numbers = new Vector();
		// start is -1 between tokens; the extra pass with i equal to the length flushes the last
		// token, so " 3  -4" yields {3, -4}.
		int start = -1;
		for (int i = 0; i <= text.length(); ++i) {
			if (i == text.length() || text.charAt(i) == ' ') {
				if (start >= 0) {
					numbers.addElement(text.substring(start, i));
					start = -1;
				}
			} else if (start < 0) {
				start = i;
			}
		}
		final int[] result = new int[numbers.size()];
		for (int i = 0; i < result.length; ++i) {
			// Only the space character separates tokens; a tab stays inside a token and makes
			// parseInt throw NumberFormatException.
			result[i] = Integer.parseInt((String) numbers.elementAt(i));
		}
		return result;
	}
}
