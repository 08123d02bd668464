/*
 * Drives the game end to end through a Phone rule. Each test starts the MIDlet fresh, gives menu
 * commands by label and keypad keys as key events, then polls the game's own fields by reflection
 * until the expected state appears. Tests wait with Phone.until rather than fixed sleeps because
 * the game loop runs on its own thread. hold keeps a key down across several loop turns, where a
 * single press would move too little.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Rule;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job, through the menu's commands and the keys as a player gives them. */
public class GameTest {

    /**
     * JUnit runs Phone's before() ahead of each test and after() once it ends, so no test inherits
     * another's MIDlet or running loop.
     */
    @Rule
    public final Phone phone = new Phone();

    @Test
    public void startShowsTheIntroMenu() throws Exception {
        Form intro = (Form) phone.current();
        assertEquals("Downhill", intro.getTitle());
        assertTrue(intro.get(0) instanceof ImageItem);
        // The list is compared in the order the current Form returns its commands, and these
        // labels are the ones command() looks up in the other tests.
        assertEquals(Arrays.asList("Play", "Help", "Exit", "High scores", "Sound off", "Info"), phone.commands());
    }

    @Test
    public void playRunsTheMapAndTakesKeys() throws Exception {
        phone.play();
        // Waiting for a first obstacle shows the loop has already run before any key is sent.
        Phone.until(() -> phone.obstacles().size() > 0);
        Object player = phone.get("GameScreen", "player");
        // x is read once, before the press, as the baseline; the lambdas below re-read it on each
        // poll because the loop changes it on its own thread.
        int x = phone.num(player, "x");
        phone.press(Phone.LEFT);
        Phone.until(() -> phone.num(player, "x") < x);
        int left = phone.num(player, "x");
        phone.press(Phone.RIGHT);
        Phone.until(() -> phone.num(player, "x") > left);
        phone.press(Phone.FASTER);
        // speed is a static field of Player, read by class name, while x belongs to the player
        // instance held by GameScreen.
        Phone.until(() -> phone.num("Player", "speed") > 0);
        int fast = phone.num("Player", "speed");
        phone.press(Phone.SLOWER);
        Phone.until(() -> phone.num("Player", "speed") < fast);
    }

    @Test
    public void finishLoadsTheNextMap() throws Exception {
        phone.play();
        // Held until 70, the value RulesTest shows FASTER no longer raises.
        hold(Phone.FASTER, () -> phone.num("Player", "speed") == 70);
        Phone.until(() -> phone.num("LevelManager", "mapIndex") == 2);
        // Map 2 has 19 rows against the 20 that RulesTest reads for map 1, so this shows new map
        // data was read and not just the index moved.
        assertEquals(19, phone.num("LevelManager", "mapRows"));
    }

    @Test
    public void softKeyPausesAndResumeContinues() throws Exception {
        phone.playAndPause();
        assertTrue(phone.commands().contains("Resume"));
        Object obstacle = phone.obstacles().get(0);
        // y is sampled, then checked again after 300 ms: an unchanged value shows the paused loop
        // no longer scrolls.
        int y = phone.num(obstacle, "y");
        Thread.sleep(300);
        assertEquals(y, phone.num(obstacle, "y"));
        phone.command("Resume");
        // Both parts are needed: the screen returning alone does not show that the loop thread
        // moves obstacles again.
        Phone.until(() -> phone.showing("GameScreen") && phone.num(obstacle, "y") > y);
        assertFalse(phone.loopWaits());
    }

    @Test
    public void gameOverWithAHighScoreSavesTheName() throws Exception {
        phone.play();
        hold(Phone.FASTER, () -> phone.num("Player", "speed") == 70);
        // A positive score first is what makes the ScoreScreen open as the name-entry form titled
        // High scores, as the next lines expect.
        Phone.until(() -> phone.num("Player", "score") > 0);
        // Off the gates' line the missed gates and the obstacles take the lives.
        hold(Phone.LEFT, () -> phone.num("Player", "lives") <= 0);
        Phone.until(() -> phone.showing("ScoreScreen"));
        Form entry = (Form) phone.current();
        assertEquals("High scores", entry.getTitle());
        ((TextField) entry.get(1)).setString("ann");
        phone.command("Save");
        // Save rewrites item 0 with the formatted table: rank, name, dots and the score read back
        // from Player after the game ended.
        assertEquals("1. ann ... " + phone.num("Player", "score") + "\n", ((StringItem) entry.get(0)).getText());
    }

    @Test
    public void gameOverWithoutScoreShowsGameOverAndPlayStartsAgain() throws Exception {
        phone.play();
        // Leaving the line first means the run ends with score 0; the speed hold below also stops
        // on lives running out, since game over may come before 70.
        hold(Phone.LEFT, () -> phone.num("Player", "scrollOffset") < 0);
        hold(Phone.FASTER, () -> phone.num("Player", "speed") == 70 || phone.num("Player", "lives") <= 0);
        Phone.until(() -> phone.showing("ScoreScreen"));
        assertEquals("Game over", phone.current().getTitle());
        assertEquals(0, phone.num("Player", "score"));
        phone.command("Back");
        // Back must return to the intro Form before Play can be given again.
        Phone.until(() -> phone.atIntro());
        phone.play();
        Phone.until(() -> phone.obstacles().size() > 0 && !phone.loopWaits());
        // A new game after game over starts again from map 1 with 3 lives, and the loop must be
        // running, not waiting, before these are read.
        assertEquals(1, phone.num("LevelManager", "mapIndex"));
        assertEquals(3, phone.num("Player", "lives"));
    }

    @Test
    public void highScoresListsTheTable() throws Exception {
        phone.command("High scores");
        Phone.until(() -> phone.showing("ScoreScreen"));
        // The table is empty at the start of this test, so the StringItem holds the placeholder
        // text.
        assertEquals("No scores yet", ((StringItem) ((Form) phone.current()).get(0)).getText());
        phone.command("Back");
        Phone.until(() -> phone.atIntro());
        // addScore is called straight on the class while the intro shows; the int is passed boxed
        // and reflection unboxes it.
        phone.call("ScoreScreen", "addScore", "ann", 20);
        phone.call("ScoreScreen", "addScore", "bob", 30);
        phone.command("High scores");
        Phone.until(() -> phone.showing("ScoreScreen"));
        // bob was added second but is listed first: the table is ordered by score, highest first.
        assertEquals("1. bob ... 30\n2. ann ... 20\n", ((StringItem) ((Form) phone.current()).get(0)).getText());
    }

    @Test
    public void helpAndInfoShowTheirTexts() throws Exception {
        phone.command("Help");
        Phone.until(() -> phone.current() instanceof Alert);
        Alert help = (Alert) phone.current();
        assertEquals("Help", help.getTitle());
        // Only the two ends of the help text are checked.
        assertTrue(help.getString().startsWith("Ski down the slope") && help.getString().endsWith("\nLeft soft key: menu."));
        // OK dismisses the Alert back to the intro Form.
        phone.command("OK");
        Phone.until(() -> phone.atIntro());
        phone.command("Info");
        Phone.until(() -> phone.current() instanceof Alert);
        assertEquals("Info", phone.current().getTitle());
        assertEquals("A downhill ski run for mobile phones. Version 1.0.", ((Alert) phone.current()).getString());
    }

    @Test
    public void soundOffAndOnSwapTheCommandAndTheFlag() throws Exception {
        phone.command("Sound off");
        // soundOn is a static Boolean on Assets; each command both flips it and replaces itself
        // with the opposite label.
        assertEquals(Boolean.FALSE, phone.get("Assets", "soundOn"));
        assertTrue(phone.commands().contains("Sound on") && !phone.commands().contains("Sound off"));
        phone.command("Sound on");
        assertEquals(Boolean.TRUE, phone.get("Assets", "soundOn"));
        assertTrue(phone.commands().contains("Sound off") && !phone.commands().contains("Sound on"));
    }

    @Test
    public void exitEndsTheGame() throws Exception {
        phone.command("Exit");
        // Exit hands control back to the emulator: the current MIDlet changes, and the new one is
        // the launcher.
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
        assertTrue(MIDletBridge.getMIDletContext(MIDletBridge.getCurrentMIDlet()).isLauncher());
    }

    /**
     * Presses, waits for the condition, then releases, so the key stays down while the loop runs;
     * until fails the test after its timeout if the condition never holds.
     */
    private void hold(int key, Callable<Boolean> until) throws Exception {
        phone.display.keyPressed(key);
        Phone.until(until);
        phone.display.keyReleased(key);
    }
}
