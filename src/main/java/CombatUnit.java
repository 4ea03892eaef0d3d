/*
 * Keeps a fixed pool of twenty reusable enemy units, each of one of eight types whose health,
 * attack power and cost come from per-type tables. spawnWave maps a wave id to a group of spawn
 * calls. Each call claims a free slot, places the unit (mirroring x about 176 when asked), gives
 * it a path id and a start delay, and records its name in team1Names or team2Names. Each tick
 * stepAll moves every active unit along its byte-coded path, fires aimed shots every 20 ticks,
 * refreshes its bounds and resolves collisions with the player and bullets, while updateAll draws
 * and animates. initPool and loadSprites must run before the per-tick calls, since those loops
 * dereference every slot and index the sprite arrays by unit type. When a death leaves a team's
 * name list empty, takeDamage drops a randomly chosen item.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Every instance lives in the static pool, so spawn resets the public fields rather than a
 * constructor, and a slot counts as free whenever active is false.
 */
public class CombatUnit
extends Enemy {
	/**
	 * Label such as "team10" or "team22". takeDamage removes it from the team lists, and its first
	 * five characters decide which list's emptiness triggers an item drop.
	 */
	public String teamName;
	/**
	 * Names of the units in a wave. spawnWave adds one entry per spawn call, so a name used twice
	 * appears twice, and both units must die before the list empties.
	 */
	public static Vector team1Names = new Vector();
	public static Vector team2Names = new Vector();
	/**
	 * Only active units are stepped, drawn or left alone by spawn. Leaving the move box, finishing
	 * the path or dying clears it.
	 */
	public boolean active;
	/**
	 * When set, the spawn x becomes 176 - x, each path dx is negated and the sprite is drawn
	 * flipped horizontally.
	 */
	public boolean mirrored;
	/**
	 * Negates each path dy and is passed to drawFrame; spawn does not reset it.
	 */
	public boolean inverted;
	/**
	 * Index 0..7 into the per-type tables, sequences and images; spawn reads the tables with it
	 * directly.
	 */
	public int unitType;
	/**
	 * Passed to GameCanvas.getFlyFrame; a negative value makes advancePath return at once, so the
	 * unit stays where it is.
	 */
	public int pathId;
	public int health;
	/**
	 * Static, so all units share it; spawn overwrites it on every call.
	 */
	public static int attackPower;
	public int cost;
	public int posX;
	public int posY;
	/**
	 * Counts the moves made while not frozen since spawn; attack fires when it is a multiple of
	 * 20.
	 */
	public int ticks;
	public int elapsed;
	/**
	 * Start delay set by spawnWave. While it is positive the unit neither moves nor fires. It
	 * counts down once in move, and once more in attack when the unit is inside the attack box.
	 */
	public int stunTicks;
	/**
	 * Position within the current state's animation group; render advances it and then wraps or
	 * clamps it.
	 */
	public int frame;
	/**
	 * Animation state. Only state 0 is drawn in render or handled in step.
	 */
	private int state;
	/**
	 * Fixed capacity: a wave that needs more than the free slots spawns only as many units as fit.
	 */
	private static CombatUnit[] pool = new CombatUnit[20];
	/**
	 * One animation sequence per unit type, filled by loadSprites.
	 */
	private static Sprite[] sequences = new Sprite[8];
	private static Image[] images = new Image[8];
	/**
	 * step sets this in state 0. Until a unit's first step it is false, so render holds the last
	 * frame instead of wrapping to 0.
	 */
	private boolean looping;
	/**
	 * Tables indexed by unitType. For example, type 6 spawns with 5 health and costs the player 5
	 * on contact.
	 */
	private static final int[] initialHealthByType = new int[]{20, 15, 15, 20, 8, 8, 5, 5};
	private static final int[] attackPowerByType = new int[]{15, 10, 10, 10, 5, 8, 5, 5};
	private static final int[] costByType = new int[]{300, 300, 300, 300, 300, 300, 300, 300};
	/**
	 * Index into the path's entry bytes; each byte names one segment list in GameCanvas.flyFrames.
	 */
	private int pathByte = 0;
	/**
	 * Counts ticks in the current segment list, starting from 1 after each reset to 0.
	 */
	private int pathStep;
	/**
	 * Shared generator. Each constructor call replaces it, so after initPool only the one made for
	 * the last slot remains.
	 */
	private static Random random;


	/**
	 * Private, so units come only from initPool. setState(0) finds state already 0 and returns at
	 * once, so frame stays 0.
	 */
	private CombatUnit() {
		CombatUnit.random = new Random();
		this.setState(0);
	}

	/**
	 * Must run before stepAll, updateAll, deactivateAll or spawnWave, because until then every
	 * slot is null. Calling it again replaces all units, including any in play.
	 */
	public static void initPool() {
		for (int i = 0; i < pool.length; ++i) {
			CombatUnit.pool[i] = new CombatUnit();
		}
	}

	/**
	 * Setting the state it already has keeps the frame, so repeating a state each tick does not
	 * restart its animation.
	 */
	public void setState(int s) {
		if (this.state == s) {
			return;
		}
		this.state = s;
		this.frame = 0;
	}

	/**
	 * Names are built from the type index, "/e0.xy" to "/e7.xy" and the matching ".png" files.
	 * Both arrays have eight slots, one per type.
	 */
	public static void loadSprites() {
		for (int i = 0; i < sequences.length; ++i) {
			CombatUnit.sequences[i] = new Sprite("/e" + i + ".xy");
		}
		for (int i = 0; i < images.length; ++i) {
			CombatUnit.images[i] = GameCanvas.loadImage("/e" + i + ".png");
		}
	}

	/**
	 * Uses images.length for both arrays, which works because both have eight slots. Afterwards
	 * render and updateBounds fail for any active unit, so units should be deactivated first.
	 */
	public static void unloadSprites() {
		for (int i = 0; i < images.length; ++i) {
			CombatUnit.images[i] = null;
			CombatUnit.sequences[i] = null;
		}
	}

	/**
	 * Inactive slots return at once. Passing false redraws without advancing any animation.
	 */
	public static void updateAll(boolean advanceAnim) {
		for (int i = 0; i < pool.length; ++i) {
			CombatUnit.pool[i].render(advanceAnim);
		}
	}

	/**
	 * Slots are stepped in pool order, so lower slots move and fire first each tick.
	 */
	public static void stepAll() {
		for (int i = 0; i < pool.length; ++i) {
			CombatUnit.pool[i].step();
		}
	}

	/**
	 * Frees every slot at once but leaves team1Names and team2Names as they are.
	 */
	public static void deactivateAll() {
		for (int i = 0; i < pool.length; ++i) {
			CombatUnit.pool[i].active = false;
		}
	}

	/**
	 * Each case calls spawn(type, x, y, path, mirrored, delay, name) and records the same name in
	 * a team list; a wave id with no case spawns nothing. A delay of i times a step staggers a
	 * group along one path, and i times 0 starts all units together.
	 */
	public static void spawnWave(int waveId) {
		int i = 0;
		switch (waveId) {
			// Three type-6 units enter at x -30 on path 5 with delays 0, 10 and 20; case 44 spawns
			// the same group without mirroring.
			case 45: {
				for (i = 0; i < 3; i++) {
					spawn(6, -30, 100, 5, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 68: {
				for (i = 0; i < 1; i++) {
					spawn(2, 88, 0, 16, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 77: {
				for (i = 0; i < 1; i++) {
					spawn(2, 88, 0, 16, false, i * 0, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 41: {
				for (i = 0; i < 3; i++) {
					spawn(1, -30, 208, 22, false, i * 20, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 37: {
				for (i = 0; i < 3; i++) {
					spawn(1, 10, 0, 7, true, i * 50, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 27: {
				for (i = 0; i < 3; i++) {
					spawn(4, 40, 223, 21, false, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 28: {
				for (i = 0; i < 3; i++) {
					spawn(4, 40, 223, 21, true, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 59: {
				// Each pass spawns a plain and a mirrored type-5 unit with the same name. Four
				// passes fill eight slots, and team1Names holds each of "team10" to "team13"
				// twice.
				for (i = 0; i < 4; i++) {
					spawn(5, 50, 228, 21, false, i * 20, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(5, 50, 228, 21, true, i * 20, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 20: {
				for (i = 0; i < 3; i++) {
					spawn(7, 30, 218, 21, false, i * 20, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 21: {
				for (i = 0; i < 3; i++) {
					spawn(5, -15, 80, 18, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 22: {
				for (i = 0; i < 3; i++) {
					spawn(5, -15, 80, 18, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 42: {
				for (i = 0; i < 3; i++) {
					spawn(7, -10, 138, 22, true, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 44: {
				for (i = 0; i < 3; i++) {
					spawn(6, -30, 100, 5, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 52: {
				for (i = 0; i < 2; i++) {
					// (i & 1) != 0 mirrors only the second unit of the pair, so i = 0 starts at x
					// 30 and i = 1 at 176 - 30 = 146.
					spawn(3, 30, -10, 14, ((i & 1) != 0), i * 0, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 146: {
				for (i = 0; i < 2; i++) {
					spawn(4, 30, -10, 16, ((i & 1) != 0), i * 0, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 58: {
				for (i = 0; i < 2; i++) {
					spawn(3, 50, 0, 17, ((i & 1) != 0), i * 0, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 147: {
				for (i = 0; i < 2; i++) {
					spawn(2, 30, 0, 14, ((i & 1) != 0), i * 0, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				// Runs after the loop, when i is 2, so the lone team2 unit is named "team22" and
				// its delay is 0.
				spawn(3, 88, 0, 17, false, i * 0, new StringBuffer().append("team2").append(i).toString());
				team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				break;
			}
			case 40: {
				for (i = 0; i < 2; i++) {
					spawn(5, 40, 0, 14, ((i & 1) != 0), i * 0, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					// Each pass adds a type-5 unit 30 pixels higher on path 17 under a "team2"
					// name, so each team list ends with two names.
					spawn(5, 40, -30, 17, ((i & 1) != 0), i * 0, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 55: {
				for (i = 0; i < 2; i++) {
					spawn(5, 40, 0, 17, ((i & 1) != 0), i * 0, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(5, 70, -30, 17, ((i & 1) != 0), i * 0, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 71: {
				for (i = 0; i < 2; i++) {
					spawn(1, 40, 0, 14, ((i & 1) != 0), i * 0, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				spawn(0, 88, -30, 17, false, i * 0, new StringBuffer().append("team2").append(i).toString());
				team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				break;
			}
			case 76: {
				for (i = 0; i < 2; i++) {
					spawn(0, 40, 0, 14, ((i & 1) != 0), i * 0, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				spawn(0, 88, -20, 17, false, i * 0, new StringBuffer().append("team2").append(i).toString());
				team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				break;
			}
			case 25: {
				for (i = 0; i < 2; i++) {
					spawn(5, 30, -10, 17, ((i & 1) != 0), i * 0, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				spawn(5, 88, -10, 17, false, i * 0, new StringBuffer().append("team2").append(i).toString());
				team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				break;
			}
			case 148: {
				for (i = 0; i < 2; i++) {
					spawn(2, 40, 0, 14, ((i & 1) != 0), i * 0, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				spawn(0, 88, -20, 17, false, i * 0, new StringBuffer().append("team2").append(i).toString());
				team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				break;
			}
			case 4: {
				for (i = 0; i < 2; i++) {
					spawn(4, 40, -10, 14, ((i & 1) != 0), i * 0, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				// Uses the literal name "team20", unlike the earlier cases that build the name
				// from i.
				spawn(5, 88, -3, 17, false, i * 0, "team20");
				team2Names.addElement("team20");
				break;
			}
			case 6: {
				for (i = 0; i < 2; i++) {
					spawn(5, 40, -10, 14, ((i & 1) != 0), i * 0, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				spawn(2, 88, -3, 17, false, i * 0, "team20");
				team2Names.addElement("team20");
				break;
			}
			case 144: {
				for (i = 0; i < 4; i++) {
					spawn(5, -15, 50, 1, false, i * 20, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 15: {
				for (i = 0; i < 4; i++) {
					spawn(5, -15, 50, 1, true, i * 20, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 78: {
				for (i = 0; i < 4; i++) {
					spawn(6, 40, -10, 0, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 79: {
				for (i = 0; i < 4; i++) {
					spawn(6, 40, -10, 0, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 66: {
				for (i = 0; i < 4; i++) {
					spawn(6, -10, 208, 22, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					// The two rows share x -10 and are 30 pixels apart; mirroring moves the second
					// row to x 176 + 10 = 186.
					spawn(6, -10, 178, 22, true, i * 10, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 26: {
				for (i = 0; i < 4; i++) {
					spawn(7, 40, -10, 0, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 62: {
				for (i = 0; i < 4; i++) {
					spawn(7, -10, 150, 10, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(7, -10, 150, 10, true, i * 10, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 63: {
				for (i = 0; i < 4; i++) {
					spawn(5, 50, 0, 20, false, i * 20, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(5, 50, 0, 20, true, i * 20, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 19: {
				for (i = 0; i < 4; i++) {
					spawn(6, 40, -10, 0, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 18: {
				for (i = 0; i < 4; i++) {
					spawn(6, 40, -10, 0, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 3: {
				for (i = 0; i < 4; i++) {
					spawn(6, -3, 20, 11, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(6, -3, 20, 11, true, i * 10, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 13: {
				for (i = 0; i < 4; i++) {
					spawn(6, 30, -10, 19, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 14: {
				for (i = 0; i < 4; i++) {
					spawn(6, 30, -10, 19, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 38: {
				for (i = 0; i < 4; i++) {
					spawn(6, 40, -10, 19, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 39: {
				for (i = 0; i < 4; i++) {
					spawn(6, 40, -10, 19, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 30: {
				for (i = 0; i < 4; i++) {
					spawn(6, -10, 130, 10, true, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 31: {
				for (i = 0; i < 4; i++) {
					spawn(6, -10, 130, 10, false, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 53: {
				for (i = 0; i < 4; i++) {
					spawn(6, -10, 110, 8, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 54: {
				for (i = 0; i < 4; i++) {
					spawn(6, -10, 110, 8, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 70: {
				for (i = 0; i < 4; i++) {
					spawn(6, -10, 0, 6, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 69: {
				for (i = 0; i < 4; i++) {
					spawn(6, -10, 0, 6, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 46: {
				for (i = 0; i < 4; i++) {
					spawn(7, 40, -10, 19, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(7, 40, -10, 19, true, i * 10, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 10: {
				for (i = 0; i < 2; i++) {
					spawn(2, 43, -10, 17, false, i * 40, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(2, 43, -10, 17, true, i * 40, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 145: {
				for (i = 0; i < 2; i++) {
					spawn(2, 50, -10, 14, false, i * 40, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(2, 50, -10, 14, true, i * 40, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 74: {
				for (i = 0; i < 4; i++) {
					spawn(1, -25, 150, 10, true, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 75: {
				for (i = 0; i < 4; i++) {
					spawn(1, -25, 150, 10, false, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 33: {
				for (i = 0; i < 4; i++) {
					spawn(4, -15, 40, 9, true, i * 5, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 34: {
				for (i = 0; i < 4; i++) {
					spawn(4, -15, 40, 9, false, i * 5, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 17: {
				for (i = 0; i < 4; i++) {
					spawn(4, -10, 80, 12, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(4, -10, 80, 12, true, i * 10, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 72: {
				for (i = 0; i < 4; i++) {
					spawn(4, -10, 40, 11, false, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 73: {
				for (i = 0; i < 4; i++) {
					spawn(4, -10, 40, 11, true, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 67: {
				for (i = 0; i < 4; i++) {
					spawn(4, -10, 70, 12, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 65: {
				for (i = 0; i < 4; i++) {
					spawn(4, -10, 70, 12, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 23: {
				for (i = 0; i < 4; i++) {
					spawn(4, -10, 130, 10, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(4, -10, 130, 10, true, i * 10, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 49: {
				for (i = 0; i < 4; i++) {
					spawn(5, 40, -10, 20, false, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(5, 40, -10, 20, true, i * 15, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 47: {
				for (i = 0; i < 4; i++) {
					spawn(5, -10, 60, 9, true, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 5: {
				for (i = 0; i < 4; i++) {
					spawn(6, 30, -10, 15, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(6, 30, -10, 15, true, i * 10, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 50: {
				for (i = 0; i < 4; i++) {
					spawn(7, -10, 130, 10, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 51: {
				for (i = 0; i < 4; i++) {
					spawn(7, -10, 130, 10, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 7: {
				for (i = 0; i < 4; i++) {
					spawn(7, -10, 100, 8, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(7, -10, 100, 8, true, i * 10, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 56: {
				for (i = 0; i < 4; i++) {
					spawn(7, -10, 50, 1, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 1: {
				for (i = 0; i < 4; i++) {
					spawn(7, -10, 70, 1, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 2: {
				for (i = 0; i < 4; i++) {
					spawn(7, -10, 70, 1, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 12: {
				for (i = 0; i < 4; i++) {
					spawn(7, -10, 100, 8, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 57: {
				for (i = 0; i < 4; i++) {
					spawn(7, -10, 50, 1, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 24: {
				for (i = 0; i < 4; i++) {
					spawn(7, 40, -10, 0, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 11: {
				for (i = 0; i < 4; i++) {
					spawn(7, -10, 100, 8, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 29: {
				for (i = 0; i < 4; i++) {
					spawn(7, 40, -10, 20, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(7, 40, -10, 20, true, i * 10, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 60: {
				for (i = 0; i < 4; i++) {
					spawn(6, -10, 70, 18, true, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 61: {
				for (i = 0; i < 4; i++) {
					spawn(6, -10, 70, 18, false, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 9: {
				for (i = 0; i < 4; i++) {
					spawn(5, -15, 153, 22, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 8: {
				for (i = 0; i < 4; i++) {
					spawn(5, -15, 191, 22, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 43: {
				for (i = 0; i < 4; i++) {
					spawn(4, 30, 218, 13, false, i * 15, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
					spawn(4, 30, 218, 13, true, i * 15, new StringBuffer().append("team2").append(i).toString());
					team2Names.addElement(new StringBuffer().append("team2").append(i).toString());
				}
				break;
			}
			case 35: {
				for (i = 0; i < 4; i++) {
					spawn(7, 50, 218, 13, false, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
			case 36: {
				for (i = 0; i < 4; i++) {
					spawn(7, 50, 218, 13, true, i * 10, new StringBuffer().append("team1").append(i).toString());
					team1Names.addElement(new StringBuffer().append("team1").append(i).toString());
				}
				break;
			}
		}
	}

	// Activates the first inactive unit in the pool; does nothing if all are in use.
	private static void spawn(int type, int x, int y, int pathIdx, boolean mirrored, int delay, String s) {
		int i = 0;
		// Scans slots in order, so the lowest free slot is reused. The bound 20 matches the pool
		// length.
		while (i < 20) {
			CombatUnit u = CombatUnit.pool[i];
			if (!u.active) {
				u.active = true;
				u.unitType = type;
				// Every per-spawn field is reset here because the slot may still hold values from
				// an earlier unit. frame, state, looping and inverted are not reset and carry
				// over.
				u.health = initialHealthByType[type];
				// attackPower is static, so every spawn overwrites the single value that the
				// enemies' shots hurt the player by. After a wave it holds the power of the last
				// type spawned, whichever unit fired.
				attackPower = attackPowerByType[type];
				if (mirrored) {
					// For example, x 30 with mirroring gives posX 146. x -30 with mirroring gives
					// 206, which is exactly the right edge that move still keeps.
					u.posX = 176 - x;
				} else {
					u.posX = x;
				}
				u.posY = y;
				u.cost = costByType[type];
				u.ticks = 0;
				u.elapsed = 0;
				u.pathId = pathIdx;
				u.pathByte = 0;
				u.pathStep = 0;
				u.mirrored = mirrored;
				// The start delay is stored as stunTicks, so a staggered unit waits frozen at its
				// start point until the count runs out.
				u.stunTicks = delay;
				u.teamName = s;
				break;
			}
			++i;
		}
	}

	/**
	 * Draws the frame chosen by the sequence for this state and frame, then advances the
	 * animation. The frame is advanced even though only state 0 draws.
	 */
	public void render(boolean advanceFrame) {
		if (!this.active) {
			return;
		}
		int frameIdx = 0;
		switch (this.state) {
			case 0: {
				frameIdx = sequences[this.unitType].getIndex(this.state, this.frame);
				sequences[this.unitType].drawFrame(images[this.unitType], this.posX, this.posY, this.mirrored, this.inverted, frameIdx);
				break;
			}
		}
		if (advanceFrame) {
			++this.frame;
		}
		// When frame reaches the end of the group, a looping unit restarts at frame 0 and any
		// other unit holds the group's last frame.
		if (!sequences[this.unitType].isGroupEnd(this.state, this.frame)) {
			return;
		}
		if (this.looping) {
			this.frame = 0;
			return;
		}
		this.frame = sequences[this.unitType].getGroupSize(this.state) - 1;
	}

	/**
	 * One game tick for an active unit. The order of move, attack, bounds and collisions means
	 * every check uses the position reached this tick.
	 */
	public void step() {
		if (!this.active) {
			return;
		}
		switch (this.state) {
			case 0: {
				this.looping = true;
			}
		}
		// A unit that move deactivates (off the box) still runs attack and the collision checks
		// for the rest of this step.
		this.move();
		this.attack();
		// Alternates between box 0 and box 1 of the sequence with the parity of the animation
		// frame.
		this.updateBounds(this.frame & 1);
		// Touching the player's bounds hurts the player by this type's attack power. Touching the
		// player's hit bounds hurts this unit by the player's attack damage, and bullet hits are
		// resolved between the two checks.
		if (Sprite.intersects(GameCanvas.player.getBounds(), this.getBounds())) {
			GameCanvas.player.takeDamage(attackPowerByType[this.unitType]);
		}
		Bullet.checkEnemyHits(this);
		if (Sprite.intersects(GameCanvas.player.getHitBounds(), this.getBounds())) {
			this.takeDamage(GameCanvas.player.getAttackDamage());
		}
	}

	/**
	 * A frozen unit spends its tick counting down, so neither ticks nor its path position advance
	 * while it waits.
	 */
	private void move() {
		if (this.isFrozen()) {
			--this.stunTicks;
			return;
		}
		// Passing false makes the end of the path deactivate the unit instead of starting the path
		// again.
		this.advancePath(false);
		++this.ticks;
		// The box reaches 30 pixels past the edges that attack tests. Because the tests are
		// strict, a unit spawned at x or y -30 is not removed on its first move.
		if (this.posX < -30 || this.posX > 206 || this.posY < -30 || this.posY > 258) {
			this.active = false;
			return;
		}
	}

	// Moves the unit along its scripted path: each path entry selects a list of
	// (dx, dy, duration) segments that are played one tick at a time.
	private void advancePath(boolean rewind) {
		int steps = 0;
		int delta = 0;
		if (this.pathId < 0) {
			return;
		}
		// Each byte of the entry selects one segment list; pathByte walks through them in order.
		byte[] entry = GameCanvas.getFlyFrame(this.pathId);
		if (this.pathByte < entry.length) {
			// Masking with 255 reads the byte as 0..255, so indices above 127 stay positive.
			int frameId = entry[this.pathByte] & 255;
			byte[] frame = GameCanvas.flyFrames[frameId];
			int n = frame.length;
			// Byte 0 of a segment list is skipped and the rest are read as (dx, dy, duration)
			// triples. A 7-byte list therefore holds n = 2 segments.
			n = (n - 1) / 3;
			int accumulated = 0;
			++this.pathStep;
			int i = 1;
			// Adds durations until the running total first reaches pathStep. For example, with
			// durations 3 and 2, steps 1 to 3 use segment 1 and steps 4 and 5 use segment 2.
			while (i <= n) {
				accumulated += frame[i * 3] & 255;
				if (this.pathStep <= accumulated) break;
				++i;
			}
			// At step 5 in that example, pathStep equals the total on the last segment. The list
			// then restarts from step 0 on the next entry byte, and segment 2's move for step 5 is
			// still applied below.
			if (i == n && this.pathStep == accumulated) {
				this.pathStep = 0;
				++this.pathByte;
			}
			// dx and dy are read as signed bytes, so one tick can move from -128 to 127 pixels on
			// each axis.
			int dx = frame[i * 3 - 2];
			int dy = frame[i * 3 - 1];
			if (this.mirrored) {
				dx = -dx;
			}
			if (this.inverted) {
				dy = -dy;
			}
			this.posX += dx;
			this.posY += dy;
		} else if (rewind) {
			this.pathByte = 0;
		} else {
			this.active = false;
		}
	}

	private void attack() {
		// Outside this box a unit neither fires nor uses this second countdown of its delay.
		if (this.posX < -10 || this.posX > 186 || this.posY < -10 || this.posY > 218) {
			return;
		}
		int[] velocity = null;
		// Inside the box a frozen unit loses a second stunTicks here, on top of the one in move. A
		// delay of 20 inside the box therefore ends after 10 steps.
		if (this.isFrozen()) {
			--this.stunTicks;
			return;
		}
		switch (this.unitType) {
			case 0: {
				// move has already incremented ticks, so the first shot comes at ticks 20 and then
				// every 20 unfrozen ticks. Each type aims at the player's position with speed 6
				// and differs only in the object kind it passes.
				if (this.ticks % 20 != 0) break;
				velocity = Bullet.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 6);
				Bullet.spawnEnemyObject(0, this.posX, this.posY, velocity[0], velocity[1]);
				break;
			}
			// Types 1 and 4 share kind 4, types 6 and 7 share kind 1, and types 3 and 5 both use
			// kind 3.
			case 1: 
			case 4: {
				if (this.ticks % 20 != 0) break;
				velocity = Bullet.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 6);
				Bullet.spawnEnemyObject(4, this.posX, this.posY, velocity[0], velocity[1]);
				break;
			}
			case 5: {
				if (this.ticks % 20 != 0) break;
				velocity = Bullet.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 6);
				Bullet.spawnEnemyObject(3, this.posX, this.posY, velocity[0], velocity[1]);
				break;
			}
			case 6: 
			case 7: {
				if (this.ticks % 20 != 0) break;
				velocity = Bullet.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 6);
				Bullet.spawnEnemyObject(1, this.posX, this.posY, velocity[0], velocity[1]);
				break;
			}
			case 2: {
				if (this.ticks % 20 != 0) break;
				velocity = Bullet.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 6);
				Bullet.spawnEnemyObject(2, this.posX, this.posY, velocity[0], velocity[1]);
				break;
			}
			case 3: {
				if (this.ticks % 20 != 0) break;
				velocity = Bullet.computeVelocity(this.posX, this.posY, GameCanvas.player.posX, GameCanvas.player.posY, 6);
				Bullet.spawnEnemyObject(3, this.posX, this.posY, velocity[0], velocity[1]);
			}
		}
	}

	private final boolean isFrozen() {
		return this.stunTicks > 0;
	}

	/**
	 * The unit dies once health reaches zero or below. Damage is subtracted without a lower limit,
	 * so one large hit kills just as a run of small ones would.
	 */
	public void takeDamage(int damage) {
		this.health -= damage;
		if (this.health <= 0) {
			if (team1Names.size() > 0) {
				// Vector.removeElement drops only the first equal name. This matters when two
				// units share a name, as in wave 59.
				team1Names.removeElement(this.teamName);
			}
			if (team2Names.size() > 0) {
				team2Names.removeElement(this.teamName);
			}
			this.active = false;
			// Spawns object kind 19 at a per-type offset, such as 33 pixels above the unit for
			// type 3, or 10 right and 25 above for type 0.
			switch (this.unitType) {
				case 0: {
					Bullet.spawnEnemyObject(19, this.posX + 10, this.posY - 25, 0, 0);
					break;
				}
				case 1: 
				case 4: {
					Bullet.spawnEnemyObject(19, this.posX, this.posY, 0, 0);
					break;
				}
				case 5: {
					Bullet.spawnEnemyObject(19, this.posX, this.posY, 0, 0);
					break;
				}
				case 7: {
					Bullet.spawnEnemyObject(19, this.posX, this.posY - 7, 0, 0);
					break;
				}
				case 2: {
					Bullet.spawnEnemyObject(19, this.posX, this.posY - 20, 0, 0);
					break;
				}
				case 3: {
					Bullet.spawnEnemyObject(19, this.posX, this.posY - 33, 0, 0);
					break;
				}
				case 6: {
					Bullet.spawnEnemyObject(19, this.posX, this.posY - 7, 0, 0);
				}
			}
			// The score is a fixed 300 and is not read from cost.
			GameCanvas.player.addScore(300);
			// Drops an item when this death empties the unit's own team list. For example, in wave
			// 147 killing "team22" empties team2Names. The last two arguments, 0 and 40, sit where
			// shots pass their velocity.
			if (team1Names.size() == 0 && this.teamName.substring(0, 5).equals("team1")) {
				Bullet.spawnEnemyObject(CombatUnit.randomItemKind() + 21, this.posX, this.posY, 0, 40);
			}
			if (team2Names.size() == 0 && this.teamName.substring(0, 5).equals("team2")) {
				Bullet.spawnEnemyObject(CombatUnit.randomItemKind() + 21, this.posX, this.posY, 0, 40);
			}
		}
	}

	/**
	 * Maps a roll of 1..100 to an item offset. 1-10 gives 4, 21-30 gives 3, 41-50 gives 0, and
	 * 60-80 gives 1 (21 values). The other 49 values, and a failed -1 roll, give 2.
	 */
	private static int randomItemKind() {
		int r = CombatUnit.randomInRange(1, 100);
		if (r >= 1 && r <= 10) {
			return 4;
		}
		if (r >= 21 && r <= 30) {
			return 3;
		}
		if (r >= 41 && r <= 50) {
			return 0;
		}
		if (r >= 60 && r <= 80) {
			return 1;
		}
		return 2;
	}

	/**
	 * Returns min when the bounds are equal and -1 when max < min. It also returns -1 when random
	 * is still null before initPool, since the caught exception ends in the same return.
	 */
	private static int randomInRange(int min, int max) {
		try {
			if (max == min) {
				return min;
			}
			if (max < min) {
				return -1;
			}
			// The remainder lies between -(range - 1) and range - 1, so abs gives 0..range-1, and
			// adding min maps 1..100 to itself. min is about half as likely as the other values,
			// because only a zero remainder yields it.
			return Math.abs(random.nextInt() % (max - min + 1)) + min;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	}

	/**
	 * step selects one of the sequence's boxes. Its offsets are added to the position, with x
	 * edges in slots 0 and 2 and y edges in slots 1 and 3.
	 */
	public void updateBounds(int step) {
		int[] b = sequences[this.unitType].getBox(step);
		this.bounds[0] = this.posX + b[0];
		this.bounds[2] = this.posX + b[2];
		this.bounds[1] = this.posY + b[1];
		this.bounds[3] = this.posY + b[3];
	}
}
