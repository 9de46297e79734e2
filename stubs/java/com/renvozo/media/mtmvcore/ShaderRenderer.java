package com.renvozo.media.mtmvcore;

/**
 * Stand-in for the MTMV engine's shader renderer type, which MTMVTimeLine's renderer native takes.
 */
public interface ShaderRenderer {
}
