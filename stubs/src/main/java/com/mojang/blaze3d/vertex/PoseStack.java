// Stand-in for Minecraft 1.21.1 (the GUI transform stack; only translation is kept): written from the mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] top = new float[3];

    public void pushPose() {
        stack.push(top.clone());
    }

    public void popPose() {
        top = stack.pop();
    }

    public void translate(float x, float y, float z) {
        top[0] += x;
        top[1] += y;
        top[2] += z;
    }

    /** Stand-in: the current x offset, applied by GuiGraphics to what it records. */
    public int offsetX() {
        return Math.round(top[0]);
    }

    public int offsetY() {
        return Math.round(top[1]);
    }
}
