/*
 * Callback with one method, for code reacting after a slide-out finishes.
 */
package no.velmeren.onthisdayfree;

public interface OnSlideOutListener {
    public void onSlideOutFinished();
}
