/*
 * Receives each fling step's displacement, then a notice when it stops.
 */
package com.lanvelin.app.widget.scaleimg;

public interface FlingAnimationListener {

    void onMove(float dx, float dy);

    void onComplete();
}
