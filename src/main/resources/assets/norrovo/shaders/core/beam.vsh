#version 330

#moj_import <norrovo:globals.glsl>
#moj_import <minecraft:dynamictransforms.glsl>

in vec3 Position;

out float height; // 0 at the bell, 1 at the top (ColorModulator.w is the box's height)

void main() {
    gl_Position = ViewProj * ModelViewMat * vec4(Position, 1.0);
    height = Position.y / ColorModulator.w;
}
