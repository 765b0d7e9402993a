/*
 * Receives the x and y displacement of each move-animation step.
 */
package com.lanvelin.app.widget.scaleimg;

public interface MoveAnimationListener {

    void onMove(float dx, float dy);

}
