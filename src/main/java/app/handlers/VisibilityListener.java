/*
 * Callback that receives one flag when something becomes visible or hidden.
 */
package app.handlers;

public interface VisibilityListener {

    void onVisibilityChanged(boolean visible);
}
