#version 330

#moj_import <norrovo:globals.glsl>
#moj_import <minecraft:dynamictransforms.glsl>

// ColorModulator = (time, swim, corruption, kind); ModelOffset = (flash, glow, 0).
in vec3 Position;
in vec2 UV0;
in vec4 Color;  // AO, material, corruption material, threshold
in vec3 Normal;

out vec2 texCoord;
out float ao;
flat out float material;

void main() {
    vec3 pos = Position;
    // The body's sway; CreatureRenderer moves the flukes by the same wave.
    pos.y += ColorModulator.y * sin(pos.x * 0.16 - ColorModulator.x * 1.4) * 1.6;
    gl_Position = ViewProj * ModelViewMat * vec4(pos, 1.0);
    texCoord = UV0;
    ao = Color.r;
    material = ColorModulator.z > Color.a ? Color.b : Color.g;
}
