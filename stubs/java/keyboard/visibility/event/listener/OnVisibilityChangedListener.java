// Stands in for the keyboard-visibility library (keyboard.visibility.event.listener, not served):
// the listener that is told when the soft keyboard opens or closes.
package keyboard.visibility.event.listener;

public interface OnVisibilityChangedListener {

    void onVisibilityChanged(boolean isOpen);
}
