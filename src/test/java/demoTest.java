/*
 * Starts one full-screen demo sketch before all the tests and waits for it to draw. It then checks
 * from the test thread that the media load, that each timeline scene draws a frame that is lit but
 * not fully lit, and that keys seek, pause and print the song. The test and sketch threads share
 * the sketch's volatile fields. waitFor polls a condition every 20 ms, and press posts a key event
 * and then waits for frames to pass.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;

/* One demo runs for all tests, started as main starts it; it needs a display and a sound line. */
class demoTest {

    /* The demo that counts the lit pixels of its frames, and an exit that leaves the test JVM running */
    static class CountingDemo extends demo {
        volatile boolean counting;
        volatile int drawnAt = -1;
        volatile long lit;

        @Override
        public void draw() {
            // Read before super.draw, so drawnAt records the song time this frame was drawn for.
            int time = song.position();
            super.draw();
            if (counting) {
                loadPixels();
                // Masking off alpha counts a pixel as lit when any colour channel is nonzero.
                lit = IntStream.of(pixels).filter(p -> (p & 0xFFFFFF) != 0).count();
                // Written after lit, so a reader that sees this time also sees this frame's count
                // or a later one.
                drawnAt = time;
            }
        }

        @Override
        public void exitActual() {
        }
    }

    static CountingDemo sketch;

    @BeforeAll
    static void start() {
        sketch = new CountingDemo();
        PApplet.runSketch(new String[] {"--full-screen", "--bgcolor=#666666", "--hide-stop", "demo"}, sketch);
        // runSketch returns before the sketch draws, so the tests wait here until three frames
        // exist.
        waitFor("the first frames", () -> sketch.frameCount > 2);
    }

    @AfterAll
    static void stop() {
        sketch.exit();
    }

    static void waitFor(String what, BooleanSupplier done) {
        // Deadline of 60000 ms. The assertion fails the test once it passes.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "waited a minute for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void press(char key, int keyCode) {
        int frame = sketch.frameCount;
        sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, key, keyCode));
        // The sketch handles posted events on its own thread. Waiting until the count passes frame
        // + 1 ensures a whole frame began after the post.
        waitFor("the key to be handled", () -> sketch.frameCount > frame + 1);
    }

    @Test
    void startLoadsTheMediaAndPlaysTheSong() {
        assertNotNull(sketch.ninja);
        assertNotNull(sketch.taru);
        assertNotNull(sketch.miranda);
        assertNotNull(sketch.tex);
        assertNotNull(sketch.tunneli);
        assertNotNull(sketch.gre);
        assertNotNull(sketch.song);
        assertTrue(sketch.song.isPlaying());
        int frame = sketch.frameCount;
        waitFor("more frames", () -> sketch.frameCount > frame + 2);
    }

    @Test
    void everySceneOfTheTimelineDraws() {
        // Half a second into each scene, and the box chains past their 20 s twist. The greets cover the
        // whole screen, so the cards after them show black only where the frame was cleared.
        sketch.counting = true;
        for (int time : new int[] {0, 10000, 19500, 30000, 60000, 85000, 120000, 100000, 110000}) {
            sketch.song.cue(time + 500);
            // Accepts only frames drawn for times from the scene start up to 1500 ms later, e.g.
            // 10000 to 11499 for time 10000, which rejects frames still drawn at the previous
            // position.
            waitFor("a frame at " + time + " ms", () -> sketch.drawnAt >= time && sketch.drawnAt < time + 1500);
            assertTrue(sketch.lit > 0, "the frame at " + time + " ms is black");
            // Lit below the pixel count means at least one black pixel remains.
            assertTrue(time == 120000 || sketch.lit < sketch.pixels.length, "the frame at " + time + " ms is not cleared");
        }
        // Stops the per-frame loadPixels and count for the remaining tests.
        sketch.counting = false;
    }

    @Test
    void keysSeekPauseAndPrintTheSong() {
        int before = sketch.song.position();
        press((char) PApplet.CODED, PApplet.RIGHT);
        int afterRight = sketch.song.position();
        press((char) PApplet.CODED, PApplet.LEFT);
        int afterLeft = sketch.song.position();
        // The 500 ms tolerance absorbs playback during the frames press waits. For example, from
        // 30000 the right key must land between 31500 and 32500.
        assertEquals(2000, afterRight - before, 500);
        assertEquals(-2000, afterLeft - afterRight, 500);

        press(' ', ' ');
        assertFalse(sketch.song.isPlaying());
        // The Moonlander soundtrack is checked separately from song.
        assertFalse(sketch.moonlander.getSoundtrack().isPlaying(), "a second copy of the song plays on");
        press(' ', ' ');
        assertTrue(sketch.song.isPlaying());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            press('\n', PApplet.ENTER);
        } finally {
            // Restored in finally, so a failed press cannot leave System.out captured.
            System.setOut(out);
        }
        // (?s) lets dot cross newlines, so any output containing digits followed by a comma and a
        // space passes.
        assertTrue(printed.toString().matches("(?s).*\\d+, .*"), "printed: " + printed);
    }
}
