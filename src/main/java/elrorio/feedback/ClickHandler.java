/*
 * Callback for a click on a given view.
 */
package elrorio.feedback;

import android.view.View;

public interface ClickHandler {
    void onClick(View view);
}
