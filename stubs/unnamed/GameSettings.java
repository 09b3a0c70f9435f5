/*
 * Answers each startPayment on owner: handleStart when paidForTest is set, reset for request 3,
 * otherwise handleEnd(0); settings keep one int per record store name, 0 when unsaved.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

/**
 * 短信计费服务客户端的替身（stand-in），不是真正的计费服务。
 * <p>
 * 游戏交给它计费参数并发起付费，它在owner上回答：本替身总是回答未付款——
 * 激活（请求3，全部关卡）回答reset()，其余回答handleEnd(0)（/str/fee.str的第0项）。
 * 只有测试自己设置paidForTest才会回答已付款handleStart(request)。
 * 购买标记保存在手机上（RMS），从未设置时为0。
 * </p>
 */
public final class GameSettings {

	private static GameSettings instance;

	// 仅供测试：为true时付费回答已付款
	static boolean paidForTest;

	public Handler owner;
	public String payCode;
	public String payName;
	public int payPrice;
	public String payUrl;

	public static void init(int width, int height, int leftSoftKey,
			int rightSoftKey, boolean landscape, Display display) {
		instance = new GameSettings();
	}

	public static GameSettings getInstance() {
		return instance;
	}

	public final void startPayment(Object request) {
		if (paidForTest) {
			owner.handleStart(request);
		} else if (Integer.parseInt(request.toString()) == 3) {
			owner.reset();
		} else {
			owner.handleEnd(new Integer(0));
		}
	}

	public static int getSetting(String name) {
		try {
			final RecordStore rs = RecordStore.openRecordStore(name, true);
			try {
				if (rs.getNumRecords() > 0) {
					return new DataInputStream(new ByteArrayInputStream(rs
							.getRecord(1))).readInt();
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static void setSetting(String name, int value) {
		try {
			final RecordStore rs = RecordStore.openRecordStore(name, true);
			try {
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				new DataOutputStream(bos).writeInt(value);
				final byte[] data = bos.toByteArray();
				if (rs.getNumRecords() > 0) {
					rs.setRecord(1, data, 0, data.length);
				} else {
					rs.addRecord(data, 0, data.length);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
