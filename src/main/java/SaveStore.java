/*
 * Persists one byte array in the record store "00" and packs ints into byte arrays most
 * significant byte first. saveData deletes and recreates the store, so the data becomes the first
 * record of a fresh store, which MIDP numbers 1. loadData returns null when the store or record
 * cannot be read.
 */
import javax.microedition.rms.RecordStore;

public class SaveStore {
	public static final byte[] loadData() {
		byte[] value = null;
		try {
			RecordStore store = RecordStore.openRecordStore("00", true);
			try {
				value = store.getRecord(1);
			} catch (Exception e) {
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("读取数据库错误  " + e);
		}
		return value;
	}

	public static final void saveData(byte data[]) {
		try {
			try {
				RecordStore.deleteRecordStore("00");
			} catch (Exception e) {
			}
			RecordStore store = RecordStore.openRecordStore("00", true);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
			System.out.println("saved");
		} catch (Exception e) {
			System.out.println("保存数据库错误 " + e);
		}
	}

	public static final int readInt(byte data[], int offset) {
		int value = 0;
		// Reads bytes in the order writeInt stores them: offset holds the highest byte.
		value += (0xFF000000 & data[offset + 0] << 24);
		value += (0x00FF0000 & data[offset + 1] << 16);
		value += (0x0000FF00 & data[offset + 2] << 8);
		value += (0x000000FF & data[offset + 3] << 0);
		return value;
	}

	public static final void writeInt(byte data[], int offset, int value) {
		byte[] array = { 0, 0, 0, 0 };
		array[0] = (byte) (0xFF & (value >> 24));
		array[1] = (byte) (0xFF & (value >> 16));
		array[2] = (byte) (0xFF & (value >> 8));
		array[3] = (byte) (0xFF & (value >> 0));
		// Each byte goes to its own index, so the reverse loop order has no effect on the result.
		for (int i = array.length - 1; i >= 0; i--)
			data[offset + i] = array[i];
	}
}
