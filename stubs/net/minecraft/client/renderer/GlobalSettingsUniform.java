// Stand-in for the writer of the Globals uniform (a mixin target; its update is replaced by DuskGlobals.update).
package net.minecraft.client.renderer;

public class GlobalSettingsUniform {}
