/*
 * Callback with one method that receives the View whose change is being reported.
 */
package app.chart;

import android.view.View;

public interface ViewCallback {
    void onViewChanged(View view);
}
