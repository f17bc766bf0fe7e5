// Stand-in for Minecraft's GUI draw recorder: records the fills and texts drawn (positions after the pose).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    public record Fill(float x1, float y1, float x2, float y2, int color) {}
    public record Text(String text, float x, float y, float scale, int color, boolean shadow) {}

    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public Matrix3x2fStack pose() { return pose; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f()), b = pose.transformPosition(x2, y2, new Vector2f());
        fills.add(new Fill(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y), color));
    }

    public void text(Font font, String s, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        texts.add(new Text(s, at.x, at.y, pose.m00(), color, shadow));
    }

    public void text(Font font, Component c, int x, int y, int color, boolean shadow) {
        text(font, c.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String s, int x, int y, int color) {
        text(font, s, x - font.width(s) / 2, y, color, true);
    }

    public void centeredText(Font font, Component c, int x, int y, int color) {
        centeredText(font, c.getString(), x, y, color);
    }
}
