/*
 * Stand-in for the Nokia UI API's tone player, which no registry serves. It plays no audio; it
 * only keeps the player state that SoundPlayer reads: 0 playing, 1 stopped, 3 uninitialised.
 */
package com.nokia.mid.sound;

public class Sound {
    private int state = 3;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        state = 1;
    }

    public void play(int loop) {
        // Stays 0 whatever loop is; the real Sound returns to stopped (1) once its loops finish.
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public void resume() {
        state = 0;
    }

    public void release() {
        state = 3;
    }

    public int getState() {
        return state;
    }
}
