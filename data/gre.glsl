// Greets: the greetings image in iChannel0, scrolling sideways with iGlobalTime.
#ifdef GL_ES
precision mediump float;
#endif

uniform ivec2 iResolution;
uniform float iGlobalTime;
uniform sampler2D iChannel0;

void main() {
    vec2 uv = gl_FragCoord.xy / vec2(iResolution);
    uv.x += 0.1 * iGlobalTime;
    // The image's first row is its top, the fragment's y runs upwards.
    gl_FragColor = texture2D(iChannel0, fract(vec2(uv.x, 1.0 - uv.y)));
}
