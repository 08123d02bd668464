import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player extends ImageSprite {

    public static final int MOVE_SPEED_THREE = 3;

    // 小人的姿勢對應的 frame id
    public static final int IDLE_STATE = 0;
    public static final int JUMP_PREP = 1;
    public static final int JUMP_HOLD = 2;
    public static final int FLOOR_ROW = 3;
    public static final int SLIDE_START = 4;
    public static final int LEFT_LANE = 5;
    public static final int LEFT_LANE_ALT = 6;
    public static final int RIGHT_LANE = 7;
    public static final int RIGHT_LANE_ALT = 8;
    public static final int HIT_FALL = 9;
    public static final int HIT_RECOVER = 10;
    public static final int DUCK_START = 11;
    public static final int DUCK_HOLD = 12;
    public static final int DUCK_HOLD_ALT = 13;
    public static final int DUCK_END = 14;
    public static final int CRASH_A = 15;
    public static final int CRASH_B = 16;
    public static final int CRASH_C = 17;
    public static final int CRASH_D = 18;
    public static final int CRASH_E = 19;
    public static final int FALL_START = 20;
    public static final int SCORE_POP_A = 21;
    public static final int SCORE_POP_B = 22;
    public static final int SCORE_POP_C = 23;
    public static final int SCORE_POP_D = 24;
    public static final int BONUS_PLUS_FIVE = 25;
    public static final int BONUS_PLUS_THREE = 26;
    public static final int PENALTY_A = 27;
    public static final int PENALTY_B = 28;
    public static final int RECOVER_STEP = 29;
    public static final int RECOVER_END = 30;
    public static final int SLIDE_MID = 35;
    public static final int SLIDE_END_PREP = 36;
    public static final int RESTART_WAIT = 37;
    public static final int GAME_OVER_STATE = 38;

    public static final int KEY_LEFT = 101;
    public static final int KEY_RIGHT = 102;
    public static final int KEY_UP = 103;
    public static final int KEY_DOWN = 104;
    public static final int KEY_FIRE = 105;

    public static final int SLIDE_LIMIT = 40;
    public static final int GROUND_Y = 38;

    public static int lives;
    public static boolean lifeBonusPending;
    public static int score;
    public static int scrollOffset;
    public static int spareCounter;
    public static int state;
    public static int stateTimer;
    public static int speed;
    public static boolean bouncing;
    public static Image[] frames;

    public Player() {
        frames = Assets.animationFrames;
        setBounds(18, 14, 3, 9);
        frameCount = (byte) Assets.animationFrames.length;
        score = 0;
        speed = 0;
        lifeBonusPending = true;
        width = Assets.animationFrames[0].getWidth();
        height = Assets.animationFrames[0].getHeight();
    }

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
        g.drawImage(frames[frame], x, y, 20);
    }

    public void handleInput() {
        // Input only steers the player while state is in IDLE_STATE..RIGHT_LANE_ALT; hits, jumps,
        // score pops and slides ignore keys until update() walks back to IDLE_STATE.
        if (state >= IDLE_STATE && state <= RIGHT_LANE_ALT) {
            switch (GameScreen.pendingKey) {
                case KEY_UP:
                    // Speed steps by 2 and stays within 0..70, which keeps the loop delay 70 -
                    // speed from going negative.
                    if (speed < 70) {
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
                        scrollOffset -= MOVE_SPEED_THREE;
                        x -= MOVE_SPEED_THREE;
                        // A one-tick stateTimer keeps update() from resetting the lane pose to
                        // IDLE_STATE on the very next frame.
                        stateTimer = 1;
                        GameScreen.background.scroll(2, 0);
                        // Obstacles drift by the same 3 pixels so they keep their place relative
                        // to the ground; updateObstacles() clears carryX after one pass.
                        Obstacle.carryX = MOVE_SPEED_THREE;
                        // Pressing left shows the RIGHT_LANE pose and right shows the LEFT_LANE
                        // pose; each repeat toggles between the pair so the sprite alternates
                        // frames while moving.
                        state = (state == RIGHT_LANE) ? RIGHT_LANE_ALT : RIGHT_LANE;
                    }
                    frame = state;
                    break;
                case KEY_RIGHT:
                    // The half-width margin stops the sprite's centre at rightLimit; e.g. width 20
                    // and rightLimit 100 allow scrollOffset up to 89.
                    if (scrollOffset + width / 2 < GameScreen.rightLimit) {
                        scrollOffset += MOVE_SPEED_THREE;
                        x += MOVE_SPEED_THREE;
                        stateTimer = 1;
                        GameScreen.background.scroll(-2, 0);
                        Obstacle.carryX = -MOVE_SPEED_THREE;
                        state = (state == LEFT_LANE) ? LEFT_LANE_ALT : LEFT_LANE;
                    }
                    frame = state;
                    break;
                case KEY_FIRE:
                    state = SLIDE_MID;
                    frame = 0;
                    break;
                default:
                    state = IDLE_STATE;
                    frame = 0;
                    break;
            }
        }
    }

    public void update() {
        if (stateTimer > 0) {
            stateTimer--;
            return;
        }
        // States 0, 2 and 4 form an idle bob: with bouncing set the frame climbs 0→2→4, then
        // bouncing flips and it falls 4→2→0 before flipping again.
        if (state <= SLIDE_START) {
            if (bouncing) {
                if (state < SLIDE_START) {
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
            // Any leftover vertical offset from a jump is snapped back so the bob always draws on
            // the ground line.
            if (y != GROUND_Y) {
                y = GROUND_Y;
            }
            return;
        }
        switch (state) {
            case LEFT_LANE:
            case LEFT_LANE_ALT:
                state = IDLE_STATE;
                frame = state;
                break;
            case RIGHT_LANE:
            case RIGHT_LANE_ALT:
                state = IDLE_STATE;
                frame = state;
                break;
            // Each airborne step shifts the background by a matching amount so the lift reads as
            // camera motion; the later steps undo the same totals.
            case HIT_FALL:
                state = HIT_RECOVER;
                y -= 6;
                GameScreen.background.shiftY(3);
                frame = SCORE_POP_A;
                stateTimer = 4;
                if (Assets.soundOn) {
                    Assets.playSound((byte) 4);
                }
                break;
            case HIT_RECOVER:
                state = RECOVER_STEP;
                // The up 6 here and down 7 plus up 1 in RECOVER_STEP net to zero, and RECOVER_END
                // sets y to GROUND_Y anyway.
                y += 7;
                GameScreen.background.shiftY(-3);
                frame = IDLE_STATE;
                stateTimer = 1;
                break;
            case DUCK_START:
                state = DUCK_HOLD;
                y -= 5;
                GameScreen.background.shiftY(3);
                frame = DUCK_HOLD_ALT;
                stateTimer = 0;
                if (Assets.soundOn) {
                    Assets.playSound((byte) 4);
                }
                break;
            case DUCK_HOLD:
            case DUCK_HOLD_ALT:
            case DUCK_END:
            case CRASH_A:
            case CRASH_B:
            case CRASH_C:
            case CRASH_D:
            case CRASH_E:
                stateTimer = 0;
                // These states count upward one per tick; CRASH_E steps to FALL_START, which then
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
            case SCORE_POP_A:
                if (Assets.soundOn) {
                    Assets.playSound((byte) 2);
                }
                state = SCORE_POP_B;
                frame = 9;
                stateTimer = 1;
                break;
            case SCORE_POP_B:
                state = SCORE_POP_C;
                frame = 10;
                stateTimer = 1;
                break;
            case SCORE_POP_C:
                state = SCORE_POP_D;
                frame = 11;
                stateTimer = 5;
                break;
            // The score pop ends either in a restart wait or in GAME_OVER_STATE, which stops the
            // inner game loop.
            case SCORE_POP_D:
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
            case SLIDE_MID:
                state = SLIDE_END_PREP;
                y -= 3;
                GameScreen.background.shiftY(3);
                frame = IDLE_STATE;
                stateTimer = 2;
                if (Assets.soundOn) {
                    Assets.playSound((byte) 4);
                }
                break;
            case SLIDE_END_PREP:
                state = RECOVER_STEP;
                y += 5;
                GameScreen.background.shiftY(-3);
                frame = IDLE_STATE;
                stateTimer = 1;
                break;
            case RESTART_WAIT:
                state = IDLE_STATE;
                stateTimer = 1;
                frame = IDLE_STATE;
                break;
            default:
                break;
        }
    }
}
