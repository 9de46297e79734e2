/*
 * Empty class with no members or behavior.
 */
package com.renvozo.media.tools.editor;

public class EditorPlaceholder {

}
