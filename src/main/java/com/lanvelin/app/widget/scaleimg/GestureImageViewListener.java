/*
 * Callbacks reporting an image view's position, scale and touch point.
 */
package com.lanvelin.app.widget.scaleimg;

public interface GestureImageViewListener {

    void onPosition(float x, float y);

    void onScale(float scale);

    void onTouch(float x, float y);
}
