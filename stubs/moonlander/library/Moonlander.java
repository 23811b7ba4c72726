/*
 * Stand-in for the Moonlander library (GNU Rocket sync for Processing), which no package registry
 * serves. It plays the soundtrack through Minim and keeps the Rocket row from the song's position;
 * it does not connect to a Rocket editor. Only the members that demo.java calls are here.
 */
package moonlander.library;

import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import processing.core.PApplet;

public class Moonlander {

    private final AudioPlayer soundtrack;
    private final double rowsPerSecond;
    double currentRow;

    private Moonlander(AudioPlayer soundtrack, double rowsPerSecond) {
        this.soundtrack = soundtrack;
        this.rowsPerSecond = rowsPerSecond;
    }

    /* Loads the soundtrack with the sketch as Minim's file loader; the row rate is bpm / 60 * rpb */
    public static Moonlander initWithSoundtrack(PApplet applet, String filename, int beatsPerMinute, int rowsPerBeat) {
        AudioPlayer soundtrack = new Minim(applet).loadFile(filename);
        return new Moonlander(soundtrack, beatsPerMinute / 60.0 * rowsPerBeat);
    }

    public AudioPlayer getSoundtrack() {
        return soundtrack;
    }

    public void start() {
        soundtrack.play();
    }

    /* Sets the current Rocket row from the soundtrack's position */
    public void update() {
        currentRow = soundtrack.position() / 1000.0 * rowsPerSecond;
    }
}
