// Stand-in for a colour blend function (source and destination factors).
package com.mojang.renderpearl.api.pipeline;

public record BlendFunction(String source, String destination) {
    public static final BlendFunction ADDITIVE = new BlendFunction("ONE", "ONE");
    public static final BlendFunction TRANSLUCENT = new BlendFunction("SRC_ALPHA", "ONE_MINUS_SRC_ALPHA");
}
