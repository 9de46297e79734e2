/*
 * add stores each non-null part once in parts and, depending on its type, also in observers and
 * nodes, so one part may appear in both typed lists. The getters return the live lists rather than
 * copies, so changes made through them affect every later lookup.
 */
package com.renvozo.library.camera.observer;

import com.renvozo.library.camera.node.Node;
import com.renvozo.library.camera.node.NodeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every part added to one MTCamera, in the order added, so that parts can find each other.
 */
public class ObserverManager implements NodeManager {

    private final ArrayList<Object> parts = new ArrayList<>();
    private final ArrayList<CameraObserver> observers = new ArrayList<>();
    private final ArrayList<Node> nodes = new ArrayList<>();

    public void add(Object part) {
        // The duplicate check uses equals and scans the whole list; a repeated add is ignored, so
        // each part keeps the position of its first add.
        if (part == null || parts.contains(part)) {
            return;
        }
        parts.add(part);
        if (part instanceof CameraObserver) {
            observers.add((CameraObserver) part);
        }
        if (part instanceof Node) {
            nodes.add((Node) part);
        }
    }

    public List<Object> getParts() {
        return parts;
    }

    public ArrayList<CameraObserver> getObservers() {
        return observers;
    }

    @Override
    public ArrayList<Node> getNodes() {
        return nodes;
    }
}
