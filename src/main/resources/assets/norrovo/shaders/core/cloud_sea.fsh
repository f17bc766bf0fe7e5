#version 330

#moj_import <norrovo:globals.glsl>

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec3 dir = viewRay(texCoord);
    float t = (Ambient.w - CameraPos.y) / dir.y;
    if (dir.y == 0.0 || t <= 0.0) discard; // the ray never reaches the cloud tops
    vec3 hit = dir * t;
    float haze = 1.0 - exp(-t * Fog.w);
    fragColor = vec4(mix(Fog.rgb, Horizon.rgb, haze), 0.85);
    vec4 clip = ViewProj * vec4(hit, 1.0);
    gl_FragDepth = clip.z / clip.w * 0.5 + 0.5;
}
