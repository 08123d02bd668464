/**
 * Represents one field obstacle. Its sprite kind indexes three parallel tables, and the
 * constructor derives a 3 px tall hit box, centred horizontally at mid-height. placeAt() puts the
 * obstacle in a column at the top of the field. advance() moves it down by the shared speed plus
 * the shared carryX from steering, switches frames as its bottom edge passes 36 and 48, and
 * despawns it once its top reaches the screen height. onHit() applies the effect of touching the
 * player, at most once per obstacle through hasTriggered: a jump, crash, bonus, penalty, gate
 * score or level end.
 */
public class Obstacle extends ImageSprite {

	/**
	 * Each table has 25 entries, indexed by the kind constants 0..24.
	 */
	public static byte[] SPRITE_WIDTHS = {
			32, 40, 40, 40, 20, 38, 20, 24, 24,
			48, 48, 40, 40, 64, 64, 24, 24, 20,
			38, 80, 48, 48, 48, 80, 40
	};

	public static byte[] SPRITE_HEIGHTS = {
			11, 40, 40, 40, 17, 22, 17, 12, 12,
			14, 14, 25, 25, 30, 30, 12, 12, 17,
			22, 40, 32, 32, 32, 40, 15
	};

	/* half of the hit box width */
	public static byte[] SPRITE_HALF_WIDTHS = {
			5, 3, 3, 3, 3, 5, 5, 2, 2,
			14, 14, 12, 12, 20, 6, 2, 4, 5,
			5, 10, 6, 6, 6, 20, 10
	};

	public static final byte MOGUL = 0;
	public static final byte TREE_A = 1;
	public static final byte TREE_B = 2;
	public static final byte TREE_C = 3;
	public static final byte BUSH_A = 4;
	public static final byte BUSH_B = 5;
	public static final byte BUSH_C = 6;
	public static final byte STONE_A = 7;
	public static final byte STONE_B = 8;
	public static final byte LOG_A = 9;
	public static final byte LOG_B = 10;
	public static final byte CROWD_A = 11;
	public static final byte CROWD_B = 12;
	public static final byte COW_A = 13;
	public static final byte COW_B = 14;
	public static final byte STONE_C = 15;
	public static final byte STONE_D = 16;
	public static final byte BUSH_D = 17;
	public static final byte BUSH_E = 18;
	public static final byte START = 19;
	public static final byte FLAG_PLUS_FIVE = 20;
	public static final byte FLAG_PLUS_THREE = 21;
	public static final byte FLAG_PENALTY = 22;
	public static final byte FINISH = 23;
	public static final byte GATES = 24;

	public static final int KIND_LIMIT = 24;
	public static final int FRAME_THRESHOLD_A = 36;
	public static final int FRAME_THRESHOLD_B = 48;

	/**
	 * Shared by all obstacles. Steering sets it opposite to the player's move (left steering gives
	 * +3), and updateObstacles clears it after each pass.
	 */
	public static int carryX;
	public static int speed;
	boolean hasTriggered;

	/**
	 * Example for LOG_A: width 48 and half width 14 give a hit box offset of 10, width 28 and y
	 * offset 7.
	 */
	public Obstacle(byte kind, byte frameCount) {
		super(Assets.obstacleImages[kind], frameCount);
		setBounds(SPRITE_WIDTHS[kind] / 2 - SPRITE_HALF_WIDTHS[kind],
				SPRITE_HEIGHTS[kind] / 2,
				SPRITE_HALF_WIDTHS[kind] * 2,
				3);
		height = SPRITE_HEIGHTS[kind];
		this.kind = kind;
	}

	public void placeAt(int columnIndex) {
		carryX = 0;
		speed = 3;
		// Column spacing is (100 + 120) / 7 = 31 px, shifted by the player's scroll; for example,
		// scrollOffset 50 and column 3 give x = 43.
		x = -Player.scrollOffset + (GameScreen.rightLimit + 120) / LevelManager.COLUMNS * columnIndex;
		// Tall sprites start at the top, and shorter ones are placed so their bottom sits at 24;
		// height 11 starts at y 13.
		if (height >= 24) {
			y = 0;
		} else {
			y = 24 - height;
		}
		visible = true;
		// New obstacles start on frame 2; advance() moves them to 1 and then 0.
		frame = 2;
		hasTriggered = false;
	}

	public void advance() {
		int nextY = y + speed;
		x += carryX;
		y = nextY;
		int bottom = nextY + height;
		if (bottom >= FRAME_THRESHOLD_A) {
			frame = 1;
		}
		if (bottom >= FRAME_THRESHOLD_B) {
			frame = 0;
		}
		// bottom - height is the new top, so the obstacle despawns once its top reaches the screen
		// height.
		if (bottom - height >= GameScreen.screenHeight) {
			despawn();
		}
		if (kind == START || kind == FINISH) {
			frame = 0;
		}
	}

	public void despawn() {
		// A gate that passes without being collected costs a life.
		if (kind == GATES && !hasTriggered) {
			if (Assets.soundOn) {
				Assets.playSound(Assets.SOUND_MISSED_GATES);
			}
			Player.lives--;
		}
		visible = false;
	}

	/**
	 * Hits are ignored during RESTART_WAIT and after the first effect. Any kind not listed, such
	 * as trees, bushes or stones, costs a life and starts a crash.
	 */
	public void onHit() {
		if (Player.state == Player.RESTART_WAIT || hasTriggered) {
			return;
		}
		switch (kind) {
			case MOGUL:
				launchPlayer();
				return;
			case LOG_A:
			case LOG_B:
				// In a low jump, logs are passed without losing a life.
				if (Player.state == Player.JUMP_LOW || Player.state == Player.JUMP_LOW_AIR) {
					hasTriggered = true;
					return;
				}
				Player.lives--;
				Player.state = Player.CRASH_A;
				GameScreen.player.frame = Player.CRASH_A;
				Player.stateTimer = 1;
				hasTriggered = true;
				return;
			case START:
				if (Assets.soundOn) {
					Assets.playSound(Assets.SOUND_START);
				}
				hasTriggered = true;
				return;
			case FLAG_PLUS_FIVE:
				if (Assets.soundOn) {
					Assets.playSound(Assets.SOUND_ENERGY);
				}
				Player.state = Player.BONUS_PLUS_FIVE;
				Player.score += 5;
				hasTriggered = true;
				return;
			case FLAG_PLUS_THREE:
				if (Assets.soundOn) {
					Assets.playSound(Assets.SOUND_ENERGY);
				}
				Player.state = Player.BONUS_PLUS_THREE;
				Player.score += 3;
				hasTriggered = true;
				return;
			case FLAG_PENALTY:
				if (Assets.soundOn) {
					Assets.playSound(Assets.SOUND_ENERGY);
				}
				Player.state = Player.PENALTY_A;
				Player.lives--;
				hasTriggered = true;
				return;
			case FINISH:
				if (Assets.soundOn) {
					Assets.playSound(Assets.SOUND_CILJ);
				}
				LevelManager.levelComplete = true;
				// Example: finishing at speed 40 adds 3 + 4 = 7 points.
				Player.score += 3 + Player.speed / 10;
				hasTriggered = true;
				return;
			case GATES:
				Player.score += 1 + Player.speed / 10;
				if (Assets.soundOn) {
					Assets.playSound(Assets.SOUND_GATES);
				}
				hasTriggered = true;
				return;
			default:
				Player.lives--;
				Player.state = Player.CRASH_A;
				GameScreen.player.frame = Player.CRASH_A;
				Player.stateTimer = 1;
				hasTriggered = true;
		}
	}

	public void launchPlayer() {
		// A mogul launches the player only from idle or steering states 0..8, so it cannot chain
		// jumps.
		if (Player.state > Player.STEER_LEFT_ALT) {
			return;
		}
		// Faster play gives a longer jump and more points; e.g. speed 30 sends JUMP_HIGH and adds
		// 5 + 3 = 8.
		if (Player.speed > 20) {
			Player.state = Player.JUMP_HIGH;
			Player.score += 5 + Player.speed / 10;
		} else if (Player.speed > 10) {
			Player.state = Player.JUMP_MEDIUM;
			Player.score += 3 + Player.speed / 10;
		} else {
			Player.state = Player.JUMP_LOW;
			Player.score += 1 + Player.speed / 10;
		}
	}
}
