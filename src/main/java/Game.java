import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. The display, game screen and intro form are static so other screens can
 * switch back to them through Game.
 */
public class Game extends MIDlet implements CommandListener {

    /**
     * Display instance used for displaying Forms, TextBoxes, etc to the screen
     */
    public static Display display;
    /**
     * Instance of the game screen
     */
    public static GameScreen canvas;
    /**
     * The form used for the intro menu
     */
    public static Form intro;
    /**
     * Flag for the game's termination
     */
    public static boolean gameTerminated = false;


    /**
     * Variables for the commands used in the intro Commands for the Menu items
     */
    private Command playCommand, resumeCommand, scoresCommand, helpCommand, infoCommand, exitCommand, soundOffCommand, soundOnCommand;

    /**
     * Initialize the game.
     */
    public void startApp() {
        // startApp runs again when the phone resumes the MIDlet after pauseApp; the game, its
        // intro and the screen shown then stay as they were.
        if (intro != null) {
            return;
        }
        // Give the display to the display variable
        display = Display.getDisplay(this);

        // Loads the saved score table before any ScoreScreen is built. It keeps at most 5 entries.
        // Any direction other than RecordComparator.FOLLOWS, such as 2, puts higher scores first.
        ScoreScreen.configure("TOPSCORE", 5, (byte)2);

        // Strings must load before buildIntro, which reads them for titles and commands. Images
        // must also load first, because the intro form appends introImage. Any exception stops the
        // rest of the sequence and shows nothing.
        try {
            Assets.loadStrings();
            Assets.loadImages();
            Assets.loadSounds();
            buildIntro();
            showIntro();
            System.gc();
        } catch (Exception e) {
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Terminate the game.
     */
    public void exit() {
        // notifyDestroyed does not make the platform call destroyApp, so it is called here first.
        destroyApp(false);
        notifyDestroyed();
    }

    /**
     * This method builds the menu or intro
     */
    public void buildIntro() {
        intro = new Form(Assets.getString(Assets.TITLE_STRING));

        intro.append(Assets.introImage);

        // Create the menu commands
        playCommand = new Command(Assets.getString(Assets.PLAY_STRING), Command.SCREEN, 1);
        // The resume command is created here but only added later, by showIntro or the play
        // branch, once a game exists.
        resumeCommand = new Command(Assets.getString(Assets.RESUME_STRING), Command.SCREEN, 2);
        helpCommand = new Command(Assets.getString(Assets.HELP_STRING), Command.SCREEN, 3);
        exitCommand = new Command(Assets.getString(Assets.EXIT_STRING), Command.BACK, 4);
        scoresCommand = new Command(Assets.getString(Assets.SCORES_STRING), Command.SCREEN, 5);
        soundOffCommand = new Command(Assets.getString(Assets.SOUND_OFF_STRING), Command.SCREEN, 6);
        // Sound off and sound on share priority 6 because only one of them is on the form at a
        // time.
        soundOnCommand = new Command(Assets.getString(Assets.SOUND_ON_STRING), Command.SCREEN, 6);
        infoCommand = new Command(Assets.getString(Assets.INFO_STRING), Command.SCREEN, 7);
        // Add the commands to the intro form
        intro.addCommand(playCommand);
        intro.addCommand(scoresCommand);
        intro.addCommand(helpCommand);
        intro.addCommand(infoCommand);
        intro.addCommand(exitCommand);
        // Sound starts enabled, so the "off" command is the one offered first.
        intro.addCommand(soundOffCommand);
        // This class implements CommandListener, so we pass in a reference to
        // this.
        intro.setCommandListener(this);
    }

    /**
     * This is a utility method which shows the intro
     */
    public void showIntro() {
        // Display the intro form
        if(Player.lives > 0)
            intro.addCommand(resumeCommand);

        // Adding a command that is already on the form has no effect, so repeated calls do not
        // duplicate resume.
        display.setCurrent(intro);
    }

    /**
     * This method is called when a Command is issued.
     *
     * @param c Command to be executed.
     * @param d Displayable that wants to execute a command.
     */
    public void commandAction(Command c, Displayable d) {
        if (c.equals(playCommand)) {
            // The first play builds the canvas. Later plays restart the level on the same canvas
            // and offer resume from the menu.
            if (canvas == null) {
                // Create the drawing surface
                canvas = new GameScreen(this, intro);
            } else {
                // Reuse the existing canvas
                intro.addCommand(resumeCommand);
                canvas.startLevel(true);
            }


            // Display the drawing surface
            display.setCurrent(canvas);
        } else if (c.equals(resumeCommand)) {
            // Remove the resumeCommand from the intro Menu

            intro.removeCommand(resumeCommand);
            // Display the drawing surface
            display.setCurrent(canvas);
            
            canvas.resume();

        } else if (c.equals(scoresCommand)) {
            // The list mode shows the table, with a placeholder text when it is empty.
            ScoreScreen s = new ScoreScreen(this, intro, Assets.getString(Assets.SCORES_STRING), ScoreScreen.MODE_LIST);
            display.setCurrent(s);
        } else if (c == soundOffCommand) {
            // Each sound toggle swaps which of the two commands is on the form.
            Assets.soundOn = false;
            intro.removeCommand(soundOffCommand);
            intro.addCommand(soundOnCommand);
        } else if (c == soundOnCommand) {
            Assets.soundOn = true;
            intro.removeCommand(soundOnCommand);
            intro.addCommand(soundOffCommand);
        } else if (c.equals(helpCommand)) {

            // Help text is the six help lines and the footer, joined by newlines.
            StringBuffer sb = new StringBuffer();

            sb.append(Assets.getString(Assets.HELP_LINE_1_STRING)).append("\n");
            sb.append(Assets.getString(Assets.HELP_LINE_2_STRING)).append("\n");
            sb.append(Assets.getString(Assets.HELP_LINE_3_STRING)).append("\n");
            sb.append(Assets.getString(Assets.HELP_LINE_4_STRING)).append("\n");
            sb.append(Assets.getString(Assets.HELP_LINE_5_STRING)).append("\n");
            sb.append(Assets.getString(Assets.HELP_LINE_6_STRING)).append("\n");
            sb.append(Assets.getString(Assets.HELP_FOOTER_STRING));

            Alert a = new Alert(Assets.getString(Assets.HELP_STRING), sb.toString(), null, null);
            a.setTimeout(Alert.FOREVER);
            // The alert stays until dismissed (FOREVER), then the display returns to the intro
            // form. It is queued like any setCurrent, so a menu that returns to the intro first
            // does not hide it.
            display.setCurrent(a);
        } else if (c.equals(infoCommand)) {
            Alert a = new Alert(Assets.getString(Assets.INFO_STRING), Assets.getString(Assets.INFO_TEXT_STRING), null, null);
            a.setTimeout(Alert.FOREVER);
            display.setCurrent(a);
        } else if (c.equals(exitCommand)) {
            exit();
        }
    }
}
