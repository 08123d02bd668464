package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API class: it keeps the tone data and whether it is playing,
 * and makes no sound.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    /**
     * Makes no sound and ignores loop, unlike Nokia's Sound, which plays the tone.
     */
    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
