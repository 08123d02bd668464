/*
 * Runs the game's playing screen: a full-screen canvas that turns key codes into a shared pending
 * key, paints each frame from the background, obstacles and player, and owns the thread that
 * drives the game. The loop thread advances the level and the player each tick, repaints, and then
 * sleeps for a delay that shrinks as player speed grows. When the game ends, it hands over to a
 * score screen. The UI thread and the loop share state through the static pendingKey, Player.state
 * and LevelManager flags, and pause()/resume() block or wake the loop.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas {

	/**
	 * Base per-frame sleep in ms, reduced by Player.speed. It is also the speed cap in
	 * Player.handleInput, so speed tops out at 70 and the sleep never goes below zero.
	 */
	public static final byte FRAME_TIME = 70;
	/**
	 * Minimum time a frame's update should take; a faster update is padded with sleep up to this.
	 */
	private static byte frameMillis = 10;
	/**
	 * Distance below screen centre at which the bonus panel text is drawn.
	 */
	private static byte textOffsetY = 18;

	public static Player player;
	public static TiledBanner background;
	public static Image lifeIcon;
	public static Image extraImage;
	public static Image auxImage;
	public LevelManager levelManager;

	/**
	 * A Player.KEY_* code, or 0 when no key is held. The UI thread writes it, and handleInput
	 * reads it on both threads, so a held key repeats once per loop frame.
	 */
	static int pendingKey;

	private Form form;
	private Game game;
	private Font font;
	private GameLoop loopThread;
	public static int screenWidth;
	public static int screenHeight;
	public static int startOffset;
	public static int elapsedTicks;
	public static int rightLimit;
	public static int bottomLimit;

	public GameScreen(Game game, Form form) {
		this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.game = game;
		this.form = form;
		screenWidth = getWidth();
		screenHeight = getHeight();
		startOffset = -20;
		// Shared limit: Player stops right steering here, and Obstacle.placeAt spaces columns by
		// (100 + 120) / 7 = 31 px.
		rightLimit = 100;
		elapsedTicks = 0;
		bottomLimit = screenHeight;
		levelManager = new LevelManager();
		player = new Player();
		background = new TiledBanner(Assets.background);
		// The thread starts at once, and its run() calls startLevel(true), whose resume() clears
		// the initial paused flag.
		loopThread = new GameLoop(this);
		loopThread.setPriority(Thread.MAX_PRIORITY);
		loopThread.start();
	}

	/**
	 * A restart zeroes mapIndex so that loadMap's increment selects map 1. A failure in either
	 * loading step is ignored, and the player is still reset and the loop resumed.
	 */
	public void startLevel(boolean isRestart) {
		if (isRestart) {
			LevelManager.mapIndex = 0;
		}
		try {
			background.setImage(Assets.loadBackground(LevelManager.mapIndex));
			levelManager.loadMap();
		} catch (Exception ex) {
		}
		player.reset(isRestart);
		// Grants one extra life at most once per Player instance; for example, score 201 with 2
		// lives gives 3 lives and clears the flag.
		if (player.lifeBonusPending && player.score > 200 && Player.lives < 3) {
			player.lifeBonusPending = false;
			Player.lives++;
		}
		resume();
	}

	/**
	 * Codes -6 and -7 are the FullCanvas soft keys, and -1 to -4 are the arrow keys. Unmapped keys
	 * leave pendingKey as it was. handleInput runs at once so a press takes effect before the next
	 * loop frame.
	 */
	public void keyPressed(int keyCode) {
		switch (keyCode) {
			case -6:
			case -7:
				pause();
				game.showIntro();
				break;
			case KEY_NUM4:
			case -3:
				pendingKey = Player.KEY_LEFT;
				break;
			case KEY_NUM6:
			case -4:
				pendingKey = Player.KEY_RIGHT;
				break;
			case KEY_NUM2:
			case -1:
				pendingKey = Player.KEY_UP;
				break;
			case KEY_NUM8:
			case -2:
				pendingKey = Player.KEY_DOWN;
				break;
			case KEY_NUM5:
				pendingKey = Player.KEY_FIRE;
				break;
		}
		player.handleInput();
	}

	public void keyReleased(int keyCode) {
		pendingKey = 0;
	}

	/**
	 * Layer order gives depth: obstacles judged behind the player are drawn before the sprite, and
	 * the rest after it, then the overlays.
	 */
	public void paint(Graphics g) {
		background.paint(g);
		levelManager.drawObstacles(g, false);
		player.draw(g);
		levelManager.drawObstacles(g, true);
		drawScoreBar(g);
		if (Player.state >= Player.CRASH_A && Player.state <= Player.PENALTY_B) {
			drawBonusPanel(g);
		}
		if (Player.state == Player.GAME_OVER_STATE) {
			drawMessage(g, Assets.getString(Assets.GAME_OVER_STRING));
		} else {
			if (LevelManager.levelComplete) {
				drawMessage(g, Assets.getString(Assets.LEVEL_DONE_STRING));
			}
		}
	}

	/**
	 * Each text item is drawn twice, white one pixel lower than black, to give a shadow. The speed
	 * bar is speed / 10 px wide; for example, speed 40 gives 4 px.
	 */
	private void drawScoreBar(Graphics g) {
		g.setColor(0xFFFFFF);
		g.drawString(Assets.getString(Assets.SCORE_PREFIX_STRING) + player.score, 4, 3, Graphics.TOP | Graphics.LEFT);
		g.setColor(0);
		g.drawString(Assets.getString(Assets.SCORE_PREFIX_STRING) + player.score, 3, 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFFFF);
		g.fillRect(62, 5, player.speed / 10, 5);
		g.setColor(0);
		g.fillRect(61, 4, player.speed / 10, 5);
		g.drawImage(lifeIcon, 73, 3, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFFFF);
		g.drawString("" + Player.lives, 82, 3, Graphics.TOP | Graphics.LEFT);
		g.setColor(0);
		g.drawString("" + Player.lives, 82, 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Covers the field during states CRASH_A..PENALTY_B. States 25–28 show the flag icon and 21–24
	 * the crash icon, and the message is centred using the current font's width.
	 */
	private void drawBonusPanel(Graphics g) {
		int panelX = 0;
		int panelY = 3;
		int panelW = screenWidth;
		int panelH = screenHeight - 6;
		g.setColor(0xFFE327);
		g.fillRect(panelX, panelY, panelW, panelH);
		g.setColor(0xB48A0C);
		g.drawRect(panelX, panelY, panelW - 1, panelH);
		g.drawRect(panelX + 3, panelY + 2, panelW - 6, panelH - 4);
		if (Player.state >= Player.BONUS_PLUS_FIVE) {
			g.drawImage(Assets.flagIcon, screenWidth / 2 - 24, 1, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(Assets.crashIcon, screenWidth / 2 - 24, 1, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(4864268);
		String message = null;
		switch (Player.state) {
			case Player.CRASH_A:
			case Player.CRASH_B:
			case Player.CRASH_C:
			case Player.CRASH_D:
				message = Assets.getString(Assets.CRASH_STRING);
				break;
			case Player.BONUS_PLUS_FIVE:
				message = Assets.getString(Assets.BONUS_STRING) + "+5";
				break;
			case Player.BONUS_PLUS_THREE:
				message = Assets.getString(Assets.BONUS_STRING) + "+3";
				break;
			case Player.PENALTY_A:
				message = Assets.getString(Assets.PENALTY_STRING);
				break;
			case Player.PENALTY_B:
				message = Assets.getString(Assets.PENALTY_STRING);
				break;
		}
		int textWidth = g.getFont().stringWidth(message);
		g.drawString(message, screenWidth / 2 - textWidth / 2, screenHeight / 2 + textOffsetY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws a band one font height plus 4 px tall across the screen centre, with the message
	 * centred horizontally.
	 */
	private void drawMessage(Graphics g, String message) {
		int textWidth = g.getFont().stringWidth(message);
		int panelHeight = g.getFont().getHeight() + 4;
		g.setColor(0xDBC111);
		g.fillRect(0, screenHeight / 2 - panelHeight / 2, screenWidth, panelHeight);
		g.setColor(0xB48A0C);
		g.drawRect(0, screenHeight / 2 - panelHeight / 2, screenWidth, panelHeight);
		g.setColor(4864268);
		g.drawString(message, screenWidth / 2 - textWidth / 2, screenHeight / 2 - 3, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns at once; the loop notices the flag only after finishing its current frame.
	 */
	public void pause() {
		loopThread.pause();
	}

	public void resume() {
		loopThread.unpause();
	}

	/**
	 * The game thread: an outer loop per game and an inner loop per frame, pausing by waiting on
	 * its own monitor.
	 */
	public static class GameLoop extends Thread {

		private final GameScreen screen;
		boolean paused = true;

		public GameLoop(GameScreen screen) {
			this.screen = screen;
		}

		/**
		 * Synchronized because notify() requires holding the monitor that run() waits on.
		 */
		public synchronized void unpause() {
			paused = false;
			notify();
		}

		public void pause() {
			paused = true;
		}

		private void sleepSafely(long millis) {
			try {
				sleep(millis);
			} catch (Exception ex) {
			}
		}

		private void updateFrame() throws Exception {
			// During crashes and flag panels the field freezes; only the player state machine
			// advances.
			if (Player.state < Player.CRASH_A || Player.state > Player.PENALTY_B) {
				screen.levelManager.advanceRow();
				screen.levelManager.updateObstacles();
			}
			GameScreen.player.update();
		}

		/**
		 * Each pass of the outer loop starts a fresh game with startLevel(true) and runs frames
		 * until Player.state is GAME_OVER_STATE.
		 */
		public void run() {
			while (true) {
				screen.startLevel(true);
				while (Player.state != Player.GAME_OVER_STATE) {
					if (LevelManager.levelComplete) {
						// Loads the next map, which clears levelComplete, and then holds for two
						// seconds before the first frame of the new level.
						screen.startLevel(false);
						sleepSafely(2000L);
					}
					long elapsed = System.currentTimeMillis();
					try {
						updateFrame();
					} catch (Exception ex) {
					}
					elapsed = System.currentTimeMillis() - elapsed;
					// After pause() the loop finishes its current frame and then blocks here
					// until unpause() notifies.
					if (paused) {
						synchronized (this) {
							try {
								// Checked again under the lock: an unpause() since the check above
								// has already notified.
								if (paused) {
									wait();
								}
							} catch (Exception ex) {
							}
							// After waking, the frame loop restarts without repainting or sleeping
							// for the frame that was cut short.
							continue;
						}
					} else {
						try {
							if (pendingKey != 0) {
								player.handleInput();
							}
							screen.repaint();
							// Forces the paint to finish before the state checks and sleeps that
							// follow.
							screen.serviceRepaints();
							// Lives can reach zero outside a crash, for example when a missed gate
							// despawns, so the game-over check is also made here.
							if (Player.lives <= 0) {
								Player.state = Player.GAME_OVER_STATE;
							}
							if (Player.state >= Player.CRASH_A && Player.state <= Player.PENALTY_B) {
								// Holds the panel on screen for three seconds. RESTART_WAIT with a
								// timer of 4 then lets update() count down four ticks before
								// returning to IDLE_STATE.
								sleepSafely(3000L);
								Player.state = Player.RESTART_WAIT;
								Player.stateTimer = 4;
							}
							// Example: an update that took 4 ms sleeps 6 ms here, then at speed 30
							// sleeps 70 - 30 = 40 ms more.
							if (elapsed < frameMillis) {
								sleep(frameMillis - elapsed);
							}
							sleep(FRAME_TIME - Player.speed);
						} catch (Exception ex) {
						}
					}
				}
				// One last paint so the game-over message is shown before the score screen.
				screen.repaint();
				screen.serviceRepaints();
				sleepSafely(2000L);
				ScoreScreen scoreScreen;
				// A positive score that qualifies opens the score list in mode 0; otherwise the
				// game-over mode is used.
				if (Player.score > 0 && ScoreScreen.qualifies(Player.score)) {
					scoreScreen = new ScoreScreen(screen.game, screen.form, Assets.getString(Assets.SCORES_STRING), 0);
				} else {
					scoreScreen = new ScoreScreen(screen.game, screen.form, Assets.getString(Assets.GAME_OVER_STRING), ScoreScreen.MODE_GAME_OVER);
				}
				Game.display.setCurrent(scoreScreen);
				// Blocks until notified, for example by resume(); the outer loop then starts a new
				// game.
				synchronized (this) {
					try {
						wait();
					} catch (Exception ex) {
					}
				}
			}
		}
	}
}
