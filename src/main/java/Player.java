/*
 * Drives the player sprite through a state machine held in static fields shared with GameScreen,
 * LevelManager and Obstacle. handleInput() reads GameScreen.pendingKey to change speed, to steer
 * (moving the player and background and carrying obstacles the other way), or to start a low jump.
 * update(), called once per loop tick, first spends stateTimer and then advances the state: an
 * idle bob, jump sequences that raise and lower y while shifting the background, and a crash
 * sequence ending in RESTART_WAIT or GAME_OVER_STATE. Obstacle.onHit and launchPlayer write state
 * directly to start crashes, bonuses and jumps, which update() then continues.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player extends ImageSprite {

    /**
     * Pixels moved per steering event, applied to both x and scrollOffset.
     */
    public static final int STEER_STEP = 3;

    // Player states; most are also the frame id of their pose
    public static final int IDLE_STATE = 0;
    public static final int JUMP_PREP = 1;
    public static final int JUMP_HOLD = 2;
    public static final int FLOOR_ROW = 3;
    public static final int IDLE_BOB_END = 4;
    public static final int STEER_RIGHT = 5;
    public static final int STEER_RIGHT_ALT = 6;
    public static final int STEER_LEFT = 7;
    public static final int STEER_LEFT_ALT = 8;
    public static final int JUMP_MEDIUM = 9;
    public static final int JUMP_MEDIUM_AIR = 10;
    public static final int JUMP_HIGH = 11;
    public static final int JUMP_HIGH_A = 12;
    public static final int JUMP_HIGH_B = 13;
    public static final int JUMP_HIGH_C = 14;
    public static final int JUMP_HIGH_D = 15;
    public static final int JUMP_HIGH_E = 16;
    public static final int JUMP_HIGH_F = 17;
    public static final int JUMP_HIGH_G = 18;
    public static final int JUMP_HIGH_H = 19;
    public static final int FALL_START = 20;
    public static final int CRASH_A = 21;
    public static final int CRASH_B = 22;
    public static final int CRASH_C = 23;
    public static final int CRASH_D = 24;
    public static final int BONUS_PLUS_FIVE = 25;
    public static final int BONUS_PLUS_THREE = 26;
    public static final int PENALTY_A = 27;
    public static final int PENALTY_B = 28;
    public static final int RECOVER_STEP = 29;
    public static final int RECOVER_END = 30;
    public static final int JUMP_LOW = 35;
    public static final int JUMP_LOW_AIR = 36;
    public static final int RESTART_WAIT = 37;
    public static final int GAME_OVER_STATE = 38;

    /**
     * Values GameScreen stores in pendingKey, all distinct from 0, which means no key.
     */
    public static final int KEY_LEFT = 101;
    public static final int KEY_RIGHT = 102;
    public static final int KEY_UP = 103;
    public static final int KEY_DOWN = 104;
    public static final int KEY_FIRE = 105;

    public static final int SLIDE_LIMIT = 40;
    /**
     * Resting y; every jump ends by restoring it.
     */
    public static final int GROUND_Y = 38;

    /**
     * Decremented by Obstacle; the GameScreen loop turns a value of 0 or less into game over.
     */
    public static int lives;
    public static boolean lifeBonusPending;
    public static int score;
    /**
     * The player's horizontal field position. Left steering runs only while it is above 0, right
     * steering only while it plus width / 2 is below GameScreen.rightLimit, and placeAt subtracts
     * it from new obstacle positions.
     */
    public static int scrollOffset;
    public static int spareCounter;
    public static int state;
    /**
     * Number of update() calls to skip before the next transition.
     */
    public static int stateTimer;
    /**
     * Moves in steps of 2 between 0 and 70. It shortens the frame sleep, sets the speed bar and
     * adds score bonuses.
     */
    public static int speed;
    /**
     * Direction of the idle bob: true climbs toward IDLE_BOB_END, false falls toward IDLE_STATE.
     */
    public static boolean bouncing;
    public static Image[] frames;

    public Player() {
        frames = Assets.animationFrames;
        setBounds(18, 14, 3, 9);
        frameCount = (byte) Assets.animationFrames.length;
        score = 0;
        speed = 0;
        // Armed once per Player; GameScreen.startLevel uses it to grant one extra life.
        lifeBonusPending = true;
        width = Assets.animationFrames[0].getWidth();
        height = Assets.animationFrames[0].getHeight();
    }

    /**
     * A new game restores 3 lives and a score of 0; a level change keeps both. Speed, position and
     * state are reset every time.
     */
    public void reset(boolean newGame) {
        if (newGame) {
            lives = 3;
            score = 0;
        }
        state = IDLE_STATE;
        stateTimer = 0;
        bouncing = true;
        frame = state;
        scrollOffset = 50;
        x = 40;
        y = GROUND_Y;
        visible = true;
        speed = 0;
    }

    public void draw(Graphics g) {
        g.drawImage(frames[frame], x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void handleInput() {
        // Input only steers the player while state is in IDLE_STATE..STEER_LEFT_ALT; jumps,
        // crashes and flag panels ignore keys until update() walks back to IDLE_STATE.
        if (state >= IDLE_STATE && state <= STEER_LEFT_ALT) {
            switch (GameScreen.pendingKey) {
                case KEY_UP:
                    // From an even value the cap is exact; 68 becomes 70, and 70 stays at 70.
                    if (speed < GameScreen.FRAME_TIME) {
                        speed += 2;
                    }
                    break;
                case KEY_DOWN:
                    if (speed > 0) {
                        speed -= 2;
                    }
                    break;
                case KEY_LEFT:
                    if (scrollOffset > 0) {
                        scrollOffset -= STEER_STEP;
                        x -= STEER_STEP;
                        // A one-tick stateTimer keeps update() from resetting the steering pose to
                        // IDLE_STATE on the very next frame.
                        stateTimer = 1;
                        GameScreen.background.scroll(2, 0);
                        Obstacle.carryX = STEER_STEP;
                        // Each repeat toggles between the pair of steering poses so the sprite
                        // alternates frames while moving.
                        state = (state == STEER_LEFT) ? STEER_LEFT_ALT : STEER_LEFT;
                    }
                    // At the edge the state is unchanged, but the frame is still set to match it.
                    frame = state;
                    break;
                case KEY_RIGHT:
                    if (scrollOffset + width / 2 < GameScreen.rightLimit) {
                        scrollOffset += STEER_STEP;
                        x += STEER_STEP;
                        stateTimer = 1;
                        GameScreen.background.scroll(-2, 0);
                        Obstacle.carryX = -STEER_STEP;
                        state = (state == STEER_RIGHT) ? STEER_RIGHT_ALT : STEER_RIGHT;
                    }
                    frame = state;
                    break;
                case KEY_FIRE:
                    // Starts a low jump that update() carries out on the next tick without a
                    // timer.
                    state = JUMP_LOW;
                    frame = 0;
                    break;
                // Covers 0 and any other value: the player returns to IDLE_STATE with frame 0.
                default:
                    state = IDLE_STATE;
                    frame = 0;
                    break;
            }
        }
    }

    /**
     * A positive stateTimer consumes the whole call; for example, stateTimer 4 lets four calls
     * pass before the next transition.
     */
    public void update() {
        if (stateTimer > 0) {
            stateTimer--;
            return;
        }
        // The idle bob moves in steps of 2: with bouncing on, 0 goes to 2 and then 4, where the
        // direction flips, giving the cycle 0, 2, 4, 2, 0, 2, and so on. It also snaps y back to
        // the ground.
        if (state <= IDLE_BOB_END) {
            if (bouncing) {
                if (state < IDLE_BOB_END) {
                    state += 2;
                } else {
                    bouncing = !bouncing;
                    state -= 2;
                }
            } else if (state > IDLE_STATE) {
                state -= 2;
            } else {
                bouncing = !bouncing;
                state += 2;
            }
            stateTimer = 0;
            frame = state;
            if (y != GROUND_Y) {
                y = GROUND_Y;
            }
            return;
        }
        switch (state) {
            // A steering pose lasts only until its one-tick timer runs out, then the player is
            // idle again.
            case STEER_RIGHT:
            case STEER_RIGHT_ALT:
                state = IDLE_STATE;
                frame = state;
                break;
            case STEER_LEFT:
            case STEER_LEFT_ALT:
                state = IDLE_STATE;
                frame = state;
                break;
            // The medium jump goes up 6 and waits 4 ticks. JUMP_MEDIUM_AIR then drops 7,
            // RECOVER_STEP rises 1, and RECOVER_END sets GROUND_Y. The net y change is -6 + 7 - 1
            // = 0, and the background shifts +3 - 3 - 1 + 1 = 0.
            case JUMP_MEDIUM:
                state = JUMP_MEDIUM_AIR;
                y -= 6;
                GameScreen.background.shiftY(3);
                frame = CRASH_A;
                stateTimer = 4;
                if (Assets.soundOn) {
                    Assets.playSound(Assets.SOUND_SKOK);
                }
                break;
            case JUMP_MEDIUM_AIR:
                state = RECOVER_STEP;
                y += 7;
                GameScreen.background.shiftY(-3);
                frame = IDLE_STATE;
                stateTimer = 1;
                break;
            // The high jump rises 5 and then passes through states 12..19 one tick each.
            // FALL_START drops 7 and RECOVER_STEP rises 1, leaving y one pixel low until
            // RECOVER_END snaps it to GROUND_Y.
            case JUMP_HIGH:
                state = JUMP_HIGH_A;
                y -= 5;
                GameScreen.background.shiftY(3);
                frame = JUMP_HIGH_B;
                stateTimer = 0;
                if (Assets.soundOn) {
                    Assets.playSound(Assets.SOUND_SKOK);
                }
                break;
            case JUMP_HIGH_A:
            case JUMP_HIGH_B:
            case JUMP_HIGH_C:
            case JUMP_HIGH_D:
            case JUMP_HIGH_E:
            case JUMP_HIGH_F:
            case JUMP_HIGH_G:
            case JUMP_HIGH_H:
                stateTimer = 0;
                // These states count upward one per tick; JUMP_HIGH_H steps to FALL_START, which then
                // lands through RECOVER_STEP.
                state++;
                frame = state;
                break;
            case FALL_START:
                state = RECOVER_STEP;
                y += 7;
                GameScreen.background.shiftY(-3);
                frame = IDLE_STATE;
                stateTimer = 0;
                break;
            // The crash plays frames 9, 10 and 11 with timers of 1, 1 and 5 ticks; the sound is
            // played only on the first step.
            case CRASH_A:
                if (Assets.soundOn) {
                    Assets.playSound(Assets.SOUND_CRASH);
                }
                state = CRASH_B;
                frame = 9;
                stateTimer = 1;
                break;
            case CRASH_B:
                state = CRASH_C;
                frame = 10;
                stateTimer = 1;
                break;
            case CRASH_C:
                state = CRASH_D;
                frame = 11;
                stateTimer = 5;
                break;
            // The crash ends either in a restart wait or in GAME_OVER_STATE, which stops the
            // inner game loop.
            case CRASH_D:
                // Waits 3 more ticks before RESTART_WAIT or GAME_OVER_STATE takes effect in the
                // loop.
                stateTimer = 3;
                if (lives > 0) {
                    state = RESTART_WAIT;
                } else {
                    state = GAME_OVER_STATE;
                }
                frame = IDLE_STATE;
                break;
            case RECOVER_STEP:
                state = RECOVER_END;
                y--;
                GameScreen.background.shiftY(-1);
                stateTimer = 1;
                frame = IDLE_STATE;
                break;
            case RECOVER_END:
                state = IDLE_STATE;
                y = GROUND_Y;
                GameScreen.background.shiftY(1);
                frame = IDLE_STATE;
                break;
            // The low jump rises 3 and holds 2 ticks. JUMP_LOW_AIR drops 5 and RECOVER_STEP rises
            // 1, so y ends one pixel low until RECOVER_END restores GROUND_Y.
            case JUMP_LOW:
                state = JUMP_LOW_AIR;
                y -= 3;
                GameScreen.background.shiftY(3);
                frame = IDLE_STATE;
                stateTimer = 2;
                if (Assets.soundOn) {
                    Assets.playSound(Assets.SOUND_SKOK);
                }
                break;
            case JUMP_LOW_AIR:
                state = RECOVER_STEP;
                y += 5;
                GameScreen.background.shiftY(-3);
                frame = IDLE_STATE;
                stateTimer = 1;
                break;
            // Returns to idle after one more tick. Obstacle.onHit ignores hits while this state
            // lasts.
            case RESTART_WAIT:
                state = IDLE_STATE;
                stateTimer = 1;
                frame = IDLE_STATE;
                break;
            // Bonus, penalty and game-over states are left unchanged here; the GameScreen loop
            // moves the player out of them.
            default:
                break;
        }
    }
}
