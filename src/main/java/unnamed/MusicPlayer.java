/*
 * Wraps a single MIDI Player built from a resource, with a static instance that create replaces
 * each time. Load swaps in a new track and clears playing; play, stop and pause control it, and
 * volume is kept as a level from 0 to 5.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

	private Player player;

	public boolean playing;
	
	private VolumeControl volume;
	
	public int volumeLevel = 3;

	private static MusicPlayer instance;

	private MusicPlayer(final String location) {
		load(location);
	}

	/**
	 * 创建MusicPlayer
	 */
	public static MusicPlayer create(final String location) {
		instance = new MusicPlayer(location);
		return instance;
	}

	/**
	 * 获取MusicPlayer
	 */
	public static MusicPlayer getInstance() {
		return instance;
	}

	/**
	 * 加载MIDI资源，替换当前的播放器
	 */
	public final void load(final String location) {
		try {
			if (player != null) {
				player.close();
				player = null;
			}
			player = Manager.createPlayer(FrameCanvas.openResource(getClass(), location), "audio/midi");
			// -1 loops indefinitely; setLoops can narrow this after loading.
			player.setLoopCount(-1);
			player.realize();

			volume = (VolumeControl) player.getControl("VolumeControl");
			// Level 3 maps to 60 on the 0 to 100 scale; each step is 20.
			volume.setLevel(20 * volumeLevel);// 0-100

			playing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setLoops(final int loops) {
		player.setLoopCount(loops);
	}

	public final void play() {
		try {
			player.start();
			playing = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stop() {
		try {
			player.stop();
			player.setMediaTime(0);
			playing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike stop, this leaves the media position and the playing flag unchanged, so LogoScreen
	 * can read playing to decide whether to resume.
	 */
	public final void pause() {
		try {
			player.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void volumeUp() {
		if (volumeLevel < 5) {
			volumeLevel++;
		}
		volume.setLevel(20 * volumeLevel);
	}

	public final void volumeDown() {
		if (volumeLevel > 0) {
			volumeLevel--;
		}
		volume.setLevel(20 * volumeLevel);
	}
}
