/*
 * A Node base that keeps the NodeManager it was bound to; getNodeManager returns null until
 * binding.
 */
package com.renvozo.library.camera.node;

public abstract class BaseNode implements Node {

    private NodeManager nodeManager;

    @Override
    public void bindNodeManager(NodeManager manager) {
        this.nodeManager = manager;
    }

    public NodeManager getNodeManager() {
        return nodeManager;
    }
}
