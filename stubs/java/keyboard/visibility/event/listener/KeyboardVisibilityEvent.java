// Stands in for the keyboard-visibility library (keyboard.visibility.event.listener, not served):
// watches an activity's window and tells the listener each time the soft keyboard opens or closes.
package keyboard.visibility.event.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardVisibilityEvent {

    // The keyboard counts as open when it hides more than this part of the window's height.
    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    private KeyboardVisibilityEvent() {
    }

    public static void setEventListener(Activity activity, final OnVisibilityChangedListener listener) {
        final View root = activity.getWindow().getDecorView().getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            private boolean wasOpen = false;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getHeight();
                boolean isOpen = height > 0 && height - visible.height() > height * KEYBOARD_MIN_RATIO;
                if (isOpen != wasOpen) {
                    wasOpen = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        });
    }
}
