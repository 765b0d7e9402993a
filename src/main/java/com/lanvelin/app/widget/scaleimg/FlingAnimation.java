/*
 * Models a fling that slows by a constant factor. Each update turns the per-second velocity into a
 * displacement for the elapsed milliseconds and sends it to the listener. It then multiplies both
 * velocities by the factor, 0.95 by default.
 */
package com.lanvelin.app.widget.scaleimg;

public class FlingAnimation implements Animation {

    private float factor = 0.95f;

    private float threshold = 10;

    private float velocityX;

    private float velocityY;

    private FlingAnimationListener listener;

    @Override
    public boolean update(final GestureImageView view, final long duration) {
        // For example, velocityX 800 over 16 ms gives mx 12.8, and velocityX then becomes 760.
        final float seconds = duration / 1000.0f;
        final float mx = velocityX * seconds;
        final float my = velocityY * seconds;

        velocityX *= factor;
        velocityY *= factor;

        // Both axes must stay above the threshold, so motion along a single axis ends after one
        // step.
        final boolean canContinue = (Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold);

        if (listener != null) {
            listener.onMove(mx, my);

            if (!canContinue) {
                listener.onComplete();
            }
        }

        return (canContinue);
    }

    public void setVelocityX(final float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(final float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(final float factor) {
        this.factor = factor;
    }

    public void setListener(final FlingAnimationListener listener) {
        this.listener = listener;
    }
}
