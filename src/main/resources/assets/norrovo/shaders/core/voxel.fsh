#version 330

#moj_import <minecraft:dynamictransforms.glsl>

// The atlas holds one tile per material, 16 to a row.
uniform sampler2D Sampler0;

in vec2 texCoord;
in float ao;
flat in float material;

out vec4 fragColor;

void main() {
    float tile = floor(material * 255.0 + 0.5);
    vec2 uv = (vec2(mod(tile, 16.0), floor(tile / 16.0)) + clamp(texCoord, 0.0, 1.0)) / 16.0;
    vec3 color = texture(Sampler0, uv).rgb;
    color = color * (ao + ModelOffset.y);
    fragColor = vec4(mix(color, vec3(1.0), clamp(ModelOffset.x, 0.0, 1.0)), 1.0);
}
