#version 330

#moj_import <minecraft:dynamictransforms.glsl>

in float height;

out vec4 fragColor;

void main() {
    fragColor = vec4(ColorModulator.rgb * (1.0 - height), 1.0);
}
