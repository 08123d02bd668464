/*
 * Holds the game's resources as static state: strings from a binary table in /r.en, images from
 * PNG files and tone sounds from .ott files, all read from the application's resources.
 * Game.startApp calls loadStrings, loadImages and loadSounds in that order. Strings must come
 * first, because getString is used when menus and ScoreScreen commands are built. loadImages also
 * sets GameScreen.lifeIcon and loads the first background through loadBackground. playSound tracks
 * the last sound it was given in currentSound, so each call can stop that sound before starting
 * the next.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * This class loads the strings, images and sounds for the game
 */
public class Assets {

    // Strings

    public static final int TITLE_STRING = 0,
            PLAY_STRING = 1,
            RESUME_STRING = 2,
            OPTIONS_STRING = 3,
            EXIT_STRING = 4,
            SAVE_STRING = 5,
            CANCEL_STRING = 6,
            BACK_STRING = 7,
            SOUND_OFF_STRING = 8,
            SOUND_ON_STRING = 9,
            INFO_STRING = 10,
            HELP_STRING = 11,
            SCORES_STRING = 12,
            SCORE_LABEL_STRING = 13,
            NO_SCORES_STRING = 14,
            HELP_LINE_1_STRING = 15,
            HELP_LINE_2_STRING = 16,
            HELP_LINE_3_STRING = 17,
            HELP_LINE_4_STRING = 18,
            HELP_LINE_5_STRING = 19,
            HELP_LINE_6_STRING = 20,
            NAME_LABEL_STRING = 21,
            SCORE_PREFIX_STRING = 22,
            INFO_TEXT_STRING = 23,
            HELP_FOOTER_STRING = 24,
            LEVEL_DONE_STRING = 25,
            GAME_OVER_STRING = 26,
            EXTRA_STRING_27 = 27,
            PENALTY_STRING = 28,
            CRASH_STRING = 29,
            BONUS_STRING = 30,
            EXTRA_STRING_31 = 31,
            EXTRA_STRING_32 = 32;
    public static byte unusedByte = 0;
    /**
     * Filled by loadStrings and indexed by the *_STRING constants, so those constants must match
     * the order in which the resource file stores the strings.
     */
    public static String[] strings;
    /**
     * The player's animation frames, then the intro screen image
     */
    public static Image[] animationFrames;
    /**
     * Appended to the intro form by Game.buildIntro.
     */
    public static Image introImage;
    /**
     * The background tile image
     */
    public static Image backgroundTile;
    /**
     * The level background image
     */
    public static Image background;

    public static Image flagIcon;
    public static Image crashIcon;

    /**
     * The obstacles
     */
    private static final byte OBSTACLE_COUNT = 25;
    /**
     * All 25 slots are filled by loadImages, and several slots share one Image instance.
     */
    public static Image[] obstacleImages = new Image[OBSTACLE_COUNT];
    // Sounds
    public static final byte SOUND_START = 0,
            SOUND_CILJ = 1,
            SOUND_CRASH = 2,
            SOUND_ENERGY = 3,
            SOUND_SKOK = 4,
            SOUND_MISSED_GATES = 5,
            SOUND_GATES = 6,
            SOUND_BEGIN = 7,
            SOUND_EXTRA = 8;
    /**
     * Indexed by the SOUND_ constants; loadSounds fills slots 0 to 7.
     */
    public static Sound[] sounds = new Sound[8];
    /**
     * Index of the last sound passed to playSound, or -1 before any call, so the next call knows
     * which sound to stop.
     */
    private static byte currentSound = -1;
    /**
     * Switched by the sound on/off menu commands in Game.
     */
    public static boolean soundOn = true;

    public static Image loadBackground(byte level) throws Exception {
        // The old image is released and collection is requested before the new file is decoded, so
        // both backgrounds do not have to be held at once.
        background = null;
        System.gc();

        // Backgrounds cycle through three files: level 0 loads /bg1.png, level 2 loads /bg3.png
        // and level 3 loads /bg1.png again.
        byte myLevel = (byte) (level % 3 + 1);

        background = Image.createImage("/bg" + myLevel + ".png");

        return background;
    }

    /**
     * GameScreen.lifeIcon is set here, so this must run before the game screen draws it.
     */
    public static void loadImages() throws Exception {
        // Preloads /bg1.png, because the level formula maps level 0 to file 1.
        loadBackground((byte)0);
        introImage = Image.createImage("/intro.png");

        backgroundTile = Image.createImage("/bgt.png");

        flagIcon = Image.createImage("/ib.png");
        crashIcon = Image.createImage("/ic.png");

        animationFrames = new Image[23];

        // The frames are /b/b1.png to /b/b23.png, so index i holds file i + 1.
        for(int i = 0; i < 23; i++)
            animationFrames[i] = Image.createImage("/b/b" + (i + 1) + ".png");

        GameScreen.lifeIcon = Image.createImage("/life.png");

        // Repeated slots reuse an image that is already loaded instead of reading the file again;
        // for example, slots 1 to 3 all hold tree1, and slots 15 and 16 hold stone2 through slot
        // 7.
        obstacleImages[0] = Image.createImage("/mogule.png");

        obstacleImages[1] = Image.createImage("/tree1.png");
        obstacleImages[2] = obstacleImages[1];
        obstacleImages[3] = obstacleImages[1];
        
        obstacleImages[4] = Image.createImage("/bush1.png");
        obstacleImages[5] = Image.createImage("/bush2.png");
        obstacleImages[6] = obstacleImages[4];

        obstacleImages[7] = Image.createImage("/stone2.png");
        obstacleImages[8] = obstacleImages[7];

        obstacleImages[9] = Image.createImage("/log1.png");
        obstacleImages[10] = obstacleImages[9];

        obstacleImages[11] = Image.createImage("/crowd1.png");
        obstacleImages[12] = obstacleImages[11];

        obstacleImages[13] = Image.createImage("/cow.png");
        obstacleImages[14] = obstacleImages[13];
        
        obstacleImages[15] = obstacleImages[7];
        obstacleImages[16] = obstacleImages[15];

        obstacleImages[17] = obstacleImages[4];
        obstacleImages[18] = obstacleImages[5];

        obstacleImages[19] = Image.createImage("/start.png");
        obstacleImages[20] = Image.createImage("/stojnica.png");
        obstacleImages[21] = obstacleImages[20];
        obstacleImages[22] = obstacleImages[20];

        obstacleImages[23] = Image.createImage("/finish.png");
        obstacleImages[24] = Image.createImage("/gates.png");

    }

    public static void loadStrings() throws Exception {
        // The throwaway object only supplies a Class for getResourceAsStream; the leading slash
        // makes the resource path absolute.
        Object tmp = new Object();
        InputStream is = tmp.getClass().getResourceAsStream("/r.en");

        DataInputStream dis = new DataInputStream(is);

        // Expected layout: a big-endian int count, then that many strings in DataInput's modified
        // UTF-8 form, each with a two-byte length prefix.
        int count = dis.readInt();
        strings = new String[count];

        for (int k = 0; k < count; k++) {
            strings[k] = dis.readUTF();
        }

        dis.close();

        tmp = null;
        is = null;
    }

    public static String getString(int index) {
        // Only valid after loadStrings; an index outside the loaded table throws
        // ArrayIndexOutOfBoundsException.
        return strings[index];
    }

    public static void loadSounds() throws Exception {
        Object tmp = new Object();
        InputStream is;
        
        is = tmp.getClass().getResourceAsStream("/bfstart.ott");
        // Each tone file is read into a buffer whose size is fixed for that file, and the bytes
        // become a tone-format Sound; the seven loads that follow use the same pattern.
        byte[] sound = new byte[27];
        is.read(sound);
        is.close();
        sounds[SOUND_START] = new Sound(sound, Sound.FORMAT_TONE);

        is = tmp.getClass().getResourceAsStream("/bfcilj.ott");
        byte[] sound2 = new byte[26];
        is.read(sound2);
        is.close();
        sounds[SOUND_CILJ] = new Sound(sound2, Sound.FORMAT_TONE);

        is = tmp.getClass().getResourceAsStream("/bfcrash.ott");
        byte[] sound3 = new byte[25];
        is.read(sound3);
        is.close();
        sounds[SOUND_CRASH] = new Sound(sound3, Sound.FORMAT_TONE);

        is = tmp.getClass().getResourceAsStream("/bfenergy.ott");
        byte[] sound4 = new byte[24];
        is.read(sound4);
        is.close();
        sounds[SOUND_ENERGY] = new Sound(sound4, Sound.FORMAT_TONE);

        is = tmp.getClass().getResourceAsStream("/bfskok.ott");
        byte[] sound5 = new byte[21];
        is.read(sound5);
        is.close();
        sounds[SOUND_SKOK] = new Sound(sound5, Sound.FORMAT_TONE);

        is = tmp.getClass().getResourceAsStream("/missedgates.ott");
        byte[] sound6 = new byte[25];
        is.read(sound6);
        is.close();
        sounds[SOUND_MISSED_GATES] = new Sound(sound6, Sound.FORMAT_TONE);

        is = tmp.getClass().getResourceAsStream("/gates.ott");
        byte[] sound7 = new byte[21];
        is.read(sound7);
        is.close();
        sounds[SOUND_GATES] = new Sound(sound7, Sound.FORMAT_TONE);

        is = tmp.getClass().getResourceAsStream("/begin.ott");
        byte[] sound8 = new byte[30];
        is.read(sound8);
        is.close();
        sounds[SOUND_BEGIN] = new Sound(sound8, Sound.FORMAT_TONE);
    }

    public static void playSound(byte sound) {
        // The previous sound is stopped first, so the new tone does not overlap the last one
        // started here.
        if(currentSound > -1)
            sounds[currentSound].stop();

        // Values outside 0 to 7, such as -1, only stop the current sound; play(1) plays the tone
        // once.
        if(sound > -1 && sound < 8)
            sounds[sound].play(1);

        // This is recorded even when out of range, so after playSound(-1) the next call has
        // nothing to stop.
        currentSound = sound;
    }

}
