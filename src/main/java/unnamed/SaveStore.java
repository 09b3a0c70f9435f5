/*
 * Persists game data in three record stores: 19 equipment ints, one money int and 7 score ints.
 * Each value is written as one four-byte DataOutputStream int per record, and slot i lives in
 * record 1 + i because record ids start at 1. Every method opens its store with creation enabled
 * and seeds it or uses defaults when it has no records. Each method catches all exceptions and
 * prints them; the loaders then return a fallback value.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 保存管理类
 * <p>
 * 管理record store数据
 * </p>
 */

public final class SaveStore {

	/**
	 * Static helpers only; the private constructor prevents instances.
	 */
	private SaveStore() {
	}

	public static void setEquipSlot(final int slotId, final int value) {
		try {
			final RecordStore rs = RecordStore.openRecordStore("etgame_cf_equip", true);
			// A new store is first filled with 19 zero records, so setRecord on a slotId from 0 to
			// 18 has a record to replace.
			if (rs.getNumRecords() <= 0) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				dos.writeInt(0);
				final byte[] data = bos.toByteArray();
				for (int i = 0; i < 19; ++i) {
					rs.addRecord(data, 0, data.length);
				}
			}
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(value);
			final byte[] data = bos.toByteArray();
			rs.setRecord(1 + slotId, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Store the user's equipment selections.
	 */
	public static void saveEquips(final int[] eq) {
		try {
			final RecordStore rs = RecordStore.openRecordStore("etgame_cf_equip", true);
			// An existing store has records 1 to 19 overwritten. An empty one gets them added in
			// order so they receive those ids. eq needs at least 19 elements.
			if (rs.getNumRecords() > 0) {
				for (int i = 0; i < 19; i++) {
					final ByteArrayOutputStream bos = new ByteArrayOutputStream();
					final DataOutputStream dos = new DataOutputStream(bos);
					dos.writeInt(eq[i]);
					final byte[] data = bos.toByteArray();
					rs.setRecord(1 + i, data, 0, data.length);
				}
			} else {
				for (int i = 0; i < 19; i++) {
					final ByteArrayOutputStream bos = new ByteArrayOutputStream();
					final DataOutputStream dos = new DataOutputStream(bos);
					dos.writeInt(eq[i]);
					final byte[] data = bos.toByteArray();
					rs.addRecord(data, 0, data.length);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retrieve the user's equipment selections.
	 */
	public static int[] loadEquips() {
		try {
			final RecordStore rs = RecordStore.openRecordStore("etgame_cf_equip", true);
			final int[] eq = new int[19];
			// A non-empty store is read as holding all 19 records, as saveEquips and setEquipSlot
			// leave it.
			if (rs.getNumRecords() > 0) {
				for (int i = 0; i < 19; i++) {
					final ByteArrayInputStream bis = new ByteArrayInputStream(rs
							.getRecord(1 + i));
					final DataInputStream dis = new DataInputStream(bis);
					eq[i] = dis.readInt();
				}
			} else {
				// Defaults when nothing is saved: slots 0 to 15 and 18 are 0, slots 16 and 17 are
				// 1.
				for (int i = 0; i < 16; i++) {
					eq[i] = 0x0;
				}
				eq[16] = 0x1;
				eq[17] = 0x1;
				eq[18] = 0x0;
			}
			return eq;
		} catch (Exception e) {
			e.printStackTrace();
			// Callers receive null when the store cannot be read.
			return null;
		}
	}

	/**
	 * Store the user's bank account amount.
	 */
	public static void saveMoney(final int m) {
		try {
			final RecordStore rs = RecordStore.openRecordStore("etgame_cf_money", true);
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(m);
			final byte[] data = bos.toByteArray();
			// Money is a single record 1, added on the first save.
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retrieve the user's bank account amount.
	 */
	public static int loadMoney() {
		try {
			final RecordStore rs = RecordStore.openRecordStore("etgame_cf_money", true);
			if (rs.getNumRecords() > 0) {
				final ByteArrayInputStream bis = new ByteArrayInputStream(rs.getRecord(1));
				final DataInputStream dis = new DataInputStream(bis);
				return dis.readInt();
			} else {
				// Starting amount when no record exists; a read failure returns 0 instead.
				return 22000;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Store a single leaderboard score.
	 */
	public static void saveScore(final int level, final int score) {
		try {
			final RecordStore rs = RecordStore.openRecordStore("etgame_cf_score", true);
			// All 7 levels are seeded with -2, the same value loadScore and loadScores return for
			// an empty store, so unsaved levels read the same either way.
			if (rs.getNumRecords() <= 0) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				dos.writeInt(-2);
				final byte[] data = bos.toByteArray();
				for (int i = 0; i < 7; ++i) {
					rs.addRecord(data, 0, data.length);
				}
			}
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(score);
			final byte[] data = bos.toByteArray();
			// level must be 0 to 6 to match the seeded records.
			rs.setRecord(1 + level, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retrieve a single leaderboard score
	 */
	public static int loadScore(final int level) {
		try {
			final RecordStore rs = RecordStore.openRecordStore("etgame_cf_score", true);
			int data;
			if (rs.getNumRecords() > 0) {
				final ByteArrayInputStream bis = new ByteArrayInputStream(rs.getRecord(1 + level));
				final DataInputStream dis = new DataInputStream(bis);
				data = dis.readInt();
			} else {
				data = -2;
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			// A read failure gives the same -2 as an unsaved level.
			return -2;
		}
	}

	/**
	 * Retrieve the leaderboard.
	 */
	public static int[] loadScores() {
		try {
			final RecordStore rs = RecordStore.openRecordStore("etgame_cf_score", true);
			final int[] data = new int[7];
			if (rs.getNumRecords() > 0) {
				for (int i = 0; i < 7; ++i) {
					final ByteArrayInputStream bis = new ByteArrayInputStream(rs
							.getRecord(1 + i));
					final DataInputStream dis = new DataInputStream(bis);
					data[i] = dis.readInt();
				}
			} else {
				for (int i = 0; i < 7; ++i) {
					data[i] = -2;
				}
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			// Callers receive null when the store cannot be read.
			return null;
		}
	}
}
