// Stand-in for the handset's Nokia UI API (com.nokia.mid.sound.Sound), which no registry serves.
// The tone player is a device: this keeps the tone it is given and plays nothing.
package com.nokia.mid.sound;

public class Sound {

    /** The state after init; 0 would be playing. */
    public static final int SOUND_STOPPED = 1;

    private byte[] data;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }

    /** Never 0 (playing), as nothing is played. */
    public int getState() {
        return SOUND_STOPPED;
    }
}
