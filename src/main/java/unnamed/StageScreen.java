/*
 * Runs one shooting stage. init reads the stage file and sizes the image table. Loading takes one
 * image per frame, then a last step that builds the actors and enemies. update applies enemy
 * damage until health or the enemy list runs out. Keys fire at the crosshair, move it, pan the
 * scene at the screen edges, use kits or switch weapons. finish writes the score, money, the
 * unlocked next stage and the leftover equipment to SaveStore, then queues the mission pages.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 关卡屏幕
 * <p>
 * 关卡文件/str/stage&lt;n&gt;.str每行一项：
 * E 精灵 等级 x y 行为 伤害 奖金 名称（敌人），A 种类 x y 层（道具，层0在敌人之后绘制，其余在前）。
 * 动画来自/ant/stage.ant，图片来自/bin/stage.bin。
 * </p>
 */
public final class StageScreen extends BaseScreen {

	// 武器0..7的威力与弹夹容量
	private static final int[] weaponPower = { 30, 35, 40, 45, 50, 60, 90, 70 };
	/**
	 * Indexed by weapon number, not by carried slot: weapon 6 hits for 90 and holds 5 rounds.
	 */
	private static final int[] weaponRounds = { 12, 7, 30, 30, 30, 8, 5, 60 };

	private static final int step = 8; // 准星每次移动的距离

	private final FrameCanvas canvas;
	private final MusicPlayer music;
	private final StageParams params;

	private Image[] images;
	private AntLoader loader;
	private Vector entries; // 关卡文件的各项
	private final Vector enemies = new Vector();
	private final Vector actors = new Vector();

	private int crossX;
	private int crossY;
	/**
	 * Total pan so far. It is added to the x of enemies spawned later, so a new wave keeps the
	 * scene's positions.
	 */
	private int sceneX; // 场景平移量
	private int health;
	private int score;
	private int weapon; // 当前武器（weaponIndices的下标）
	/**
	 * Every weapon starts at 0, so its first shot loads a magazine.
	 */
	private int[] rounds; // 各武器弹夹中的子弹
	private int[] magazines; // 各武器剩余弹夹
	private int kitCount;
	private boolean paused;
	private boolean musicWasPlaying;

	public StageScreen(StageParams params) {
		this.canvas = FrameCanvas.getInstance();
		this.music = MusicPlayer.getInstance();
		this.params = params;
	}

	public final void init() {
		crossX = canvas.displayCenterX;
		crossY = canvas.displayCenterY;
		health = 100;
		// magazines is a copy, so using magazines up never changes the params arrays.
		rounds = new int[params.weaponIndices.length];
		magazines = new int[params.magazineCounts.length];
		System.arraycopy(params.magazineCounts, 0, magazines, 0, magazines.length);
		kitCount = params.kitCount;
		// A read failure is printed and not rethrown.
		try {
			entries = StringTable.readEntries("/str/stage" + params.stageIndex + ".str");
			images = new Image[ResourcePack.readEntryCount("/bin/stage.bin")];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int getFrameCount() {
		// One step per image, plus one final step for the animations and sprites.
		return images.length + 1;
	}

	public final boolean loadFrame(final int index) {
		try {
			if (index < images.length) {
				final byte[] data = ResourcePack.readEntry("/bin/stage.bin", index).data;
				images[index] = Image.createImage(data, 0, data.length);
			} else {
				// The last step runs after every image step, so actors and enemies get a filled
				// image table.
				loader = AntLoader.load("/ant/stage.ant");
				for (int i = 0; i < entries.size(); ++i) {
					final String entry = (String) entries.elementAt(i);
					if (entry.charAt(0) == 'A') {
						// Numbers after 'A' are kind, x, y and layer; the actor's id is its
						// position in the list.
						final int[] v = AntLoader.parseNumbers(entry.substring(1));
						actors.addElement(new Actor(loader, images, actors.size(),
								v[0], v[1], v[2], v[3]));
					}
				}
				spawnEnemies();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void spawnEnemies() {
		for (int i = 0; i < entries.size(); ++i) {
			final String entry = (String) entries.elementAt(i);
			if (entry.charAt(0) == 'E') {
				// The name is the text after the last space, so it cannot contain spaces; the
				// seven numbers before it fill sprite through bonus.
				final int space = entry.lastIndexOf(' ');
				final int[] v = AntLoader.parseNumbers(entry.substring(1, space));
				final Enemy enemy = new Enemy(loader, images, v[0], v[1], v[2]
						+ sceneX, v[3], v[4], v[5], entry.substring(space + 1));
				enemy.bonus = v[6];
				enemies.addElement(enemy);
			}
		}
	}

	public final void update() {
		if (paused) {
			return;
		}
		// Walks backwards, so removing an enemy does not skip the next one.
		for (int i = enemies.size() - 1; i >= 0; --i) {
			final Enemy enemy = (Enemy) enemies.elementAt(i);
			enemy.update();
			final int damage = enemy.rollDamage();
			// 护甲减少伤害
			health -= damage - damage * params.armourTier / 4;
			if (enemy.deathAnimationEnded) {
				enemies.removeElementAt(i);
			}
		}
		// Health is checked before the enemy count, so dying while the last enemy falls is a loss.
		if (health <= 0) {
			health = 0;
			finish(false);
		} else if (enemies.size() == 0) {
			if (params.story) {
				finish(true);
			} else {
				spawnEnemies(); // 死亡模式：下一波
			}
		}
	}

	/**
	 * 结束关卡，保存结果并回到任务界面
	 */
	private void finish(final boolean won) {
		final int stage = params.stageIndex;
		// The best score is saved on a win or at any death-mode end; a lost story stage keeps the
		// old best.
		if ((won || !params.story) && score > SaveStore.loadScore(stage)) {
			SaveStore.saveScore(stage, score);
		}
		// A win opens the next of the 7 stages only if it is at -2, turning it into -1; played
		// stages are left alone.
		if (won && stage + 1 < 7 && SaveStore.loadScore(stage + 1) == -2) {
			SaveStore.saveScore(stage + 1, -1);
		}
		// Money gains the score and is capped: 99000 plus 2000 gives 99999.
		int money = SaveStore.loadMoney() + score;
		if (money > 99999) {
			money = 99999;
		}
		SaveStore.saveMoney(money);
		if (stage != 0) { // 训练关的装备是固定的，不写回
			// Weapon w keeps its magazines in slot 2w+1 and kits sit in slot 18, the layout the
			// mission pages read back.
			for (int i = 0; i < magazines.length; ++i) {
				SaveStore.setEquipSlot(params.weaponIndices[i] * 2 + 1, magazines[i]);
			}
			SaveStore.setEquipSlot(18, kitCount);
		}
		canvas.setScreen(new GameScreen(1));
		canvas.showNextScreen();
	}

	private void fire() {
		// An empty weapon loads a magazine within the same shot: 0 rounds and 2 magazines of
		// weapon 0 leave 11 rounds and 1 magazine. With no magazine left, the shot does nothing.
		if (rounds[weapon] == 0) {
			if (magazines[weapon] == 0) {
				return; // 没有弹夹了
			}
			magazines[weapon]--;
			rounds[weapon] = weaponRounds[params.weaponIndices[weapon]];
		}
		rounds[weapon]--;
		final int power = weaponPower[params.weaponIndices[weapon]];
		for (int i = 0; i < enemies.size(); ++i) {
			final Enemy enemy = (Enemy) enemies.elementAt(i);
			// Hits are tested at the 1x1 crosshair point, and the score gains the bonus only when
			// takeHit returns true.
			if (!enemy.dead
					&& enemy.takeHit(power, enemy.hitTest(crossX, crossY, 1, 1))) {
				score += enemy.bonus;
			}
		}
		for (int i = 0; i < actors.size(); ++i) {
			((Actor) actors.elementAt(i)).collides(crossX, crossY, 1, 1);
		}
	}

	private void pan(final int distance) {
		// Everything on the scene moves by the same distance, and sceneX keeps the running total.
		sceneX += distance;
		for (int i = 0; i < enemies.size(); ++i) {
			((Enemy) enemies.elementAt(i)).moveX(distance);
		}
		for (int i = 0; i < actors.size(); ++i) {
			((Actor) actors.elementAt(i)).moveX(distance);
		}
	}

	public final void handleKey(final int key) {
		if (paused) {
			// While paused only * matters; it restarts the music only if music was playing at
			// pause.
			if (key == 32768) { // *键
				paused = false;
				if (musicWasPlaying) {
					music.play();
				}
			}
			return;
		}
		switch (key) {
		case 1:
			fire();
			break;
		case 2:
			crossY = Math.max(0, crossY - step);
			break;
		case 4:
			crossY = Math.min(canvas.displayHeight - 1, crossY + step);
			break;
		case 8:
			// At the left edge the crosshair stays put and the scene pans right by step instead.
			if (crossX > 0) {
				crossX = Math.max(0, crossX - step);
			} else {
				pan(step);
			}
			break;
		case 16:
			if (crossX < canvas.displayWidth - 1) {
				crossX = Math.min(canvas.displayWidth - 1, crossX + step);
			} else {
				pan(-step);
			}
			break;
		case 131072: // 补给品恢复生命
			if (kitCount > 0) {
				kitCount--;
				// A kit always restores full health, whatever the current value.
				health = 100;
			}
			break;
		case 262144: // 换武器
			// Cycles through the carried weapons: with 3 weapons, 2 is followed by 0.
			weapon = (weapon + 1) % rounds.length;
			break;
		default:
			break;
		}
	}

	public final void paint(final Graphics g) {
		if (paused) {
			g.fillRect(0, 0, canvas.displayWidth, canvas.displayHeight);
			g.setColor(0xFFFFFF);
			g.drawString("*键恢复游戏", canvas.displayCenterX, canvas.displayCenterY,
					Graphics.TOP | Graphics.HCENTER);
			return;
		}
		g.setColor(0x304860);
		g.fillRect(0, 0, canvas.displayWidth, canvas.displayHeight);
		// Layer-0 actors are drawn behind the enemies and the rest in front. The clip is then
		// reset, because drawRegion leaves it on the last tile drawn.
		drawActors(g, true);
		for (int i = 0; i < enemies.size(); ++i) {
			((Enemy) enemies.elementAt(i)).paint(g);
		}
		drawActors(g, false);
		g.setClip(0, 0, canvas.displayWidth, canvas.displayHeight);
		g.setColor(0xFF3030);
		g.drawLine(crossX - 8, crossY, crossX + 8, crossY);
		g.drawLine(crossX, crossY - 8, crossX, crossY + 8);
		g.setFont(FrameCanvas.defaultFont);
		g.setColor(0xFFFFFF);
		g.drawString("生命 " + health + "  得分 " + score, 2, 2, Graphics.TOP | Graphics.LEFT);
		// Shows the weapon number from 1, with the loaded rounds, magazines and kits.
		g.drawString("武器" + (params.weaponIndices[weapon] + 1) + " 子弹 " + rounds[weapon]
				+ " 弹夹 " + magazines[weapon] + " 补给 " + kitCount, 2,
				canvas.displayHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
	}

	private void drawActors(final Graphics g, final boolean back) {
		for (int i = 0; i < actors.size(); ++i) {
			final Actor actor = (Actor) actors.elementAt(i);
			if ((actor.layer == 0) == back) {
				actor.draw(g);
			}
		}
	}

	public final void pause() {
		paused = true;
		// Remembers whether music was playing, so unpausing restarts only what this stopped.
		musicWasPlaying = music.playing;
		if (musicWasPlaying) {
			music.pause();
		}
	}
}
