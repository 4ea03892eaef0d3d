/**
 * Holds two four-int boxes, bounds and hitBounds, and requires subclasses to handle damage.
 */
public abstract class Enemy {
	public int[] bounds = new int[4];
	public int[] hitBounds = new int[4];

	public abstract void takeDamage(int dmg);

	public final int[] getBounds() {
		return bounds;
	}

	public final int[] getHitBounds() {
		return hitBounds;
	}
}
