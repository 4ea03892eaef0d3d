/*
 * Keeps two fixed pools of reusable objects in 1/8-pixel coordinates. The spawn methods fill the
 * first free slot. updateAll moves each active object by its velocity once per tick and retires it
 * outside the -20..196 by -20..228 pixel area. The collision methods build one shared hit box from
 * the current sprite frame and then apply damage, pickups or conversion. The draw methods render
 * objects and advance their frames. loadResources must run first, because it creates the sprite
 * and fills both pools.
 */
import javax.microedition.lcdui.Image;

/**
 * Pooled projectile, item or effect. heroShots (30 slots) is checked against enemies and
 * enemyObjects (100 slots) against the hero. A spawn is dropped silently when its pool is full.
 */
public class Bullet {
	/**
	 * Selects both the sprite group and the behaviour: 0–8 are shots against the hero, 9 their
	 * stationary form, 10–18 hero shots and bombs, 20 is spawned when the hero dies, and 21–25 are
	 * passed to collectItem as kind - 21.
	 */
	private int kind;

	private boolean active = false;

	// 坐标以 1/8 像素为单位存储
	private int xPos;

	private int yPos;

	/**
	 * Added to xPos every tick, so it is measured in 1/8 pixel per tick; a value of -165 moves
	 * about 20.6 pixels per tick.
	 */
	private int velX;

	private int velY;

	/**
	 * Counts ticks since spawn; only kind 7 reads it.
	 */
	private int age;

	/**
	 * Advanced only in draw, and only when animate is true, so an object's animation pauses
	 * whenever drawing runs without animate.
	 */
	private int frame;

	private static Bullet[] heroShots = new Bullet[30];

	private static Bullet[] enemyObjects = new Bullet[100];

	private static Sprite bulletSprite;

	private static Image bulletImage;

	/**
	 * Shared scratch box holding x0, y0, x1, y1 in pixels; every computeHitBox call overwrites it,
	 * so it must be tested straight after it is built.
	 */
	private static int[] hitBox = new int[4];

	/**
	 * Entry i pairs with sinTable[i]; values run from -10 to 10, forming direction vectors at
	 * scale 10.
	 */
	public static final int[] cosTable = { 10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2 };

	public static final int[] sinTable = { 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10 };

	// 静态方法加载子弹数据和图片及缓冲大小
	public static void loadResources() {
		bulletSprite = new Sprite("/bullet.xy");
		bulletImage = GameCanvas.loadImage("/bullet.png");
		for (int i = 0; i < heroShots.length; i++)
			heroShots[i] = new Bullet();
		for (int i = 0; i < enemyObjects.length; i++)
			enemyObjects[i] = new Bullet();
	}

	// 生成攻击敌人的子弹
	public static void spawnHeroShot(int kind, int posX, int posY, int velX, int velY) {
		// First-fit scan. Positions arrive in whole pixels and are shifted left by 3 (posX 88
		// becomes 704), while velocities are already in 1/8 units.
		for (int i = 0; i < heroShots.length; i++) {
			Bullet bullet = heroShots[i];
			if (!bullet.active) {
				bullet.active = true;
				bullet.kind = kind;
				bullet.frame = 0;
				bullet.age = 0;
				bullet.xPos = posX << 3;
				bullet.yPos = posY << 3;
				bullet.velX = velX;
				bullet.velY = velY;
				// Only one slot is filled per call.
				break;
			}
		}
	}

	// 生成敌方子弹、道具或特效
	public static void spawnEnemyObject(int kind, int posX, int posY, int velX, int velY) {
		for (int i = 0; i < enemyObjects.length; i++) {
			Bullet bullet = enemyObjects[i];
			if (!bullet.active) {
				bullet.active = true;
				bullet.kind = kind;
				bullet.frame = 0;
				bullet.age = 0;
				bullet.xPos = posX << 3;
				bullet.yPos = posY << 3;
				bullet.velX = velX;
				bullet.velY = velY;
				break;
			}
		}
	}

	// 子弹和敌人碰撞
	public static final void checkEnemyHits(Enemy enemy) {
		for (int i = 0; i < heroShots.length; i++) {
			Bullet bullet = heroShots[i];

			if (bullet.active) {
				// The box is rebuilt for each bullet from its current kind and frame, so an
				// animated shot can change size from frame to frame.
				bullet.computeHitBox(bulletSprite.getIndex(bullet.kind, bullet.frame));

				if (Sprite.intersects(enemy.getBounds(), getHitBox())) {
					switch (bullet.kind) {
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
						// Kinds 10–15 deal the player's type- and stance-based damage and are used
						// up on their first hit.
						enemy.takeDamage(GameCanvas.player.getAttackDamage());
						bullet.active = false;
						break;
					case 16:
					case 17:
					case 18:
						// Kinds 16–18 deal 20 on every check and stay active, so they hit again on
						// each call while they overlap; 16 and 17 end in draw, and 18 ends by
						// leaving the area.
						enemy.takeDamage(20);
					}
				}
			}
		}
	}

	// 检查主角和子弹的碰撞
	public static final void checkHeroHits(Hero hero, boolean againstBody) {
		for (int i = 0; i < enemyObjects.length; i++) {
			Bullet bullet = enemyObjects[i];
			if (bullet.active) {
				int[] bounds;
				// true checks bounds and applies damage or pickup. false checks hitBounds and
				// turns shots into stationary kind 9, which no case handles afterwards.
				if (againstBody)
					bounds = hero.getBounds();
				else
					bounds = hero.getHitBounds();
				bullet.computeHitBox(bulletSprite.getIndex(bullet.kind, bullet.frame));
				if (Sprite.intersects(bounds, getHitBox())) {
					switch (bullet.kind) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						if (againstBody) {
							// While the hero is invulnerable the shot stays active and can still
							// hit once the timer runs out.
							if (!GameCanvas.player.isInvulnerable()) {
								// Kinds 0–4 use CombatUnit.attackPower, and kinds 5–8 below use
								// GameCanvas.battle.getAttackPower().
								GameCanvas.player.takeDamage(CombatUnit.attackPower);
								bullet.active = false;
							}
						} else {
							bullet.kind = 9;
							bullet.frame = 0;
							bullet.velX = 0;
							bullet.velY = 0;
						}
						break;
					case 5:
					case 6:
					case 7:
					case 8:
						if (againstBody) {
							if (!GameCanvas.player.isInvulnerable()) {
								GameCanvas.player.takeDamage(GameCanvas.battle.getAttackPower());
								bullet.active = false;
							}
						} else {
							bullet.kind = 9;
							bullet.frame = 0;
							bullet.velX = 0;
							bullet.velY = 0;
						}
						break;
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
						if (againstBody) {
							// Kind 21 gives item 0 and kind 25 gives item 4; items are only
							// collected on the body pass.
							GameCanvas.player.collectItem(bullet.kind - 21);
							bullet.active = false;
						}
					}
				}
			}
		}
	}

	public static void updateAll() {
		for (int i = 0; i < heroShots.length; i++) {
			Bullet bullet = heroShots[i];
			if (bullet.active) {
				bullet.xPos += bullet.velX;
				bullet.yPos += bullet.velY;
				bullet.age++;
				// The test uses whole pixels, so a shot at y = -20 stays live and one at y = -21
				// is retired.
				if (bullet.xPos >> 3 < -20 | bullet.xPos >> 3 > 196 | (bullet.yPos >> 3 < -20 | bullet.yPos >> 3 > 228))
					bullet.active = false;
			}
		}
		for (int i = 0; i < enemyObjects.length; i++) {
			Bullet bullet = enemyObjects[i];
			if (bullet.active) {
				switch (bullet.kind) {
				case 7:
					// 停顿后转向主角
					if (bullet.age == 15) {
						bullet.velX = 0;
						bullet.velY = 0;
					}
					// At age 25 the shot re-aims at the hero's current pixel position; multiplier
					// 4 gives a long-axis speed of 36, which is 4.5 pixels per tick.
					if (bullet.age == 25) {
						int[] velocity = computeVelocity(bullet.xPos >> 3, bullet.yPos >> 3, GameCanvas.player.posX, GameCanvas.player.posY, 4);
						bullet.velX = velocity[0];
						bullet.velY = velocity[1];
					}
					break;
				}
				// The velocity is changed before this move, so a new heading takes effect in the
				// same tick.
				bullet.xPos += bullet.velX;
				bullet.yPos += bullet.velY;
				bullet.age++;
				if (bullet.xPos >> 3 < -20 | bullet.xPos >> 3 > 196 | (bullet.yPos >> 3 < -20 | bullet.yPos >> 3 > 228))
					bullet.active = false;
			}
		}
	}

	private void computeHitBox(int frameIdx) {
		int[] box = bulletSprite.getBox(frameIdx);
		// Sprite box offsets are relative to the object's origin, so the pixel position is added
		// to each edge.
		hitBox[0] = box[0] + (xPos >> 3);
		hitBox[2] = box[2] + (xPos >> 3);
		hitBox[1] = box[1] + (yPos >> 3);
		hitBox[3] = box[3] + (yPos >> 3);
	}

	private static final int[] getHitBox() {
		return hitBox;
	}

	public static final void drawHeroShots(boolean animate) {
		for (int i = 0; i < heroShots.length; i++)
			heroShots[i].draw(animate);
	}

	public static final void drawEnemyObjects(boolean animate) {
		for (int i = 0; i < enemyObjects.length; i++)
			enemyObjects[i].draw(animate);
	}

	private void draw(boolean animate) {
		if (!active)
			return;
		int index = bulletSprite.getIndex(kind, frame);
		bulletSprite.drawFrame(bulletImage, xPos >> 3, yPos >> 3, false, false, index);

		if (animate) {
			frame++;
			// Kinds 9, 16, 17, 19 and 20 play once and vanish; every other kind loops from frame
			// 0.
			if (bulletSprite.isGroupEnd(kind, frame)) {
				switch (kind) {
				case 9:
				case 16:
				case 17:
				case 19:
				case 20:
					active = false;
					break;
				default:
					frame = 0;
					break;
				}
			}
		}
	}

	public static final void resetAll() {
		clearHeroShots();
		clearEnemyObjects();
	}

	public static void clearHeroShots() {
		for (int i = 0; i < heroShots.length; i++)
			heroShots[i].active = false;
	}

	public static void clearEnemyObjects() {
		for (int i = 0; i < enemyObjects.length; i++)
			enemyObjects[i].active = false;
	}

	// 计算从起点指向终点的速度，长轴分量固定为 9，再乘以倍数
	public static int[] computeVelocity(int startX, int startY, int endX, int endY, int multiplier) {
		int velX = 0, velY = 0;
		int speed = 9;
		// The longer axis gets speed 9 and the other axis is scaled by integer division. For
		// example, (0,0) to (20,10) gives 9 and 9*10/20 = 4, and multiplier 4 returns (36,16).
		if (Math.abs(startX - endX) > Math.abs(startY - endY)) {
			velX = (endX >= startX ? speed : -speed);
			velY = (endY >= startY ? speed * Math.abs(startY - endY) / Math.abs(startX - endX) : -speed * Math.abs(startY - endY) / Math.abs(startX - endX));
		} else if (Math.abs(startX - endX) < Math.abs(startY - endY)) {
			velY = (endY >= startY ? speed : -speed);
			velX = (endX >= startX ? speed * Math.abs(startX - endX) / Math.abs(startY - endY) : -speed * Math.abs(startX - endX) / Math.abs(startY - endY));
		} else {
			// This branch also handles equal deltas, including identical points, which yield (9,9)
			// because the >= tests are true.
			velX = (endX >= startX ? speed : -speed);
			velY = (endY >= startY ? speed : -speed);
		}
		return new int[] { velX * multiplier, velY * multiplier };
	}
}
