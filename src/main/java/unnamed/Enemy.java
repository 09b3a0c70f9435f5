/*
 * Drives one enemy as a small state machine: idle (0), walking out (1), walking back (2),
 * attacking (3), reacting to a hit (4) and dying (5). The constructor copies seven animations from
 * the loader by name and registers itself as listener on most of them. Animation callbacks, not
 * update alone, move the enemy back from an attack or a hit. Update is called each tick to advance
 * the current animation and the state. takeHit, hitTest and rollDamage exchange damage with other
 * code, and dead and deathAnimationEnded report the outcome.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy implements AnimationListener {
	private FrameCanvas display;

	// 动画相关
	private Animation[] animations; // 动画列表
	private Image[] images; // 动画精灵
	
	private Random random; // 随机数
	private PausableTimer timer; // 计时器

	// 敌人相关
	public boolean dead; // 死亡
	public boolean deathAnimationEnded; // 死亡动画已结束
	/**
	 * True only during the single update in which the attack animation moves from frame 0 to frame
	 * 1; rollDamage deals damage only in that window.
	 */
	private boolean inRange; // 攻击动画命中帧
	private int state; // 敌人状态
	/**
	 * Selects which animation is drawn and updated: 0 idle, 1 right, 2 left, 3 attack, 4 hit, 5
	 * and 6 the two deaths, matching the suffixes n, r, l, a, i, h, d loaded below.
	 */
	private int animIndex; // 动画下标
	public int level; 
	private int spriteId;
	private int x, y; // 位置
	private int behavior;
	private int health; // 血量
	private int damage; // 攻击力
	private int speed; // 移动速度
	/**
	 * Signed distance walked from the start position, positive to the right; walking back ends
	 * when it returns to 0.
	 */
	private int offset; // 偏移量
	public int bonus;
	public String label;

	public Enemy(final AntLoader loader, final Image[] images, final int spriteId,
			final int level, final int x, final int y,
			final int behavior, final int damage, final String label) {
		display = FrameCanvas.getInstance();

		this.state = 0;
		this.animIndex = 0;
		this.images = images;
		this.level = level;
		this.spriteId = spriteId;
		this.x = x;
		this.y = y;
		this.behavior = behavior;
		this.damage = damage;
		this.label = label;

		this.offset = 0;
		// Level 1 gives 6 px per tick, level 3 gives 2.
		this.speed = 2 * (4 - level);
		this.health = 100;
		this.dead = false;
		this.deathAnimationEnded = false;
		this.inRange = false;
		this.random = new Random();
		// The idle pause between decisions is 3000 ms, but the timer is first set to 0 instead, so
		// the opening idle period is not the full length.
		this.timer = new PausableTimer(3000);
		this.timer.resetTo(0);

		// Load animations
		animations = new Animation[7];
		// Names are built as spriteId_level_suffix; each animation is copied so this enemy's frame
		// position and loop count are not shared with others using the same loader entry.
		animations[0] = Animation.copy(loader.getAnimation(spriteId + "_"
				+ this.level + "_n"));
		animations[0].listener = this;
		animations[0].start();
		animations[1] = Animation.copy(loader.getAnimation(spriteId + "_"
				+ this.level + "_r"));
		animations[2] = Animation.copy(loader.getAnimation(spriteId + "_"
				+ this.level + "_l"));
		animations[3] = Animation.copy(loader.getAnimation(spriteId + "_"
				+ this.level + "_a"));
		animations[3].listener = this;
		animations[4] = Animation.copy(loader.getAnimation(spriteId + "_"
				+ this.level + "_i"));
		animations[4].listener = this;
		animations[5] = Animation.copy(loader.getAnimation(spriteId + "_"
				+ this.level + "_h"));
		// Both death animations play once, so their onAnimationEnd fires and sets
		// deathAnimationEnded.
		animations[5].setLoops(1);
		animations[5].listener = this;
		animations[6] = Animation.copy(loader.getAnimation(spriteId + "_"
				+ this.level + "_d"));
		animations[6].setLoops(1);
		animations[6].listener = this;
	}

	public final void paint(final Graphics g) {
		animations[animIndex].draw(g, images, x, y, 0, 0, display.displayWidth, display.displayHeight, null);
	}

	public final void update() {
		// In the attack state the animation is updated inside case 3 instead, where its frame
		// index is read before and after.
		if (state != 3) { // 攻击状态在下面单独更新
			animations[animIndex].update();
		}
		switch (state) {
		case 0: // 静止状态
			if (timer.getRemaining() == 0) {
				chooseAction();
			}
			break;
		case 1: // 移动状态
			// Example at level 1 (speed 6): offset grows by 6 each tick to 120 after 20 ticks,
			// then the check fails and the enemy attacks. Because the limit is a multiple of
			// speed, the walk back lands exactly on 0.
			if (offset < speed * 20 && offset > -speed * 20) {
				switch (animIndex) {
				case 1:
					x += speed;
					offset += speed;
					break;
				case 2:
					x -= speed;
					offset -= speed;
					break;
				default:
					break;
				}
			} else {
				animations[animIndex].stop();
				animations[animIndex].setFrame(0);
				state = 3;
				animIndex = 3;
				animations[3].start();
			}
			break;
		case 2: // 返回原位
			// The return direction was chosen in onAnimationPassEnd, so each tick moves offset one
			// speed step toward 0.
			if (offset == 0) {
				animations[animIndex].stop();
				animations[animIndex].setFrame(0);
				state = 0;
				animIndex = 0;
				timer.reset();
				timer.resume();
			} else {
				switch (animIndex) {
				case 1:
					x += speed;
					offset += speed;
					break;
				case 2:
					x -= speed;
					offset -= speed;
					break;
				default:
					break;
				}
			}
			break;
		case 3:
			final short prev = animations[3].getFrameIndex();
			animations[3].update();
			final short next = animations[3].getFrameIndex();
			if (prev == 0 && next == 1) {
				inRange = true;
			} else {
				inRange = false;
			}
			break;
		default:
			break;
		}
	}

	public final void moveX(final int distance) {
		x += distance;
	}

	public final void moveY(final int distance) {
		y += distance;
	}

	public final void chooseAction() {
		// Each branch has probability 1/2; the idle branch restarts the 3000 ms timer, and the
		// walk branch lets behavior fix or randomize the direction.
		switch (random.nextInt(2)) {
		// 通过switch控制两个case的概率50/50
		case 0: // 静止状态
			state = 0;
			timer.reset();
			timer.resume();
			break;
		case 1: // 移动状态
			state = 1;
			switch (behavior) {
			// 行为模式，0为正常模式，1为只向右移动，2为只向左移动
			case 0:
				switch (random.nextInt(2)) {
				case 0:
					// 朝右移动
					animIndex = 1;
					break;
				case 1:
					// 朝左移动
					animIndex = 2;
					break;
				default:
					break;
				}
				break;
			// 只朝右移动
			case 1:
				animIndex = 1;
				break;
			// 只朝左移动
			case 2:
				animIndex = 2;
				break;
			default:
				break;
			}
			animations[animIndex].start();
			break;
		default:
			break;
		}
	}

	// 判断攻击点命中的身体区域
	public final int hitTest(final int x, final int y, final int width,
			final int height) {
		// Only the listed states test collisions; idle, hit and dying enemies return 0.
		switch (state) {
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
			// The attack rectangle is made relative to the enemy position before testing the
			// current frame's boxes, and the first box that collides decides the result.
			for (int i = 0; i < 3; ++i) {// 进行3次判断，判断头部，腰部，腿部
				// 检测当前动画帧的区域
				if (animations[animIndex].getFrame().getBox(i)
						.collides(x - this.x, y - this.y, width, height)) {
					return i + 1;// 返回进入的区域值
				}
			}
			break;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Applies a hit; returns true if the enemy died.
	 * 
	 * @param type
	 *            1 = 头部， 2 = 身体, 3 = 腿部
	 */
	public final boolean takeHit(final int power, final int type) {
		switch (type) {
		case 1:
			// Example with power 50: a head hit removes 95 to 105, a body hit 45 to 55 and a leg
			// hit 30 to 40, since nextInt(11) - 5 adds -5 to +5.
			health -= power * 20 / 10 + random.nextInt(11) - 5;
			break;
		case 2:
			health -= power + random.nextInt(11) - 5;
			break;
		case 3:
			health -= power * 7 / 10 + random.nextInt(11) - 5;
			break;
		default:
			return false;
		}
		// Clearing inRange means a hit also cancels any damage window of the current attack.
		inRange = false;
		if (health > 0) { // 受打击动画
			animations[animIndex].stop();
			animations[animIndex].setFrame(0);
			state = 4;
			animIndex = 4;
			animations[animIndex].start();
			return false;
		} else { // 死亡动画
			dead = true;
			state = 5;
			// A head kill plays the 'h' animation; a body or leg kill plays the 'd' one.
			switch (type) {
			case 1:
				animIndex = 5;
				break;
			case 2:
			case 3:
				animIndex = 6;
				break;
			default:
				break;
			}
			animations[animIndex].start();
			return true;
		}
	}

	public final int rollDamage() {
		if (inRange) {
			// Per attack window the chance to deal damage falls with level: 60%, 40%, then 30%. A
			// success returns damage - 1 to damage + 1, and any other level returns 0.
			switch (level) {
			case 1:
				if (random.nextInt(100) < 60) {
					return damage + random.nextInt(3) - 1;
				}
				break;
			case 2:
				if (random.nextInt(100) < 40) {
					return damage + random.nextInt(3) - 1;
				}
				break;
			case 3:
				if (random.nextInt(100) < 30) {
					return damage + random.nextInt(3) - 1;
				}
			default:
				break;
			}
		}
		return 0;
	}

	@Override
	public final void onAnimationPassEnd(final Animation source) {
		// Every animation that reports a pass end is stopped; only the attack ('a') and hit ('i')
		// animations then start the return.
		source.stop();
		switch (source.name.charAt(source.name.length() - 1)) {
		case 'a':
		case 'i':
			// A positive offset means the enemy is right of its start, so it walks back with the
			// left animation; offset 0 goes straight to idle and restarts the decision timer.
			if (offset == 0) {
				state = 0;
				animIndex = 0;
				timer.reset();
				timer.resume();
			} else if (offset > 0) {
				state = 2;
				animIndex = 2;
				animations[animIndex].start();
			} else if (offset < 0) {
				state = 2;
				animIndex = 1;
				animations[animIndex].start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onAnimationEnd(final Animation source) {
		// Only the death animations ('d' and 'h' suffixes) set the flag.
		switch (source.name.charAt(source.name.length() - 1)) {
		case 'd':
		case 'h':
			this.deathAnimationEnded = true;
			break;
		default:
			break;
		}
	}

}
