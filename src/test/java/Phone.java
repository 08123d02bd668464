/*
 * Runs the MIDlet headless inside MicroEmulator as a JUnit rule and gives tests both a player's
 * view and reflective access to the game. before() starts the emulator and waits for the intro
 * Form; after() pauses a running game and exits the MIDlet, so the next test gets a fresh one.
 * Commands are found by label in the current Displayable's list and dispatched through the
 * display, and keys go through DisplayAccess. Game state is read and written by field name, either
 * on an instance or, when the owner is a String, as a static of the class loaded by the MIDlet's
 * loader. until polls conditions for every wait.
 */
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.rules.ExternalResource;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator in-process for each test, gives commands and keys as a player
 * does, and reaches the game's classes through the MIDlet's class loader (they are not the test's).
 */
class Phone extends ExternalResource {

    /**
     * Standard MIDP key codes for the keypad digits 4, 6, 2 and 8 (Canvas.KEY_NUM4 and so on); -6
     * is the left soft key as a full-screen canvas reports it.
     */
    static final int LEFT = 52, RIGHT = 54, FASTER = 50, SLOWER = 56, SOFT_KEY = -6;

    MIDlet midlet;
    DisplayAccess display;

    @Override
    protected void before() throws Exception {
        // Headless launches the MIDlet class named Game; the current MIDlet and its display can be
        // looked up only after this.
        Headless.main(new String[] {"Game"});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        until(() -> atIntro());
    }

    Displayable current() {
        return display.getCurrent();
    }

    boolean atIntro() {
        // The intro is recognised by its class being exactly the plain Form; a subclass or any
        // other screen does not count.
        return showing("javax.microedition.lcdui.Form");
    }

    boolean showing(String className) {
        // Compares the full class name, so the game's classes are given as they stand, with no
        // package.
        return current() != null && current().getClass().getName().equals(className);
    }

    List<String> commands() throws Exception {
        List<String> labels = new ArrayList<String>();
        for (Command c : commandList()) {
            labels.add(c.getLabel());
        }
        return labels;
    }

    void command(String label) throws Exception {
        Displayable d = current();
        for (Command c : commandList()) {
            if (c.getLabel().equals(label)) {
                // Dispatches to the displayable read before the search, the same one whose
                // commands were listed.
                display.commandAction(c, d);
                return;
            }
        }
        // A missing label fails the test and names the screen.
        fail("no command " + label + " on " + d);
    }

    @SuppressWarnings("unchecked")
    private List<Command> commandList() throws Exception {
        // getCommands is not public on the emulator's Displayable, so it is reached by reflection
        // and made accessible.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        return (List<Command>) getCommands.invoke(current());
    }

    void press(int key) {
        // Pressed and released at once, the game sees one keyPressed; GameTest's hold keeps a key
        // down instead.
        display.keyPressed(key);
        display.keyReleased(key);
    }

    void play() throws Exception {
        command("Play");
        until(() -> showing("GameScreen"));
    }

    List<?> obstacles() throws Exception {
        return (List<?>) get("LevelManager", "obstacles");
    }

    /** Play, then the soft key once the loop runs: its state is then the test's while it waits. */
    void playAndPause() throws Exception {
        play();
        until(() -> obstacles().size() > 0);
        display.keyPressed(SOFT_KEY);
        // Both must hold together: the intro can already show while the loop has not yet reached
        // its wait.
        until(() -> loopWaits() && atIntro());
    }

    /** The loop waits in its own run(), not for a moment inside serviceRepaints(). */
    boolean loopWaits() throws Exception {
        // The loop thread is a field of the canvas instance held statically by Game.
        Thread loop = (Thread) get(get("Game", "canvas"), "loopThread");
        StackTraceElement[] stack = loop.getStackTrace();
        int i = 0;
        // Skips the Object frames at the top, such as wait(); for a stack of Object.wait then a
        // run() frame, i stops at 1 and stack[1] is run, giving true.
        while (i < stack.length && stack[i].getClassName().equals("java.lang.Object")) {
            i++;
        }
        // i > 0 requires at least one Object frame, and the first frame after them must be named
        // run, so waiting inside another method does not count.
        return loop.getState() == Thread.State.WAITING && i > 0 && i < stack.length
                && stack[i].getMethodName().equals("run");
    }

    /** Leaves the game with its loop waiting, so it does not run on beside the next one. */
    @Override
    protected void after() {
        try {
            // A game still on screen is paused with the soft key and its loop awaited, so its
            // thread is not left running into the next test.
            if (showing("GameScreen")) {
                display.keyPressed(SOFT_KEY);
                until(() -> loopWaits());
            }
            if (MIDletBridge.getCurrentMIDlet() == midlet) {
                // exit is called reflectively; skipped when the test has already ended the MIDlet,
                // as exitEndsTheGame does.
                call(midlet, "exit");
            }
        } catch (Exception e) {
            // after() cannot throw checked exceptions, so any failure is wrapped.
            throw new IllegalStateException(e);
        }
    }

    Class<?> type(String name) throws Exception {
        // Loads through the MIDlet's class loader and initialises the class, so the statics read
        // are those the running game uses.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** A field of an object, or a static one when owner is a class name. */
    Object get(Object owner, String name) throws Exception {
        // A String owner always means a class name and a static field; any other owner is the
        // receiver.
        return field(owner, name).get(owner instanceof String ? null : owner);
    }

    int num(Object owner, String name) throws Exception {
        return ((Number) get(owner, name)).intValue();
    }

    void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof String ? null : owner, value);
    }

    Object call(Object owner, String name, Object... args) throws Exception {
        // Walks the class and its superclasses and takes the first method matching name and
        // argument count only, so overloads with the same count are not told apart; primitives go
        // in boxed and invoke unboxes them.
        Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(owner instanceof String ? null : owner, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    Object make(String className, Object... args) throws Exception {
        // Only public constructors are seen; the first with the right argument count is used.
        for (Constructor<?> c : type(className).getConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className);
    }

    private Field field(Object owner, String name) throws Exception {
        // Walks up the hierarchy so inherited private fields are found; the nearest declaration
        // wins when a name is shadowed.
        for (Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // One-minute deadline, polling every 20 ms; an exception from the condition ends the wait
        // and the test at once.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
