#version 330

#moj_import <norrovo:globals.glsl>

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec3 dir = viewRay(texCoord);
    vec3 sky = mix(Horizon.rgb, Zenith.rgb, smoothstep(0.0, 0.6, max(dir.y, 0.0)));
    float sun = smoothstep(0.9990, 0.9996, dot(dir, normalize(SunDir.xyz))) * SunDir.w;
    fragColor = vec4(sky + KeyLight.rgb * sun, 1.0);
}
