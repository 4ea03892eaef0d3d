/*
 * Runs one of five boss fights chosen by an index 0 to 4: the constructor takes health, score,
 * pattern length and contact damage from per-type tables and loads a sprite held in static fields.
 * Each update first drops the boss from above the screen to a per-type height. It then bounces the
 * boss between fixed limits, advances a cyclic tick counter and spawns bullet patterns keyed to
 * that tick. In that moving phase it also refreshes its box, hurts the player on contact and takes
 * damage from the player's attack. render draws the current animation frame, shows the group after
 * state 0 following a non-fatal hit, and steps the frame when asked.
 */
import javax.microedition.lcdui.Image;

public class Boss extends Enemy {
	/**
	 * Index 0 to 4 into every per-type table and switch; any other value makes the constructor's
	 * first array read throw.
	 */
	private int type;
	/**
	 * Cleared by a fatal hit; while false, update and render do nothing.
	 */
	private boolean active;
	/**
	 * Only isPaused reads this; patrol and emitEffects each count it down by one while it is
	 * positive.
	 */
	private int pauseTicks = 0;
	private int attackPower;
	private int posX;
	private int posY;
	private int velX;
	private int velY;
	private int health;
	private int maxHealth;
	private int speed;
	private int score;
	/**
	 * Static, so constructing any Boss replaces the image and animation used by every Boss
	 * instance.
	 */
	private static Image spriteImage = null;
	/**
	 * Pattern clock: counts up to patternLength, then wraps to 0, so one cycle is patternLength +
	 * 1 updates.
	 */
	private int tick = 0;
	/**
	 * Set by a non-fatal hit and cleared by the next render that advances a frame.
	 */
	private boolean hurt = false;
	private int patternLength;
	/**
	 * 0 while dropping into view, 1 once the target height is reached.
	 */
	private byte phase;
	private int frame;
	private int state;
	/**
	 * Whether the animation wraps at the end of its group or holds the last frame.
	 */
	private boolean loop;
	private static Sprite animation;
	/**
	 * 91 entries indexed by whole degrees 0 to 90; sin mirrors and negates them for the other
	 * quadrants, so sin(90) returns 256.
	 */
	private final short[] sineTable = { 0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91,
		95, 100, 104, 108, 112, 116, 120, 124, 127, 131, 135, 139, 143, 146, 150, 154, 157, 161, 164, 167, 171, 174, 177,
		181, 184, 187, 190, 193, 196, 198, 201, 204, 207, 209, 212, 214, 217, 219, 221, 223, 226, 228, 230, 232, 233, 235,
		237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251, 252, 252, 253, 254, 254, 255, 255, 255, 255, 255, 256 };

	public Boss(int type) {
		// Each table is indexed by type; for example type 2 gets 1900 health, a pattern cycle of
		// 121 ticks and contact damage 15.
		int[] maxHealths = { 600, 1200, 1900, 2000, 2800 };
		int[] startX = { 88, 88, 88, 88, 88 };
		int[] startY = { -40, -40, -40, -40, -40 };
		int[] scores = { 1000, 1000, 1000, 1000, 1000 };
		int[] speeds = { 1, 1, 1, 1, 1 };
		int[] patternLengths = { 105, 100, 120, 150, 350 };
		int[] attackPowers = { 15, 18, 15, 18, 20 };

		phase = 0;
		posX = startX[type];
		posY = startY[type];

		maxHealth = maxHealths[type];
		health = maxHealth;
		score = scores[type];
		patternLength = patternLengths[type];
		speed = speeds[type];
		attackPower = attackPowers[type];
		this.type = type;

		// Type 1 starts moving vertically and the others horizontally; patrol keeps the same
		// split.
		switch (type) {
			case 0:
				velX = speed;
				velY = 0;
				break;
			case 1:
				velX = 0;
				velY = speed;
				break;
			case 2:
				velX = speed;
				velY = 0;
				break;
			case 3:
				velX = speed;
				velY = 0;
				break;
			case 4:
				velX = speed;
				velY = 0;
				break;
		}
		active = true;

		// state already defaults to 0, so this call returns early and frame keeps its initial 0.
		setState(0);

		switch (type) {
			case 0:
			case 1:
			case 2:
			case 3:
				// Types 0 to 3 load image and animation data whose file names carry the same
				// number.
				spriteImage = GameCanvas.loadImage("/boss" + type + ".png");
				animation = new Sprite("/boss" + type + ".xy");
				break;
			case 4:
				// Type 4 reuses the type-0 image but reads its own animation data.
				spriteImage = GameCanvas.loadImage("/boss" + 0 + ".png");
				animation = new Sprite("/boss" + type + ".xy");
				break;
		}
	}

	public void setState(int state) {
		// Setting the current state again is ignored, so a running animation is not restarted.
		if (this.state == state) {
			return;
		}
		this.state = state;
		frame = 0;
	}

	public void render(boolean advance) {
		if (!active) {
			return;
		}

		int index = 0;

		// While hurt, only state 0 draws anything, using the group after it; other states draw
		// nothing for that call.
		if (hurt) {
			switch (state) {
				case 0:
					index = animation.getIndex(state + 1, frame);
					animation.drawFrame(spriteImage, posX, posY, false, false, index);
					break;
			}
		} else {
			index = animation.getIndex(state, frame);
			animation.drawFrame(spriteImage, posX, posY, false, false, index);
		}

		// hurt is cleared only here, so the hurt group stays on screen until a render with advance
		// set.
		if (advance) {
			frame++;
			hurt = false;
		}

		// The group-end check uses state even when group state + 1 was drawn.
		if (animation.isGroupEnd(state, frame)) {
			if (loop) {
				frame = 0;
			}
			else {
				// Non-looping groups stay on their last frame.
				frame = animation.getGroupSize(state) - 1;
			}
		}

	}

	public void update() {
		if (active) {
			// State 0 loops; any other state keeps whatever loop was last set.
			switch (state) {
				case 0:
					loop = true;
					break;
			}

			switch (phase) {
				case 0:
					climb();
					break;
				case 1:
					patrol();
					emitEffects();

					// Bounds are refreshed before both overlap tests so they use this update's
					// position; the box index is 0 on even frames and 1 on odd ones.
					updateBounds(frame & 1);
					// Contact damage applies on every update the two boxes overlap, not once per
					// touch.
					if (Sprite.intersects(GameCanvas.player.getBounds(), getBounds())) {
						GameCanvas.player.takeDamage(attackPower);
					}
					Bullet.checkEnemyHits(this);

					if (Sprite.intersects(GameCanvas.player.getHitBounds(), getBounds())) {
						takeDamage(GameCanvas.player.getAttackDamage());
					}
					break;
			}
		}
	}

	private void climb() {
		// Per-type target heights; the boss falls 3 units per update from its start height.
		int target = 0;
		switch (type) {
			case 0:
				target = 80;
				break;
			case 1:
				target = 100;
				break;
			case 2:
				target = 107;
				break;
			case 3:
				target = 80;
				break;
			case 4:
				target = 100;
				break;
		}

		// The step can pass the target, so it is snapped back: type 1 reaches 101 after 47 steps
		// from -40, and the next call sets 100 and switches phase.
		if (posY < target) {
			posY += 3;
		}
		else {
			posY = target;
			phase = 1;
		}
	}

	private void patrol() {
		// A pause freezes movement entirely, including the limit checks.
		if (isPaused()) {
			pauseTicks--;
			return;
		}

		// Limits are checked before moving: horizontal types reverse at 30 and 126, type 1 at 80
		// and 130 vertically, and the position is clamped to the limit first.
		switch (type) {
			case 0:
				if (posX >= 126) {
					posX = 126;
					velX = -speed;
					velY = 0;
				}
				else if (posX <= 30) {
					posX = 30;
					velX = speed;
					velY = 0;
				}
				break;
			case 1:
				if (posY >= 130) {
					posY = 130;
					velX = 0;
					velY = -speed;
				}
				else if (posY <= 80) {
					posY = 80;
					velX = 0;
					velY = speed;
				}
				break;
			case 2:
				if (posX >= 126) {
					posX = 126;
					velX = -speed;
					velY = 0;
				}
				else if (posX <= 30) {
					posX = 30;
					velX = speed;
					velY = 0;
				}
				break;
			case 3:
				if (posX >= 126) {
					posX = 126;
					velX = -speed;
					velY = 0;
				}
				else if (posX <= 30) {
					posX = 30;
					velX = speed;
					velY = 0;
				}
				break;
			case 4:
				if (posX >= 126) {
					posX = 126;
					velX = -speed;
					velY = 0;
				}
				else if (posX <= 30) {
					posX = 30;
					velX = speed;
					velY = 0;
				}
				break;
		}

		// At speed 1 a horizontal boss takes 96 updates to cross from 30 to 126.
		posX += velX;
		posY += velY;
	}

	private void emitEffects() {
		if (isPaused()) {
			pauseTicks--;
			return;
		}
		// Incrementing before any pattern runs means a fresh boss first fires at tick 1 and
		// reaches tick 0 only after the wrap; for type 0, ticks run 1 to 105, then 0.
		if (tick == patternLength) {
			tick = 0;
		}
		else {
			tick++;
		}

		// Each type runs its fixed set of patterns every update, and each pattern decides from
		// tick alone whether to fire.
		switch (type) {
			case 0:
				emitEffect(0);
				emitEffect(2);
				break;
			case 1:
				emitEffect(3);
				emitEffect(4);
				emitEffect(5);
				break;
			case 2:
				emitEffect(6);
				emitEffect(7);
				emitEffect(8);
				break;
			case 3:
				emitEffect(9);
				emitEffect(10);
				emitEffect(11);
				break;
			case 4:
				emitEffect(12);
				emitEffect(13);
				emitEffect(14);
				emitEffect(15);
				emitEffect(16);
				emitEffect(17);
				break;
		}
	}

	private void emitEffect(int effect) {
		// Scratch value reused by several patterns as a step count, an angle step or a random
		// table index.
		int spare = 0;
		switch (effect) {
			case 0:
				int i;
				// Fires at ticks 0, 15, ... 90: seven volleys of five shots using table entries
				// 20, 22, 24, 26 and 28.
				if (tick >= 0 && tick <= 90 && tick % 15 == 0) {
					for (i = 4; i < 14; i += 2) {
						Bullet.spawnEnemyObject(6, posX, posY, Bullet.cosTable[i + 16] * 6, Bullet.sinTable[i + 16] * 6);
					}
				}
				break;
			case 1:
				if (tick >= 30 && tick < 50 && tick % 4 == 0) {

					int[] aim = aimVector(posX, posY, GameCanvas.player.getX(), GameCanvas.player.getY());
					Bullet.spawnEnemyObject(8, posX, posY, aim[0] >> 2, aim[1] >> 2);

				}
				break;
			case 2:
				// At tick 70, 17 pairs mirrored about the horizontal axis, using table entries 7,
				// 9, ... 39 with the horizontal part negated.
				if (tick == 70) {
					for (i = 0; i < 17; i++) {
						Bullet.spawnEnemyObject(7, posX, posY, -Bullet.cosTable[i * 2 + 7] * 3, Bullet.sinTable[i * 2 + 7] * 3);
						Bullet.spawnEnemyObject(7, posX, posY, -Bullet.cosTable[i * 2 + 7] * 3, -Bullet.sinTable[i * 2 + 7] * 3);
					}
				}
				break;
			case 3:
				spare = 0;
				// Ticks 12 to 18 give spare 0 to 6, each firing eight shots whose directions shift
				// with spare; the second block repeats this at ticks 87 to 93 with kind 7.
				if (tick >= 12 && tick < 19) {
					spare = (tick - 12);
					Bullet.spawnEnemyObject(1, posX, posY, -spare * 10, -40);
					Bullet.spawnEnemyObject(1, posX, posY, spare * 10, 40);
					Bullet.spawnEnemyObject(1, posX, posY, -40, spare * 10);
					Bullet.spawnEnemyObject(1, posX, posY, 40, -spare * 10);
					Bullet.spawnEnemyObject(1, posX, posY, -40 - spare * 7, -60 + spare * 7);
					Bullet.spawnEnemyObject(1, posX, posY, -40 + spare * 7, 60 + spare * 7);
					Bullet.spawnEnemyObject(1, posX, posY, 40 - spare * 7, -60 - spare * 7);
					Bullet.spawnEnemyObject(1, posX, posY, 40 + spare * 7, 60 - spare * 7);
				}
				if (tick >= 87 && tick < 94) {
					spare = (tick - 87);
					Bullet.spawnEnemyObject(7, posX, posY, -spare * 10, -40);
					Bullet.spawnEnemyObject(7, posX, posY, spare * 10, 40);
					Bullet.spawnEnemyObject(7, posX, posY, -40, spare * 10);
					Bullet.spawnEnemyObject(7, posX, posY, 40, -spare * 10);
					Bullet.spawnEnemyObject(7, posX, posY, -40 - spare * 7, -60 + spare * 7);
					Bullet.spawnEnemyObject(7, posX, posY, -40 + spare * 7, 60 + spare * 7);
					Bullet.spawnEnemyObject(7, posX, posY, 40 - spare * 7, -60 - spare * 7);
					Bullet.spawnEnemyObject(7, posX, posY, 40 + spare * 7, 60 - spare * 7);
				}
				break;
			case 4:
				// Ticks 31 to 39 give spare 26 to 34; at tick 31 the four angles are 2285, 2260,
				// 2235 and 2210 degrees, which sin reduces modulo 360.
				if (tick > 30 && tick < 40) {
					int angle;
					spare = (tick - 5) / 1;
					for (i = 3; i >= 0; i--) {
						angle = -90 + 90 * spare + (-40 + 25 * i);
						Bullet.spawnEnemyObject(6, posX, posY, cos(angle) >> 3, sin(angle) >> 3);
					}
				}
				break;
			case 5:
				// Ticks 61 to 79 give spare 1 to 19: vertical speed stays 32 while the horizontal
				// part sweeps with cos(20 * spare).
				if (tick > 60 && tick < 80) {
					spare = (tick - 60);
					Bullet.spawnEnemyObject(8, posX, posY, cos(spare * 20) >> 3, 32);
				}
				break;
			case 6:
				// Fires at ticks 1, 41 and 81 of type 2's 0 to 120 cycle.
				if (tick % 40 == 1) {
					Bullet.spawnEnemyObject(7, posX, posY, 0, 40);
					Bullet.spawnEnemyObject(7, posX, posY, -15, 35);
					Bullet.spawnEnemyObject(7, posX, posY, 15, 35);
					Bullet.spawnEnemyObject(7, posX, posY, -30, 30);
					Bullet.spawnEnemyObject(7, posX, posY, 30, 30);
				}
				break;
			case 7:
				// spare runs -39 to -30 over ticks 21 to 30, so three spokes 120 degrees apart
				// turn 25 degrees per tick.
				if (tick > 20 && tick < 31) {
					spare = (tick - 60);
					Bullet.spawnEnemyObject(2, posX, posY, cos(0 - spare * 25) >> 3, sin(0 - spare * 25) >> 3);
					Bullet.spawnEnemyObject(2, posX, posY, cos(120 - spare * 25) >> 3, sin(120 - spare * 25) >> 3);
					Bullet.spawnEnemyObject(2, posX, posY, cos(240 - spare * 25) >> 3, sin(240 - spare * 25) >> 3);
				}
				break;
			case 8:
				if (tick > 55 && tick <= 105) {
					// Only ticks 80 and 105 fire: two fans of nine from points 16 units left and
					// right of the boss.
					if (tick == 80 || tick == 105) {
						for (i = 0; i < 9; i++) {
							Bullet.spawnEnemyObject(5, posX - 16, posY, Bullet.cosTable[i * 2 + 16] * 4, Bullet.sinTable[i * 2 + 16] * 4);
							Bullet.spawnEnemyObject(5, posX + 16, posY, Bullet.cosTable[i * 2 + 16] * 4, Bullet.sinTable[i * 2 + 16] * 4);
						}
					}
				}
				break;
			case 9:
				if (tick >= 0 && tick < 80) {
					// Fires when tick is a multiple of 5 in the first half of each 40-tick block:
					// 0, 5, 10, 15, 40, 45, 50, 55; shifting aimVector's 256 by 3 gives 32 on the
					// longer axis.
					if ((tick - 0) % 40 < 20 && tick % 5 == 0) {

						int[] aim = aimVector(posX, posY, GameCanvas.player.getX(), GameCanvas.player.getY());
						Bullet.spawnEnemyObject(6, posX - 16, posY, aim[0] >> 3, aim[1] >> 3);
						Bullet.spawnEnemyObject(6, posX + 16, posY, aim[0] >> 3, aim[1] >> 3);

					}
				}
				break;
			case 10:
				// Ticks 100 to 119 give spare 70 to 89; the second shot reverses the first, and
				// unary minus binds before >>, so the negated value is shifted.
				if (tick >= 100 && tick < 120) {
					spare = (tick - 30);
					Bullet.spawnEnemyObject(3, posX, posY, cos(45 - 20 * spare) >> 3, sin(45 - 20 * spare) >> 3);
					Bullet.spawnEnemyObject(3, posX, posY, -cos(45 - 20 * spare) >> 3, -sin(45 - 20 * spare) >> 3);
				}
				break;
			case 11:
				// At tick 0 all three conditions hold, so both aimed shots and both fans fire
				// together.
				if (tick % 30 == 0) {
					int[] velocity = Bullet.computeVelocity(posX, posY, GameCanvas.player.getX(), GameCanvas.player.getY(), 4);
					Bullet.spawnEnemyObject(5, posX, posY, velocity[0], velocity[1]);
				}
				if (tick % 50 == 0) {
					int[] velocity = Bullet.computeVelocity(posX, posY, GameCanvas.player.getX(), GameCanvas.player.getY(), 6);
					Bullet.spawnEnemyObject(5, posX, posY, velocity[0], velocity[1]);
				}
				if (tick % 70 == 0) {
					for (i = 0; i < 9; i++) {
						Bullet.spawnEnemyObject(5, posX - 32, posY, -Bullet.cosTable[i * 2 + 16] * 4, Bullet.sinTable[i * 2 + 16] * 4);
						Bullet.spawnEnemyObject(5, posX + 32, posY, -Bullet.cosTable[i * 2 + 16] * 4, Bullet.sinTable[i * 2 + 16] * 4);
					}
				}
				break;
			case 12:
				// Random bursts at ticks 5 to 8, 15 to 18 and 25 to 28, three shots per tick.
				if (tick > 0 && tick < 30) {
					if (tick > 4 && tick < 9) {
						// nextInt() % 16 lies in -15 to 15, so Math.abs plus 16 yields index 16 to
						// 31; the % 7 form below yields 16 to 22.
						spare = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
						Bullet.spawnEnemyObject(0, posX, posY, Bullet.cosTable[spare] * 7, Bullet.sinTable[spare] * 7);
						spare = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
						Bullet.spawnEnemyObject(1, posX, posY, Bullet.cosTable[spare] * 7, Bullet.sinTable[spare] * 7);
						spare = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
						Bullet.spawnEnemyObject(4, posX, posY, Bullet.cosTable[spare] * 7, Bullet.sinTable[spare] * 7);

					}
					if (tick > 14 && tick < 19) {
						spare = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
						Bullet.spawnEnemyObject(1, posX, posY, Bullet.cosTable[spare] * 5, Bullet.sinTable[spare] * 5);
						spare = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
						Bullet.spawnEnemyObject(5, posX, posY, Bullet.cosTable[spare] * 5, Bullet.sinTable[spare] * 5);
						spare = Math.abs(GameCanvas.random.nextInt() % 7) + 16;
						Bullet.spawnEnemyObject(6, posX, posY, Bullet.cosTable[spare] * 5, Bullet.sinTable[spare] * 5);

					}
					if (tick > 24 && tick < 29) {
						spare = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
						Bullet.spawnEnemyObject(2, posX, posY, Bullet.cosTable[spare] * 6, Bullet.sinTable[spare] * 6);
						spare = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
						Bullet.spawnEnemyObject(1, posX, posY, Bullet.cosTable[spare] * 6, Bullet.sinTable[spare] * 6);
						spare = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
						Bullet.spawnEnemyObject(6, posX, posY, Bullet.cosTable[spare] * 6, Bullet.sinTable[spare] * 6);

					}
				}
				break;
			case 13:
				if (tick > 40 && tick < 140) {
					// Ticks 50 and 100 each fire a fan from an offset point plus a slower fan from
					// the centre; the offset point differs between the two ticks.
					if (tick == 50) {
						for (i = 0; i < 9; i++) {
							Bullet.spawnEnemyObject(7, posX - 19, posY - 63, -Bullet.cosTable[i * 2 + 16] * 5, Bullet.sinTable[i * 2 + 16] * 5);
							Bullet.spawnEnemyObject(7, posX, posY, -Bullet.cosTable[i * 2 + 16] * 3, Bullet.sinTable[i * 2 + 16] * 3);
						}
					}
					if (tick == 100) {
						for (i = 0; i < 9; i++) {
							Bullet.spawnEnemyObject(7, posX + 43, posY - 63, -Bullet.cosTable[i * 2 + 16] * 5, Bullet.sinTable[i * 2 + 16] * 5);
							Bullet.spawnEnemyObject(7, posX, posY, -Bullet.cosTable[i * 2 + 16] * 3, Bullet.sinTable[i * 2 + 16] * 3);
						}
					}
				}
				break;
			case 14:
				// One random shot per tick from offset (-19, -63) for ticks 160 to 179, then from
				// (43, -63) with the horizontal part negated for ticks 190 to 209.
				if (tick >= 160 && tick < 180) {
					spare = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
					Bullet.spawnEnemyObject(6, posX - 19, posY - 63, Bullet.cosTable[spare] * 6, Bullet.sinTable[spare] * 6);
				}
				if (tick >= 190 && tick < 210) {
					spare = Math.abs(GameCanvas.random.nextInt() % 16) + 16;
					Bullet.spawnEnemyObject(6, posX + 43, posY - 63, -Bullet.cosTable[spare] * 6, Bullet.sinTable[spare] * 6);
				}
				break;
			case 15:
				if (tick > 230 && tick < 290) {
					// Fans of seven from each side at ticks 235 and 285.
					if (tick == 235 || tick == 285 ) {
						for (i = 0; i < 7; i++) {
							Bullet.spawnEnemyObject(7, posX - 16, posY, Bullet.cosTable[i * 2 + 16] * 4, Bullet.sinTable[i * 2 + 16] * 4);
							Bullet.spawnEnemyObject(7, posX + 16, posY, -Bullet.cosTable[i * 2 + 16] * 4, Bullet.sinTable[i * 2 + 16] * 4);
						}
					}
					// Fires at 234, 237, 240 and 243 with spare 2, 3, 5 and 6; the else branch,
					// bounded by the outer tick < 290, fires at 282, 285 and 288 with spare 1, 2
					// and 4.
					if (tick >= 232 && tick < 246 && tick % 3 == 0) {
						spare = (tick - 230) / 2;
						Bullet.spawnEnemyObject(2, posX - 19, posY - 63, -Bullet.cosTable[spare * 2 + 16] * 5, Bullet.sinTable[spare * 2 + 16] * 5);
					}
					else if (tick >= 282 && tick < 296 && tick % 3 == 0) {
						spare = (tick - 280) / 2;
						Bullet.spawnEnemyObject(2, posX + 43, posY - 63, Bullet.cosTable[spare * 2 + 16] * 5, Bullet.sinTable[spare * 2 + 16] * 5);
					}
				}
				break;
			case 16:
				if (tick > 300 && tick < 350) {
					// spares[0] is within 0 to 5 at ticks 320 to 325 and spares[1] at 340 to 345;
					// index 1 fires index 0's seven shots with the horizontal parts negated.
					int [] spares = {(tick - 320), (tick- 340)};
					for (i = 0; i < 2; i++) {
						if (spares[i] < 6 && spares[i] >= 0) {
							if (i%2 == 0) {
								Bullet.spawnEnemyObject(3, posX, posY, spares[i] * 10, -60);
								Bullet.spawnEnemyObject(3, posX, posY, 60, spares[i] * 10);
								Bullet.spawnEnemyObject(3, posX, posY,  -60, -spares[i]* 10);
								Bullet.spawnEnemyObject(3, posX, posY, 60 + spares[i]*7, -60 + spares[i]*7);
								Bullet.spawnEnemyObject(3, posX, posY, 60 - spares[i]*7, 60 + spares[i]*7);
								Bullet.spawnEnemyObject(3, posX, posY, -60 + spares[i]*7, - 60 - spares[i]*7);
								Bullet.spawnEnemyObject(3, posX, posY, -60 - spares[i]*7, 60 - spares[i]*7);
							}else
							{
								Bullet.spawnEnemyObject(3, posX, posY, -spares[i] * 10, -60);
								Bullet.spawnEnemyObject(3, posX, posY, -60, spares[i] * 10);
								Bullet.spawnEnemyObject(3, posX, posY,  60, -spares[i]* 10);
								Bullet.spawnEnemyObject(3, posX, posY, -60 -spares[i]*7, -60 +spares[i]*7);
								Bullet.spawnEnemyObject(3, posX, posY, -60 +spares[i]*7, 60 +spares[i]*7);
								Bullet.spawnEnemyObject(3, posX, posY, 60 -spares[i]*7, - 60 -spares[i]*7);
								Bullet.spawnEnemyObject(3, posX, posY, 60 +spares[i]*7, 60 -spares[i]*7);
							}
						}
					}
				}
				break;
			case 17:
				// Ticks 50, 60, ... 210: seventeen volleys of five, on the same table entries as
				// effect 0.
				if (tick >= 50 && tick < 220 && tick % 10 == 0) {
					for (i = 4; i < 14; i += 2)
					{
						Bullet.spawnEnemyObject(2, posX, posY, Bullet.cosTable[i + 16] * 6, Bullet.sinTable[i + 16] * 6);
					}
				}
				break;
		}
	}

	public final int cos(int angle) {
		// cos is sin shifted by 90 degrees, so cos(0) = sin(90) = 256.
		return sin(angle + 90);
	}

	public final int sin(int angle) {

		// The sign comes from the angle and the lookup uses the absolute remainder, since Java's %
		// keeps the dividend's sign: sin(-100) uses abs 100 and returns -sineTable[80].
		int sign = angle < 0 ? -1 : 1;
		int abs = Math.abs(angle % 360);

		// Quadrants fold onto indices 0 to 90: sin(120) reads sineTable[60] = 221, and sin(270)
		// returns -sineTable[90] = -256.
		if (abs <= 90) {
			return sineTable[abs]*sign;
		}
		else if (abs <= 180) {
			return sineTable[180 - abs]*sign;
		}
		else if (abs <= 270) {
			return -sineTable[abs - 180]*sign;
		}
		else {
			return -sineTable[360 - abs]*sign;
		}

	}

	/**
	 * The longer axis gets ±256 and the shorter is scaled to it: from (88, 80) to (120, 160), vy =
	 * 256 and vx = 32 * 256 / 80 = 102; equal distances, even the same point, give ±256 on both
	 * axes without dividing.
	 */
	private int[] aimVector(int fromX, int fromY, int toX, int toY) {
		int vx = 0;
		int vy = 0;

		int scale = 256;

		int absDx = Math.abs(fromX - toX);
		int absDy = Math.abs(fromY - toY);

		if (absDx > absDy) {
			vx = (fromX > toX) ? (-scale) : scale;
			vy = (fromY > toY) ? -(absDy * scale) / absDx : (absDy * scale) / absDx;
		}
		else if (absDx < absDy) {
			vx = (fromX > toX) ? -(absDx * scale) / absDy : (absDx * scale) / absDy;
			vy = (fromY > toY) ? (-scale) : scale;
		}
		else {
			vx = (fromX > toX) ? (-scale) : scale;
			vy = (fromY > toY) ? (-scale) : scale;
		}
		return new int[] { vx, vy };
	}

	public void updateBounds(int which) {
		// Box offsets from the animation data are added to the position; indices 0 and 2 are x
		// edges, 1 and 3 y edges.
		int[] boundBox = animation.getBox(which);

		bounds[0] = posX + boundBox[0];
		bounds[2] = posX + boundBox[2];

		bounds[1] = posY + boundBox[1];
		bounds[3] = posY + boundBox[3];
	}

	private final boolean isPaused() {
		return pauseTicks > 0;
	}

	/**
	 * On a fatal hit the boss goes inactive, which stops update and render. It also awards score,
	 * clears enemyObjects and leaves a kind-20 shot at a per-type offset. A hit that does not kill
	 * only sets hurt for render.
	 */
	public void takeDamage(int damage) {
		// Health can go below zero; isDead tests <= 0.
		health -= damage;
		if (health <= 0) {
			active = false;
			GameCanvas.player.addScore(score);

			Bullet.clearEnemyObjects();

			switch (type) {
				case 0:
					Bullet.spawnHeroShot(20, posX + 13, posY - 25, 0, 0);
					break;
				case 1:
					Bullet.spawnHeroShot(20, posX, posY - 30, 0, 0);
					break;
				case 2:
					Bullet.spawnHeroShot(20, posX, posY - 37, 0,0);
					break;
				case 3:
					Bullet.spawnHeroShot(20, posX, posY, 0,0);
					break;
				case 4:
					Bullet.spawnHeroShot(20, posX + 13, posY - 25, 0,0);
					break;
			}
		}
		else {
			hurt = true;
		}
	}

	public final boolean isDead() {
		return health <= 0;
	}

	public final int getAttackPower() {
		return attackPower;
	}
}
