#version 330

#moj_import <norrovo:globals.glsl>

uniform sampler2D InSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec3 color = texture(InSampler, texCoord).rgb * Grade.z;
    float grey = dot(color, vec3(0.299, 0.587, 0.114));
    color = mix(color, vec3(0.45, 0.2, 0.55) * grey, Events.z * 0.6);
    color = mix(color, vec3(1.0), clamp(max(Events.y, Events.w), 0.0, 1.0));
    vec2 edge = texCoord - 0.5;
    color *= 1.0 - Grade.y * dot(edge, edge) * 2.0;
    if (abs(edge.y) > 0.5 - Grade.x * 0.12) color = vec3(0.0);
    fragColor = vec4(color, 1.0);
}
