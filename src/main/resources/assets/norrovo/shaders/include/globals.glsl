// The Globals block as DuskGlobals.write puts it (std140, 336 bytes): vanilla's fields, then ours.
layout(std140) uniform Globals {
    ivec3 CameraBlockPos;
    float GlintAlpha;
    vec3 CameraOffset;
    float GameTime;
    vec2 ScreenSize;
    int MenuBlurRadius;
    int UseRgss;

    mat4 InvViewProj;
    mat4 ViewProj;
    vec4 CameraPos;   // xyz world position, w = 1 while the atmosphere is active
    vec4 SunDir;      // xyz direction, w = sun visible
    vec4 KeyLight;    // rgb colour, w = intensity
    vec4 Zenith;      // rgb, w = night
    vec4 Horizon;     // rgb, w = seconds
    vec4 Ambient;     // rgb, w = cloud-top height
    vec4 Fog;         // rgb, w = density
    vec4 Events;      // fall, whiteout, corruption, flash
    vec4 Grade;       // letterbox, vignette, exposure, weather
    vec4 Moon;        // xyz direction, w = aurora
};

// The world-space view ray through a screen point (0..1), from the camera.
vec3 viewRay(vec2 screen) {
    vec4 p = InvViewProj * vec4(screen * 2.0 - 1.0, 0.5, 1.0);
    return normalize(p.xyz / p.w);
}
