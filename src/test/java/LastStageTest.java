import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LastStageTest {
	/** Job 17: after stage 5's boss the summary; left soft resets the save and goes back to the menu. */
	@Test
	public void lastBossLeadsToSummaryAndResetSave() throws Exception {
		Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.save(4, 2, 5000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(17, 5000);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(9, 15000);
		Phone.toBoss();
		GameCanvas.battle.takeDamage(2800);
		Phone.waitForScreen(15, 5000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(4, 5000);
		byte[] saved = SaveStore.loadData();
		assertEquals(0, saved[0]);
		assertEquals(3, saved[1]);
		assertEquals(0, SaveStore.readInt(saved, 10));
	}
}
