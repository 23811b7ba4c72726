/*
 * Plays a soundtrack obtained through Moonlander and, on every frame, picks one of eight scenes
 * from the song's playback position in milliseconds. setup loads the images and two shaders, then
 * starts audio and Moonlander. draw updates Moonlander, sets a shared transform that scales unit
 * coordinates to the screen, clears the frame and passes the position to drawDemo. Since the
 * timeline follows the song and not a clock, the seek and pause keys in keyPressed also move or
 * freeze the scenes, except where a scene reads millis() directly.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import moonlander.library.Moonlander;

import processing.core.PApplet;
import processing.core.PImage;
import processing.opengl.PShader;

public class demo extends PApplet {

    int _CANVAS_WIDTH = 1920;
    int _CANVAS_HEIGHT = 1080;

    int _SONG_SKIP_MILLISECONDS = 2000;
    /**
     * Computed from the defaults when the object is built and recomputed in setup once the display
     * size is known.
     */
    float _ASPECT_RATIO = (float) _CANVAS_WIDTH / _CANVAS_HEIGHT;
    Minim minim;
    AudioPlayer song;
    Moonlander moonlander;
    PShader tunneli;
    PImage ninja;
    PImage taru;
    PImage miranda;
    PShader gre;
    PImage tex;

    /**
     * Relies on setup having created moonlander first, because the player started here is taken
     * from it.
     */
    public void setupAudio() {
        /* Create new Audio Player Engine */
        minim = new Minim(this);
        /* Play the music that Moonlander loaded from the data directory */
        song = moonlander.getSoundtrack();
        /* Give instructions to player */
        song.play();
    }

    @Override
    public void settings() {
        size(displayWidth, displayHeight, P3D); 
    }

    @Override
    public void setup() {
        moonlander = Moonlander.initWithSoundtrack(this, "They're Out There.mp3", 127, 8);
        // Replaces the defaults with the display size used in settings, so the scaling in draw and
        // its inverse in sydamia, kuutioita and greets match the real canvas.
        _CANVAS_WIDTH = displayWidth;
        _CANVAS_HEIGHT = displayHeight;
        _ASPECT_RATIO = (float) _CANVAS_WIDTH / _CANVAS_HEIGHT;
        noStroke();
        frameRate(30);
        fill(255);
        smooth();
        rectMode(CENTER);

        /* Textures for sydamia */
        ninja = loadImage("sydanNinja.png");
        taru = loadImage("sydanTaru.png");
        miranda = loadImage("sydanMiranda.png");

        // NORMAL makes the u and v values passed in texturedBox range from 0 to 1 rather than
        // being pixel coordinates.
        textureMode(NORMAL);

        tunneli = loadShader("tunneli.glsl");
        // The resolution is set only once, while iGlobalTime is updated while drawing.
        tunneli.set("iResolution", width, height);

        gre = loadShader("gre.glsl");
        tex = loadImage("data/graffathon.png");
        gre.set("iResolution", width, height); 
        gre.set("iChannel0", tex);

        setupAudio();
        moonlander.start();
    }

    /**
     * With s = 0 all 23 circles sit on the origin, and only their size pulses; at time 0, a = 0.2,
     * so the largest diameter is 0.2 + 0.5 = 0.7 units.
     */
    public void effect1(int time) {
        pushMatrix();
        background(0);
        stroke(60, 0, 100);
        
        drawCircles(time, 0.0f, 0.001f, cos(time * 0.001f) * 0.2f);
        
        popMatrix();
    }

    /**
     * Three rings with radius amplitudes 0.4, 0.8 and 1.2, halved by the scale; near 1571 ms sin
     * is about 1, so the outer ring reaches 0.6 units.
     */
    public void effect2(int time) {
        pushMatrix();
        background(0);
        scale(0.5f);
        
        noStroke();
        drawCircles(time, 0.4f * sin(time * 0.001f), 0.001f, 0f);
        drawCircles(time, 0.8f * sin(time * 0.001f), 0.0012f, 0.05f);
        drawCircles(time, 1.2f * sin(time * 0.001f), 0.0013f, 0.07f);
        popMatrix();
    }

    public void effect3(int time) {
        pushMatrix();
        stroke(60, 0, 100);
        scale(0.5f);
        
        drawCircles(time, 0.4f * sin(time * 0.001f), 0.001f, 0f);
        popMatrix();
    }


    /* Recursively draws spheres, each level branching into 'lapsia' children */
    public void konnakursio(int time, int max_rekursio, int lapsia) {
        // Levels run from max_rekursio down to 1, so the call with 8 and 3 draws 1 + 3 + ... + 3^7
        // = 3280 spheres per frame, each level 0.7 times the size of its parent.
        if (max_rekursio <= 0) return;
        pushMatrix();
        scale(0.7f);
        float spin =  10 * sin(time * 0.001f);
        rotateX(radians(200 + spin));
        rotateY(radians(50 + spin));
        // The blue value grows with depth and can exceed 255; at depth 8 with sin = 0 it is 30 * 9
        // * 1.5 = 405, which the colour range clamps.
        fill(255, 0, 30 * (max_rekursio + 1) * (1.5f + sin(time*0.001f)));    
        noStroke();
        konna();
        // Rotations and translations here are not wrapped per child, so each sibling starts from
        // where the previous one was placed.
        for (int i = 0; i < lapsia; i++) {
            rotateZ(1);
            rotateX(1);
            // The offset grows with scene time, so at time 0 all children overlap their parent.
            translate(150 * time * 0.0001f, 0, 0);
            konnakursio(time, max_rekursio - 1, lapsia);
        }
        popMatrix();
    }


    public void effectKonnaKursio(int time) {
        // Drops the unit scaling set in draw, so the translation below is in unscaled units.
        resetMatrix();
        background(0);
        imageMode(CENTER); 
        sphereDetail(10);
        pushMatrix();
        translate(0, 150, -800);
        konnakursio(time, 8, 3);
        popMatrix();
    }

    public void konna() {
        scale(1.0f);
        sphere(100);
    }

    public void konna2() {
        scale(1.0f);
        box(20, 120, 20);
    }

    /**
     * The translations between calls accumulate, so the second chain is 400 to the left of the
     * first and the third 400 to the right of it.
     */
    public void effectKonnaKursio2(int time) {
        resetMatrix();
        background(0);
        pushMatrix();
        translate(0, -height / 2.0f - 100, -800);
        konnakursio2(time, 30, 1);
        translate(-400, -200, -400);
        konnakursio2(time, 30, 1);
        translate(800, 0, 0);
        konnakursio2(time, 30, 1);
        popMatrix();
    }

    /* Recursively draws boxes; after 20 seconds the chain is offset and twisted */
    public void konnakursio2(int time, int max_rekursio, int lapsia) {
        // Each chain with depth 30 and one child draws 30 boxes.
        if (max_rekursio<=0) return;
        if (time > 20000) {
            // This runs before pushMatrix, so after 20 s the shift stays in the caller's matrix
            // and also moves whatever is drawn after this call.
            translate(100, 300, -100);
            fill(100, 255, 150 + (max_rekursio + 1) * 10 * sin(time * 0.001f));
        }
        else {
            fill(200 + (max_rekursio + 1) * 10 * sin(time * 0.001f), 255, 50 + 
                (max_rekursio + 1) * 10);
        }
        pushMatrix();
        scale(1.0f);
        noStroke();
        konna2();
        for (int i = 0; i < lapsia; i++) {
            if (time > 20000) {
                rotateZ(1);
            }
            rotateY(radians(30) * sin(time * 0.001f));
            translate(60 * time * 0.0001f, 40, 0);
            konnakursio2(time, max_rekursio - 1, lapsia);
        }
        popMatrix();
    }


   /**
    * Draws only the +Z face of a w by h by d box centred at the origin; d just sets its z offset,
    * and an id outside 0 to 2 leaves the quad untextured.
    */
   public void texturedBox(float w, float h, float d, int textureId) {
        float x1, y1, z1;
        x1 = w * 0.5f;
        y1 = h * 0.5f;
        z1 = d * 0.5f;

       
        noStroke();

        beginShape();
        // +Z "front" face
        if (textureId == 0) {
            texture(ninja);
        }
        else if (textureId == 1) {
            texture(taru);
        }
        else if (textureId == 2) {
            texture(miranda);
        }
        vertex(x1, y1, z1, 1, 1);
        vertex(x1, -y1, z1, 1, 0);
        vertex(-x1, -y1, z1, 0, 0);
        vertex(-x1, y1, z1, 0, 1);
        endShape(); 
    }

    public void sydamia() {
        // Cancels draw's scale exactly: (W/2/A) * (A/(W/2)) = 1 and (-H/2) * (-2/H) = 1, so units
        // are pixels again, with y pointing down, before halving.
        scale(_ASPECT_RATIO / (_CANVAS_WIDTH / 2.0f), -2.0f / _CANVAS_HEIGHT);
        scale(0.5f);
        for (int i = 0; i < 3; i++) {
            pushMatrix();
            translate(-150, -50, 0);
            // The three quads land at x = -150, 0 and 150 before the halving.
            translate(150*i, 0, 0);
            // Uses millis() rather than song time, so the spin continues while the song is paused.
            rotateY(millis()*0.005f);
            noStroke();
            texturedBox(50, 100, 10, i);
            popMatrix();
        }
    }

    public void kuutioita() {
        // The shader stays bound for the rest of the frame; drawDemo resets it on the next frame.
        shader(tunneli);
        scale(_ASPECT_RATIO / (_CANVAS_WIDTH / 2.0f), -2.0f / _CANVAS_HEIGHT);
        scale(0.5f);
        // There are 10 rows of 5 boxes, each row 400 further back; x runs from -200 to 200, and
        // columns 1 and 3 are raised.
        for(int j = 0; j < 10; j++) {
            for (int i = 0; i < 5; i++) {
                pushMatrix();
                translate(-200, 0, 0);
                translate(100 * i, 0, -j * 400);
                if (i == 1 || i == 3) {
                    translate(0, 100, 0);
                }
                else {
                    translate(0, -100, 0);
                }
                tunneli.set("iGlobalTime", millis()*0.001f);
                rotateY(millis()*0.005f);
                rotateZ(millis()*0.0001f);
                noStroke();
                fill(200, 30, 100);
                box(100, 100, 100);
                popMatrix();
            }
        }
    }

    public void greets(int time) {
        shader(gre);

        // drawDemo adds 11000 ms, so at position 120000 the shader gets 131 s.
        gre.set("iGlobalTime", time*0.001f);
        scale(_ASPECT_RATIO / (_CANVAS_WIDTH / 2.0f), -2.0f / _CANVAS_HEIGHT);
        scale(0.5f);
        pushMatrix();
        fill(0, 30, 100);
        translate(-200, 200, 0);
        box(1920, 1080, 30);
        popMatrix();
    }

    /**
     * Each branch calls resetShader first, so a shader bound by kuutioita or greets on the
     * previous frame does not affect the other scenes; for example, position 45000 runs
     * effectKonnaKursio with 15000.
     */
    public void drawDemo(int time) {
        if (time < 10000) {
            resetShader();
            effect1(time);
        }        

        else if (time < 19500) {
            resetShader();
            effect3(time - 10000);
        }

        else if (time < 30000) {
            resetShader();
            effect2(time - 19500);

        }

        else if (time < 60000) {
            resetShader();
            effectKonnaKursio(time - 30000);
        }

        else if (time < 100000) {
            resetShader();
            effectKonnaKursio2(time - 60000);
        }

        else if (time < 110000) {
            resetShader();
            sydamia();
        }

        else if (time < 120000) {
            resetShader();
            kuutioita();
        }

        else {
            resetShader();
            greets(time + 11000);
        }
    }

    public void drawCircles(float time, float s, float p, float a) {
        pushMatrix();

        // The colour reaches 440 at i = 22 and is clamped; the diameter falls from a + 0.5 at i =
        // 0 to a + 1/24, and each circle is offset by 2 radians.
        for (float i = 0; i < 23; i += 1) {
            fill(i * 20, 0, i * 20);
            ellipse(s * sin(time*p + i * 2), s*cos(time * p + i * 2), a + (1.0f/(i + 2)), a + (1.0f/(i + 2)));
        }
        
        popMatrix();
    }

    public void drawAxes() {
        stroke(255);
        // The weight is tiny because one unit is hundreds of pixels under draw's scale.
        strokeWeight(0.004f);
        fill(255);
    }

    @Override
    public void draw() {
        moonlander.update();
        resetMatrix(); 
        translate(-50, 0, -200); 
        // Both factors equal half the canvas height with y flipped; on a 1920 by 1080 display, one
        // unit is 540 pixels and y points up.
        scale(_CANVAS_WIDTH / 2.0f / _ASPECT_RATIO, -(_CANVAS_HEIGHT / 2.0f));
        background(0);

        drawAxes();

        /* Decide what to show */
        drawDemo(song.position());
    }

    /* Left/right seek the song, space toggles playback, enter prints the position */
    @Override
    public void keyPressed() {
        if(key == CODED) {
            if( keyCode == LEFT) { 
                song.skip(-_SONG_SKIP_MILLISECONDS);
            } else if(keyCode == RIGHT) {
                song.skip(_SONG_SKIP_MILLISECONDS);
            }
        } else if( key == ' ' ) { 
            if( song.isPlaying() ) {
                song.pause();
            } else {
                song.play();
            }
        } else if(key == '\n') {
            print(song.position() + ", ");
        }  
    }
 
    public static void main( String[] args ) {
        // Extra command-line arguments are appended after the sketch name.
        String[] appletArgs = new String[] {"--full-screen", "--bgcolor=#666666", "--hide-stop", "demo" };
        if ( args != null ) {
            PApplet.main(concat(appletArgs, args));
        } else {
            PApplet.main(appletArgs);
        }
    }
}
