// Stand-in for the registry of render pipelines and their shared snippets.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;

public final class RenderPipelines {
    private RenderPipelines() {}

    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = new RenderPipeline.Snippet("globals");
    /** Registered pipelines in order. */
    public static final List<RenderPipeline> ALL = new ArrayList<>();

    public static RenderPipeline register(RenderPipeline pipeline) {
        for (RenderPipeline p : ALL)
            if (p.location.equals(pipeline.location)) throw new IllegalStateException("Duplicate pipeline " + pipeline.location);
        ALL.add(pipeline);
        return pipeline;
    }
}
