package com.renvozo.library.camera.node;

/**
 * A part of the camera that is handed the NodeManager holding all parts.
 */
public interface Node {

    void bindNodeManager(NodeManager manager);
}
