/*
 * Runs the player. Each update reads keys through GameCanvas and advances a state machine: 0, 2
 * and 4 in one stance, 6 and 8 in the other, 10 and 11 as transitions, and 12 and 13 after a lost
 * life. It then fires into Bullet's hero pool, moves within a clamped area, refills both boxes and
 * runs the two collision passes. drawAndAnimate separately advances frameIndex and sets
 * animationEnded, which update reads on the next tick. heroType, stance, chargeLevel and
 * chargeLocked are static and shared. loadSprites must run before drawing or updating.
 */
import javax.microedition.lcdui.Image;

/**
 * Player character. Reuses the bounds and hitBounds arrays inherited from Enemy, which
 * updateBounds refills every update.
 */
public class Hero extends Enemy {
	private boolean alive;

	/**
	 * Set to 20 by a hit; while positive, takeDamage ignores damage and states 0–8 are drawn with
	 * group state + 1.
	 */
	private int invulnerableTimer;

	private int blockTimer;

	private int dodgeTimer;

	private int skillTimer;

	/**
	 * Set to 20 when states 12 or 13 finish; while positive, group 14 is drawn over the hero.
	 */
	private int attackTimer;

	public int posX;

	public int posY;

	public int health;

	public int lives = 0;

	/**
	 * Countdown used by shoot: it fires when the counter is 0 and then resets it to 3, so one
	 * volley every 4 calls.
	 */
	private int shootCounter;

	/**
	 * Ranges 0–2 and selects the volley size; a lost life resets it to 0.
	 */
	private int weaponLevel;

	private Image image;

	private int bombs;

	private Sprite animation;

	public int frameIndex, state;

	/**
	 * Set by drawAndAnimate at the end of a group and cleared only by setState; update uses it for
	 * one-shot transitions.
	 */
	private boolean animationEnded;

	private boolean looping;

	public static byte heroType = 0;

	/**
	 * Rises by 1 per tick while the fire key is held, up to maxCharge. After release it drops by 1
	 * per tick and may go negative until update clamps it.
	 */
	public static byte chargeLevel = 0;

	private int maxCharge = 18;

	public static boolean chargeLocked = false;

	/**
	 * Rows are heroType and columns are stance; getAttackDamage reads it for hero shot kinds
	 * 10–15.
	 */
	private static final int[][] attackDamage = { { 5, 10 }, { 4, 10 }, { 6, 10 } };

	/**
	 * Pixels moved per update, indexed like attackDamage.
	 */
	private static final int[][] moveSteps = { { 7, 9 }, { 9, 9 }, { 6, 9 } };

	public static byte stance = 0;

	/**
	 * Reloaded from GameCanvas.score by every initialize.
	 */
	public int score;

	// 英雄构造函数
	public Hero() {
		initialize();
	}

	// 加载人物图片和动画文件
	public void loadSprites() {
		animation = new Sprite("/hero" + heroType + ".xy");
		image = GameCanvas.loadImage("/hero" + heroType + ".png");
	}

	// 重生
	public void respawn() {
		// Unlike resetState, this also restores lives to 3.
		lives = 3;
		weaponLevel = 0;
		bombs = 2;
		initialize();
	}

	// 清空武器后重新初始化
	public void resetState() {
		weaponLevel = 0;
		bombs = 2;
		initialize();
	};

	// 初始化数据
	public void initialize() {
		// Keeps lives, and leaves weaponLevel and bombs to the caller.
		score = GameCanvas.score;
		alive = true;
		health = 116;
		// setState returns early if the state is already 0, so frameIndex is not reset in that
		// case.
		setState(0);
		posX = 88;
		posY = 178;
		invulnerableTimer = 0;
		attackTimer = 0;
		blockTimer = 0;
		dodgeTimer = 0;
		skillTimer = 0;
	}

	// 主角动画绘制
	public void drawAndAnimate(boolean animate) {
		if (!alive)
			return;

		int i = 0;
		// While invulnerable, states 0–8 use the next group and states 10–13 their own group.
		if (isInvulnerable()) {
			switch (state) {
			case 0:
			case 2:
			case 4:
			case 6:
			case 8:
				i = animation.getIndex(state + 1, frameIndex);
				animation.drawFrame(image, posX, posY, false, false, i);
				break;
			case 10:
			case 11:
			case 12:
			case 13:
				i = animation.getIndex(state, frameIndex);
				animation.drawFrame(image, posX, posY, false, false, i);
			}
		} else {
			i = animation.getIndex(state, frameIndex);
			animation.drawFrame(image, posX, posY, false, false, i);
		}

		// The overlay reuses the hero's frameIndex, so group 14 needs at least as many frames as
		// the base group.
		if (isAttacking())
			switch (state) {
			case 0:
			case 2:
			case 4:
			case 6:
			case 8:
				i = animation.getIndex(14, frameIndex);
				animation.drawFrame(image, posX, posY, false, false, i);
				break;
			case 10:
			case 11:
			case 12:
			case 13:
				i = animation.getIndex(14, frameIndex);
				animation.drawFrame(image, posX, posY, false, false, i);
			}
		if (isBlocking())
			switch (state) {
			case 0:
			case 2:
			case 4:
				;
			}

		// The end check runs even without animate, so animationEnded can still be set on a frame
		// that does not advance.
		if (animate)
			frameIndex++;
		if (animation.isGroupEnd(state, frameIndex)) {
			animationEnded = true;
			// A non-looping group holds its last frame, so animationEnded stays true until
			// setState clears it.
			if (looping)
				frameIndex = 0;
			else
				frameIndex = animation.getGroupSize(state) - 1;
		}
	}

	// 设置主角状态
	public void setState(int newstate) {
		// Repeated calls with the same state do not restart the animation.
		if (state == newstate)
			return;
		state = newstate;
		frameIndex = 0;
		animationEnded = false;
	}

	// 主角行为统一管理
	public void update() {
		if (!alive)
			return;
		// Clears the lock once a charged burst has used up the charge, and clamps the value after
		// the release decrements.
		if (chargeLevel <= 0) {
			chargeLevel = 0;
			chargeLocked = false;
		}
		// Sampled before collisions. A timer that a hit sets this tick is not decremented this
		// tick; attackTimer is tested live below, so a value set by case 12 drops to 19 at once.
		boolean invulnerable = isInvulnerable();
		boolean blocking = isBlocking();
		boolean dodging = isDodging();
		boolean skillActive = isSkillActive();
		int nextState = state;

		switch (state) {
		case 0:
			// Later checks override earlier ones, so isKeyDown(262144) wins over the held-key
			// moves.
			if (GameCanvas.isKeyHeld(2052))
				nextState = 2;
			else if (GameCanvas.isKeyHeld(8200))
				nextState = 4;
			if (GameCanvas.isKeyDown(262144))
				nextState = 10;
			if (!chargeLocked) {
				if (GameCanvas.isKeyHeld(4112)) {
					if (chargeLevel < maxCharge)
						chargeLevel++;
				} else {
					if (chargeLevel == maxCharge) {
						// A release at full charge starts a burst: chargeShot then runs once per
						// tick at levels 18 down to 1. For heroType 0 that fires at 18, 15, 12, 9,
						// 6 and 3, which makes six volleys.
						chargeLocked = true;
						chargeShot();
					} else {
						// Below full charge, each released tick fires a normal shot, which shoot
						// throttles.
						shoot();
					}
					chargeLevel--;
				}
			} else {
				chargeShot();
				chargeLevel--;
			}
			looping = true;
			break;
		case 2:
			if (!GameCanvas.isKeyHeld(2052))
				nextState = 0;
			if (GameCanvas.isKeyHeld(8200))
				nextState = 4;
			if (GameCanvas.isKeyDown(262144))
				nextState = 10;
			if (!chargeLocked) {
				if (GameCanvas.isKeyHeld(4112)) {
					if (chargeLevel < maxCharge)
						chargeLevel++;
				} else {
					if (chargeLevel == maxCharge) {
						chargeLocked = true;
						chargeShot();
					} else {
						shoot();
					}
					chargeLevel--;
				}
			} else {
				chargeShot();
				chargeLevel--;
			}
			looping = true;
			break;
		case 4:
			if (GameCanvas.isKeyHeld(2052))
				nextState = 4;
			if (!GameCanvas.isKeyHeld(8200))
				nextState = 0;
			if (GameCanvas.isKeyDown(262144))
				nextState = 10;
			if (!chargeLocked) {
				if (GameCanvas.isKeyHeld(4112)) {
					if (chargeLevel < maxCharge)
						chargeLevel++;
				} else {
					if (chargeLevel == maxCharge) {
						chargeLocked = true;
						chargeShot();
					} else {
						shoot();
					}
					chargeLevel--;
				}
			} else {
				chargeShot();
				chargeLevel--;
			}
			looping = true;
			break;
		case 6:
			if (GameCanvas.isKeyDown(262144))
				nextState = 11;
			// In state 6, releasing at full charge drops a bomb; otherwise isKeyUp moves to state
			// 8. Every tick without the key held resets the charge to 0.
			if (GameCanvas.isKeyHeld(4112)) {
				if (chargeLevel < maxCharge)
					chargeLevel++;
			} else {
				if (chargeLevel == maxCharge)
					dropBomb();
				else if (GameCanvas.isKeyUp(4112))
					nextState = 8;
				chargeLevel = 0;
			}
			looping = true;
			break;
		case 8:
			// State 8 loops, so animationEnded becomes true after its first pass.
			if (animationEnded)
				nextState = 6;
			if (GameCanvas.isKeyDown(262144))
				nextState = 11;
			if (GameCanvas.isKeyHeld(4112) && chargeLevel < maxCharge)
				chargeLevel++;
			looping = true;
			break;
		// States 10 and 11 play once and switch stance, 1 on the way to state 6 and 0 on the way
		// to state 0. Stance selects the moveSteps and attackDamage columns.
		case 10:
			stance = 1;
			if (animationEnded)
				nextState = 6;
			looping = false;
			break;
		case 11:
			stance = 0;
			if (animationEnded)
				nextState = 0;
			looping = false;
			break;
		case 12:
			// When the animation ends, full health, 20 ticks of invulnerability and the attack
			// overlay are restored.
			if (animationEnded) {
				nextState = 0;
				health = 116;
				invulnerableTimer = 20;
				attackTimer = 20;
			}
			break;
		case 13:
			if (animationEnded) {
				nextState = 6;
				health = 116;
				invulnerableTimer = 20;
				attackTimer = 20;
			}
			break;
		}
		setState(nextState);
		// Moving after the state change means the boxes below use the new state and position.
		moveByInput();
		updateBounds(animation.getIndex(state, frameIndex));
		// Order matters. The false pass first turns shots touching hitBounds into kind 9, which
		// the true pass ignores. Only shots touching bounds but not hitBounds deal damage.
		Bullet.checkHeroHits(this, false);
		Bullet.checkHeroHits(this, true);

		if (invulnerable)
			invulnerableTimer--;
		if (isAttacking())
			attackTimer--;
		if (blocking)
			blockTimer--;
		if (dodging)
			dodgeTimer--;
		if (skillActive)
			skillTimer--;
	}

	// 按键控制
	private void moveByInput() {
		int directions = getInputDirections();
		// Example: heroType 0 in stance 0 moves 7 pixels per update.
		int step = moveSteps[heroType][stance];

		// Up wins over down and left over right when both are held; y is clamped to 40..183 and x
		// to 13..163.
		if ((directions & 0x1) != 0) {
			this.posY -= step;
			if (this.posY < 40)
				this.posY = 40;
		} else if ((directions & 0x2) != 0) {
			this.posY += step;
			if (this.posY > 183)
				this.posY = 183;
		}

		if ((directions & 0x4) != 0) {
			this.posX -= step;
			if (this.posX < 13)
				this.posX = 13;
		} else if ((directions & 0x8) != 0) {
			posX += step;
			if (posX > 163)
				posX = 163;
		}
	}

	// 按键状态：1 上，2 下，4 左，8 右
	private int getInputDirections() {
		int directions = 0;

		if (GameCanvas.isKeyHeld(1793)) {
			directions |= 1;
		}
		if (GameCanvas.isKeyHeld(114690)) {
			directions |= 2;
		}
		if (GameCanvas.isKeyHeld(18692)) {
			directions |= 4;
		}
		if (GameCanvas.isKeyHeld(74760)) {
			directions |= 8;
		}
		return directions;
	}

	// 普通射击
	private void shoot() {
		switch (state) {
		case 0:
		case 2:
		case 4:
			// Post-decrement: the counter persists across states, so the first shot after a state
			// change may wait up to 3 calls.
			if (shootCounter-- == 0) {
				shootCounter = 3;
				switch (weaponLevel) {
				case 0:
					// Kind 10 + heroType gives 10–12; velocities are in 1/8 pixel, so -165 is
					// about 20.6 pixels up per tick.
					Bullet.spawnHeroShot(10 + heroType, posX, posY, 0, -165);
					break;
				case 1:
					Bullet.spawnHeroShot(10 + heroType, posX, posY, -35, -150);
					Bullet.spawnHeroShot(10 + heroType, posX, posY, 35, -150);
					break;
				case 2:
					Bullet.spawnHeroShot(10 + heroType, posX, posY, 0, -165);
					Bullet.spawnHeroShot(10 + heroType, posX, posY, -35, -150);
					Bullet.spawnHeroShot(10 + heroType, posX, posY, 35, -150);
					break;
				}
			}
			break;
		case 6:
			if (shootCounter-- == 0)
				shootCounter = 2;
			break;
		}
	}

	// 蓄力满后的攻击，弹数随武器等级增加
	private void chargeShot() {
		switch (state) {
		case 0:
		case 2:
		case 4:
			switch (heroType) {
			case 0:
				if (chargeLevel % 3 == 0)
					switch (weaponLevel) {
					case 0:
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 0, -165);
						break;
					case 1:
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 0, -165);
						Bullet.spawnHeroShot(13 + heroType, posX, posY, -25, -135);
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 25, -135);
						break;
					case 2:
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 0, -165);
						Bullet.spawnHeroShot(13 + heroType, posX, posY, -50, -150);
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 50, -150);
						Bullet.spawnHeroShot(13 + heroType, posX, posY, -25, -135);
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 25, -135);
						break;
					}
				break;
			case 1:
				if (chargeLevel % 2 == 0)
					switch (weaponLevel) {
					case 0:
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 0, -160);
						break;
					case 1:
						// heroType 1 widens its volley with parallel shots offset in x instead of
						// angled ones.
						Bullet.spawnHeroShot(13 + heroType, posX - 10, posY, 0, -160);
						Bullet.spawnHeroShot(13 + heroType, posX + 10, posY, 0, -160);
						break;
					case 2:
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 0, -160);
						Bullet.spawnHeroShot(13 + heroType, posX - 20, posY, 0, -160);
						Bullet.spawnHeroShot(13 + heroType, posX + 20, posY, 0, -160);
						break;
					}
				break;
			case 2:
				if (chargeLevel % 3 == 0)
					switch (weaponLevel) {
					case 0:
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 0, -165);
						break;
					case 1:
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 0, -165);
						Bullet.spawnHeroShot(13 + heroType, posX, posY, -35, -135);
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 35, -135);
						break;
					case 2:
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 0, -165);
						Bullet.spawnHeroShot(13 + heroType, posX, posY, -70, -150);
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 70, -150);
						Bullet.spawnHeroShot(13 + heroType, posX, posY, -35, -135);
						Bullet.spawnHeroShot(13 + heroType, posX, posY, 35, -135);
						break;
					}
				break;
			}
			break;
		}
	}

	// 释放炸弹并清除敌方子弹
	private void dropBomb() {
		// With no bombs left nothing happens, and the enemy pool is not cleared.
		if (bombs <= 0)
			return;
		switch (heroType) {
		case 0:
			// A stationary effect at the fixed point (88,104); draw removes it when its animation
			// ends, and it hits enemies for 20 on each check.
			Bullet.spawnHeroShot(16 + heroType, 88, 104, 0, 0);
			break;
		case 1:
			Bullet.spawnHeroShot(17, 88, 104, 0, 0);
			break;
		case 2:
			// Five kind 18 shots in a row moving upward, with the outer ones slower (-115 against
			// -155).
			Bullet.spawnHeroShot(18, posX, posY - 30, 0, -155);
			Bullet.spawnHeroShot(18, posX - 35, posY - 30, 0, -135);
			Bullet.spawnHeroShot(18, posX + 35, posY - 30, 0, -135);
			Bullet.spawnHeroShot(18, posX - 70, posY - 30, 0, -115);
			Bullet.spawnHeroShot(18, posX + 70, posY - 30, 0, -115);
			break;
		}
		bombs--;
		// Empties the entire enemyObjects pool, items lying on screen included.
		Bullet.clearEnemyObjects();
	}

	// 更新人物边界
	public void updateBounds(int index) {
		// Box entries are x0, y0, x1, y1 relative to the hero's position.
		int[] box = animation.getBox(index);
		bounds[0] = posX + box[0];
		bounds[2] = posX + box[2];
		bounds[1] = posY + box[1];
		bounds[3] = posY + box[3];
		int[] hitbox = animation.getHitBox(index);
		hitBounds[0] = posX + hitbox[0];
		hitBounds[2] = posX + hitbox[2];
		hitBounds[1] = posY + hitbox[1];
		hitBounds[3] = posY + hitbox[3];
	}

	// 道具拾取
	public void collectItem(int index) {
		// index is the item kind minus 21. Every pickup adds 200 at the end, and a capped pickup
		// adds another 200; for example, weapon at level 2 gives 400 and item 2 gives 500.
		switch (index) {
		case 0:
			weaponLevel++;
			if (weaponLevel > 2) {
				weaponLevel = 2;
				addScore(200);
			}
			break;
		case 1:
			health += 30;
			// The bonus also applies when health lands on exactly 116.
			if (health >= 116) {
				health = 116;
				addScore(200);

			}
			break;
		case 2:
			addScore(300);
			break;
		case 3:
			lives++;
			if (lives > 6) {
				lives = 6;
				addScore(200);

			}
			break;
		case 4:
			bombs++;
			if (bombs > 6) {
				bombs = 6;
				addScore(200);

			}
			break;
		}
		addScore(200);
	}

	// 主角受到伤害
	public void takeDamage(int damage) {
		if (isInvulnerable())
			return;
		health -= damage;
		if (health <= 0) {
			if (lives > 0) {
				// From states 10–13 no case matches, so the state is kept while a life is still
				// spent and health stays at or below 0.
				switch (state) {
				case 0:
				case 2:
				case 4:
					setState(12);
					break;
				case 6:
				case 8:
					setState(13);
					break;
				}
				lives--;
				invulnerableTimer = 20;
				weaponLevel = 0;
			} else {
				// With no lives left, update and drawAndAnimate stop, and a kind 20 object is
				// spawned into the enemy pool at the hero's position.
				alive = false;
				Bullet.spawnEnemyObject(20, posX, posY, 0, 0);
			}
		} else {
			// A hit that is survived gives 20 ticks of invulnerability.
			invulnerableTimer = 20;
		}
	}

	// 获取当前积分
	public final int getScore() {
		return this.score;
	}

	// 增加分数
	public final void addScore(int i) {
		score += i;
	}

	// 判断是否存活
	public final boolean isAlive() {
		return alive;
	}

	// 判断是否有无敌状态
	public final boolean isInvulnerable() {
		return invulnerableTimer > 0;
	}

	// 判断是否处于攻击状态
	public final boolean isAttacking() {
		return attackTimer > 0;
	}

	// 判断是否处理格挡
	public final boolean isBlocking() {
		return blockTimer > 0;
	}

	// 判断是否处于技能状态
	public final boolean isSkillActive() {
		return skillTimer > 0;
	}

	// 判断是否处于躲避状态
	private final boolean isDodging() {
		return dodgeTimer > 0;
	}

	// 获取炸弹数目
	public final int getBombs() {
		return bombs;
	}

	// 按人物类型和姿态取值，用作子弹对敌人的伤害
	public final int getAttackDamage() {
		// Example: heroType 1 in stance 0 returns 4.
		return attackDamage[heroType][stance];
	}

	// 获取人物横坐标
	public final int getX() {
		return posX;
	}

	// 获取人物纵坐标
	public final int getY() {
		return posY;
	}

}
