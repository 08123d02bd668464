/*
 * Checks the game's rules by calling its classes directly: the score table's order and qualifying,
 * map reading and the finish, what each obstacle kind does on contact or despawn, and the player's
 * speed and lane limits. Except the score-table test, each starts with playAndPause, so the loop
 * waits and only the test changes the statics. Obstacles are built with make and hit with onHit,
 * and map rows are stepped with advanceRow. Results are read back from Player and LevelManager
 * fields. State carries from step to step within a test, so each expected number depends on the
 * steps before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.Test;

/** The rules the jobs rest on, on the game's own classes while its loop waits. */
public class RulesTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void scoreTableKeepsOrderQualifiesAndDropsTheLastOnOverflow() throws Exception {
        // configure opens the store named RULES; the 3 matches the three lines the table keeps
        // below, and the byte 2 is passed as it stands.
        phone.call("ScoreScreen", "configure", "RULES", 3, (byte) 2);
        phone.call("ScoreScreen", "addScore", "a", 20);
        // With one of three places filled, even a score of 1 qualifies.
        assertEquals(Boolean.TRUE, phone.call("ScoreScreen", "qualifies", 1));
        phone.call("ScoreScreen", "addScore", "b", 30);
        phone.call("ScoreScreen", "addScore", "c", 20);
        // c ties a at 20 yet is listed above it, although it was added later.
        assertEquals("1. b ... 30\n2. c ... 20\n3. a ... 20\n", phone.call("ScoreScreen", "formatScores").toString());
        assertEquals(Boolean.TRUE, phone.call("ScoreScreen", "qualifies", 20));
        // With the table full, 20 ties the lowest entry and qualifies, while 19 does not.
        assertEquals(Boolean.FALSE, phone.call("ScoreScreen", "qualifies", 19));
        // A name's bytes outnumber its characters: the whole record is stored and read back.
        phone.call("ScoreScreen", "addScore", "\u0110uro", 25);
        // Configuring again before formatting shows the table as stored: 25 went in second and a,
        // the last entry, is gone.
        phone.call("ScoreScreen", "configure", "RULES", 3, (byte) 2);
        assertEquals("1. b ... 30\n2. \u0110uro ... 25\n3. c ... 20\n", phone.call("ScoreScreen", "formatScores").toString());
    }

    @Test
    public void mapsAreReadRowByRowAndTheLevelEndsOnceTheFinishPasses() throws Exception {
        phone.playAndPause();
        // The levelManager instance, taken from the canvas, is needed to call its methods; the
        // fields read below are static.
        Object levels = phone.get(phone.get("Game", "canvas"), "levelManager");
        List<?> obstacles = phone.obstacles();
        phone.set("LevelManager", "mapIndex", (byte) 9);
        phone.call(levels, "loadMap");
        // Setting mapIndex to 9 before loadMap leaves map 1 loaded, with 20 rows.
        assertEquals(1, phone.num("LevelManager", "mapIndex"));
        assertEquals(20, phone.num("LevelManager", "mapRows"));
        advance(levels, 1);
        assertEquals(1, obstacles.size());
        assertEquals(19, phone.num(obstacles.get(0), "kind"));
        // One advanceRow brings one obstacle of kind 19, at x 62 less the player's scroll offset.
        assertEquals(62 - phone.num("Player", "scrollOffset"), phone.num(obstacles.get(0), "x"));
        advance(levels, 10);
        assertEquals(1, obstacles.size());
        // 19 * 11 + 11 = 220 more calls; the last obstacle is then kind 23, yet levelComplete is
        // still false.
        advance(levels, 19 * 11 + 11);
        Object finish = obstacles.get(obstacles.size() - 1);
        assertEquals(23, phone.num(finish, "kind"));
        assertEquals(Boolean.FALSE, phone.get("LevelManager", "levelComplete"));
        Object player = phone.get("GameScreen", "player");
        // Places the finish one pixel below the player's bottom edge; 11 more calls then set
        // levelComplete.
        phone.set(finish, "y", phone.num(player, "y") + phone.num(player, "height") + 1);
        advance(levels, 11);
        assertEquals(Boolean.TRUE, phone.get("LevelManager", "levelComplete"));
    }

    @Test
    public void obstaclesActByKind() throws Exception {
        phone.playAndPause();
        // Speed 30 fixes the numbers below; for a gate, 1 + 30 / 10 = 4.
        phone.set("Player", "speed", 30);
        // A crash costs one life, once.
        Object tree = hit(1);
        phone.call(tree, "onHit");
        assertEquals(2, phone.num("Player", "lives"));
        // Lives fall from 3 to 2, and state becomes 21.
        assertEquals(21, phone.num("Player", "state"));
        // A gate scores 1 + speed / 10; a missed one costs a life.
        phone.set("Player", "state", 0);
        phone.call(hit(24), "despawn");
        assertEquals(4, phone.num("Player", "score"));
        assertEquals(2, phone.num("Player", "lives"));
        // A kind 24 obstacle despawned without being hit takes lives from 2 to 1.
        phone.call(phone.make("Obstacle", (byte) 24, (byte) 3), "despawn");
        assertEquals(1, phone.num("Player", "lives"));
        // Moguls launch by speed, and not while a jump is under way.
        hit(0);
        assertEquals(11, phone.num("Player", "state"));
        // At speed 30 score goes from 4 to 12 and state to 11; a second mogul during state 11
        // changes neither.
        assertEquals(12, phone.num("Player", "score"));
        hit(0);
        assertEquals(11, phone.num("Player", "state"));
        // Each row holds speed, resulting state and score gain: speed 15 gives state 9 and +4, and
        // speed 0 gives state 35 and +1. State is reset to 0 before each mogul.
        int[][] launches = {{15, 9, 4}, {0, 35, 1}};
        for (int[] launch : launches) {
            phone.set("Player", "state", 0);
            phone.set("Player", "speed", launch[0]);
            int score = phone.num("Player", "score");
            hit(0);
            assertEquals(launch[1], phone.num("Player", "state"));
            assertEquals(score + launch[2], phone.num("Player", "score"));
        }
        // Logs are passed in a low jump.
        hit(9);
        // This follows the speed-0 launch, state 35, and lives stay at 1.
        assertEquals(1, phone.num("Player", "lives"));
        // Flags: +5, +3 and the penalty, once however often their panel is painted.
        int[][] flags = {{20, 25, 5, 0}, {21, 26, 3, 0}, {22, 27, 0, 1}};
        // A 1x1 image supplies a Graphics to paint into off screen.
        Graphics g = Image.createImage(1, 1).getGraphics();
        for (int[] flag : flags) {
            int score = phone.num("Player", "score");
            int lives = phone.num("Player", "lives");
            hit(flag[0]);
            assertEquals(flag[1], phone.num("Player", "state"));
            phone.call(phone.get("Game", "canvas"), "paint", g);
            phone.call(phone.get("Game", "canvas"), "paint", g);
            assertEquals(score + flag[2], phone.num("Player", "score"));
            assertEquals(lives - flag[3], phone.num("Player", "lives"));
        }
        // The finish ends the level; nothing acts while the player waits to restart.
        phone.set("Player", "state", 37);
        hit(1);
        // With state 37 a tree hit leaves lives at 0, the value after the kind 22 penalty.
        assertEquals(0, phone.num("Player", "lives"));
        phone.set("Player", "state", 0);
        hit(23);
        // From state 0, contact with kind 23 sets levelComplete at once.
        assertEquals(Boolean.TRUE, phone.get("LevelManager", "levelComplete"));
    }

    @Test
    public void playerKeepsSpeedAndLaneLimitsAndIgnoresKeysWhileAirborneOrCrashed() throws Exception {
        phone.playAndPause();
        Object canvas = phone.get("Game", "canvas");
        Object player = phone.get("GameScreen", "player");
        phone.set("Player", "state", 0);
        phone.set("Player", "speed", 70);
        phone.call(canvas, "keyPressed", Phone.FASTER);
        // FASTER at 70, and SLOWER at 0 below, leave speed unchanged.
        assertEquals(70, phone.num("Player", "speed"));
        phone.set("Player", "speed", 0);
        phone.call(canvas, "keyPressed", Phone.SLOWER);
        assertEquals(0, phone.num("Player", "speed"));
        phone.set("Player", "scrollOffset", 0);
        phone.call(canvas, "keyPressed", Phone.LEFT);
        assertEquals(0, phone.num("Player", "scrollOffset"));
        // The right edge is rightLimit less half the player's width.
        int right = phone.num("GameScreen", "rightLimit") - phone.num(player, "width") / 2;
        phone.set("Player", "scrollOffset", right);
        phone.call(canvas, "keyPressed", Phone.RIGHT);
        assertEquals(right, phone.num("Player", "scrollOffset"));
        // In states 12 and 21, LEFT leaves the offset where it is.
        int[] busy = {12, 21};
        for (int state : busy) {
            phone.set("Player", "state", state);
            phone.call(canvas, "keyPressed", Phone.LEFT);
            assertEquals(right, phone.num("Player", "scrollOffset"));
        }
        phone.set("Player", "state", 0);
        phone.call(canvas, "keyPressed", Phone.LEFT);
        // Back in state 0, one LEFT moves the offset by 3.
        assertEquals(right - 3, phone.num("Player", "scrollOffset"));
    }

    /**
     * Calls advanceRow directly on the waiting game, so each call is one step with no loop running
     * beside it.
     */
    private void advance(Object levels, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            phone.call(levels, "advanceRow");
        }
    }

    /**
     * Builds an obstacle of the given kind with second argument 3, runs its onHit and returns it
     * for further calls.
     */
    private Object hit(int kind) throws Exception {
        Object obstacle = phone.make("Obstacle", (byte) kind, (byte) 3);
        phone.call(obstacle, "onHit");
        return obstacle;
    }
}
