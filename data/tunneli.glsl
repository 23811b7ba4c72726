// Shader cubes (kuutioita): a tunnel moving towards the viewer, worked out from the fragment's
// position on the screen and iGlobalTime.
#ifdef GL_ES
precision mediump float;
#endif

uniform ivec2 iResolution;
uniform float iGlobalTime;

void main() {
    vec2 p = (2.0 * gl_FragCoord.xy - vec2(iResolution)) / float(iResolution.y);
    float r = max(length(p), 0.001);
    // Depth into the tunnel grows towards its centre and scrolls with time.
    vec2 uv = vec2(0.5 / r + iGlobalTime, atan(p.y, p.x) / 3.14159265);
    float tiles = mod(floor(4.0 * uv.x) + floor(8.0 * uv.y), 2.0);
    vec3 color = mix(vec3(0.8, 0.1, 0.4), vec3(0.2, 0.6, 1.0), tiles);
    gl_FragColor = vec4(color * min(r, 1.0), 1.0);
}
