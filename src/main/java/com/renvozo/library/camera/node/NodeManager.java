/*
 * Gives a bound node the list of Node parts held with it.
 */
package com.renvozo.library.camera.node;

import java.util.ArrayList;

public interface NodeManager {

    ArrayList<Node> getNodes();
}
