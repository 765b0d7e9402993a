/*
 * One animation step given elapsed milliseconds; returns whether to continue.
 */
package com.lanvelin.app.widget.scaleimg;

public interface Animation {

    boolean update(GestureImageView view, long duration);
}
