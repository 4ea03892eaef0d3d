/*
 * Checks that writeInt puts four big-endian bytes at the offset and leaves the neighbouring bytes
 * alone, and that readInt gives back every value, signs and extremes included.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveStoreTest {
	@Test
	public void intsAreStoredBigEndianWhateverTheirSign() {
		byte[] data = new byte[8];
		SaveStore.writeInt(data, 2, 300);
		// 300 is 0x012C, so bytes 4 and 5 hold 1 and 44; -2 fills the four bytes with -1, -1, -1,
		// -2.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 1, 44, 0, 0 }, data);
		SaveStore.writeInt(data, 2, -2);
		assertArrayEquals(new byte[] { 0, 0, -1, -1, -1, -2, 0, 0 }, data);
		int[] values = { 0, 300, -2, 255, 0x80FF7F01, Integer.MAX_VALUE, Integer.MIN_VALUE };
		for (int i = 0; i < values.length; i++) {
			SaveStore.writeInt(data, 4, values[i]);
			assertEquals(values[i], SaveStore.readInt(data, 4));
		}
	}
}
