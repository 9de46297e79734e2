/*
 * Abstract muxer base with MPEG4 and HLS format tags, a no-op prepare hook and an abstract finish.
 */
package com.renvozo.media.tools.editor.av;

abstract public class Muxer {

    public enum FORMAT {
        MPEG4,HLS
    }

    public void prepare() {

    }

    abstract public void finish() ;
}
