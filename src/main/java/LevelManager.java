/*
 * Streams a level map onto the field row by row and owns the list of live obstacles. loadMap()
 * reads the next map resource: a column-count byte, a row-count byte, then columns × rows bytes.
 * advanceRow() emits one map row every eleven calls, turning each non-negative cell of its first
 * seven columns into an Obstacle placed in that column. updateObstacles() moves obstacles and
 * tests them against the player's hit box, and drawObstacles() splits them into layers behind and
 * in front of the player. The map, progress and obstacle list are static, shared with GameScreen
 * and Obstacle.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LevelManager {

	public static final int COLUMNS = 7;
	public static final int MAX_LEVEL = 9;
	public static byte lastMapId = -1;
	private static byte[] mapData;
	public static byte mapColumns;
	public static byte mapRows;
	private static int rowIndex;
	private static int spawnCooldown;
	public static boolean levelComplete;
	public static byte mapIndex = 0;
	/**
	 * The most recent FINISH obstacle created; advanceRow watches it to end the level.
	 */
	private static Obstacle finishObstacle;
	public static Vector obstacles = new Vector();
	/**
	 * Scratch reference reused by the loops below.
	 */
	private Obstacle current;

	public void reset() {
		mapIndex = 0;
		obstacles.removeAllElements();
	}

	/**
	 * Dead obstacles are removed first, every call. The cooldown counts 0..9 between rows, so a
	 * row appears on every eleventh call; loadMap sets it to 11 so the first call spawns at once.
	 */
	public void advanceRow() {
		try {
			removeDead();
			if (spawnCooldown <= 9) {
				spawnCooldown++;
				return;
			}
			spawnCooldown = 0;
			if (rowIndex < mapRows) {
				for (int column = 0; column < COLUMNS; column++) {
					// The row stride is mapColumns, but only the first COLUMNS cells are read; for
					// example, with 7 columns, row 2 and column 3 read index 17. Negative bytes
					// are empty cells.
					byte mapValue = mapData[rowIndex * mapColumns + column];
					if (mapValue > -1) {
						obstacles.addElement(createObstacle(mapValue, column));
					}
				}
				rowIndex++;
				return;
			}
			// Once all rows are out, the level ends when the finish obstacle passes below
			// the player; a map without one throws here and ends the level through the catch.
			if (finishObstacle.y > GameScreen.player.y + GameScreen.player.height) {
				levelComplete = true;
			}
		} catch (Exception ex) {
			levelComplete = true;
		}
	}

	/**
	 * Maps a cell value to a sprite kind. Several values share a kind (2 and 5 both give kind 1),
	 * 33 gives START, 34 gives FINISH and 35/36 give GATES, and values above 36 are used as the
	 * kind directly. START and FINISH get one frame; the others get three, which advance() steps
	 * through.
	 */
	private Obstacle createObstacle(byte mapValue, int columnIndex) {
		byte spriteKind;
		switch (mapValue) {
			case 0:
			case 1:
				spriteKind = 0;
				break;
			case 2:
				spriteKind = 1;
				break;
			case 3:
				spriteKind = 2;
				break;
			case 4:
				spriteKind = 3;
				break;
			case 5:
				spriteKind = 1;
				break;
			case 6:
				spriteKind = 2;
				break;
			case 7:
				spriteKind = 3;
				break;
			case 8:
				spriteKind = 4;
				break;
			case 9:
				spriteKind = 5;
				break;
			case 10:
				spriteKind = 6;
				break;
			case 11:
				spriteKind = 4;
				break;
			case 12:
				spriteKind = 5;
				break;
			case 13:
				spriteKind = 6;
				break;
			case 14:
				spriteKind = 7;
				break;
			case 15:
				spriteKind = 8;
				break;
			case 16:
				spriteKind = 7;
				break;
			case 17:
				spriteKind = 8;
				break;
			case 18:
				spriteKind = 9;
				break;
			case 19:
				spriteKind = 10;
				break;
			case 20:
				spriteKind = 9;
				break;
			case 21:
				spriteKind = 10;
				break;
			case 22:
				spriteKind = 11;
				break;
			case 23:
				spriteKind = 12;
				break;
			case 24:
				spriteKind = 13;
				break;
			case 25:
				spriteKind = 14;
				break;
			case 26:
				spriteKind = 15;
				break;
			case 27:
				spriteKind = 16;
				break;
			case 28:
				spriteKind = 17;
				break;
			case 29:
				spriteKind = 18;
				break;
			case 30:
				spriteKind = 20;
				break;
			case 31:
				spriteKind = 21;
				break;
			case 32:
				spriteKind = 22;
				break;
			case 33:
				spriteKind = 19;
				break;
			case 34:
				spriteKind = 23;
				break;
			case 35:
				spriteKind = 24;
				break;
			case 36:
				spriteKind = 24;
				break;
			default:
				spriteKind = mapValue;
				break;
		}
		Obstacle obstacle;
		if (spriteKind == Obstacle.START) {
			obstacle = new Obstacle(spriteKind, (byte) 1);
		} else if (spriteKind == Obstacle.FINISH) {
			finishObstacle = new Obstacle(spriteKind, (byte) 1);
			obstacle = finishObstacle;
		} else {
			obstacle = new Obstacle(spriteKind, (byte) 3);
		}
		obstacle.placeAt(columnIndex);
		return obstacle;
	}

	/**
	 * Hits are tested only outside crash and panel states. carryX is cleared after all obstacles
	 * have moved, so one steering step shifts the field for a single tick.
	 */
	public void updateObstacles() throws Exception {
		for (int index = 0; index < obstacles.size(); index++) {
			current = (Obstacle) obstacles.elementAt(index);
			if (current.visible) {
				current.advance();
				if (current.overlaps(GameScreen.player.x + GameScreen.player.hitOffsetX,
						GameScreen.player.y + GameScreen.player.hitOffsetY,
						GameScreen.player.hitWidth,
						GameScreen.player.hitHeight) && (Player.state < Player.CRASH_A || Player.state > Player.PENALTY_B)) {
					current.onHit();
				}
			}
		}
		Obstacle.carryX = 0;
	}

	private void removeDead() {
		// Walks backward so that removing an element does not skip the one after it.
		for (int index = -1 + obstacles.size(); index >= 0; index--) {
			current = (Obstacle) obstacles.elementAt(index);
			if (!current.visible) {
				obstacles.removeElement(current);
			}
		}
	}

	/**
	 * Moguls are always drawn behind the player. Other obstacles are drawn in front once y +
	 * height / 3 passes the player's y; for example, height 40 at y 10 gives 23, which is below
	 * 38, so the obstacle stays behind. Iterating backward draws newer, higher obstacles before
	 * older, lower ones.
	 */
	public void drawObstacles(Graphics g, boolean isFront) {
		for (int index = -1 + obstacles.size(); index >= 0; index--) {
			current = (Obstacle) obstacles.elementAt(index);
			if (current.kind == Obstacle.MOGUL) {
				if (!isFront) {
					current.draw(g);
				}
			} else {
				if (current.y + current.height / 3 > GameScreen.player.y) {
					if (isFront) {
						current.draw(g);
					}
				} else {
					if (!isFront) {
						current.draw(g);
					}
				}
			}
		}
	}

	public void loadMap() throws IOException {
		obstacles.removeAllElements();
		levelComplete = false;
		rowIndex = 0;
		spawnCooldown = 11;
		// The level number wraps from 9 back to 1 and selects the resource "/m" + number + ".bin".
		mapIndex++;
		if (mapIndex > MAX_LEVEL) {
			mapIndex = 1;
		}
		InputStream resource = new Object().getClass().getResourceAsStream("/m" + mapIndex + ".bin");
		DataInputStream in = new DataInputStream(resource);
		mapColumns = in.readByte();
		mapRows = in.readByte();
		mapData = new byte[mapColumns * mapRows];
		in.readFully(mapData, 0, mapColumns * mapRows);
		in.close();
		in = null;
		System.gc();
	}
}
