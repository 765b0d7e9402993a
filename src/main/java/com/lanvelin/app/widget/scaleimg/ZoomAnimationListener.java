/*
 * Receives zoom steps with a value and two coordinates, then completion.
 */
package com.lanvelin.app.widget.scaleimg;

public interface ZoomAnimationListener {

    void onZoom(float z, float x, float y);

    void onComplete();
}
