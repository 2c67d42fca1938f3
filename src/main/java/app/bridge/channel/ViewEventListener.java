package app.bridge.channel;

import com.telnetro.readingsystem.base.MouseEngineEventData;

/**
 * Receives pointer and focus events, each tagged with the reader id it came from.
 */
public interface ViewEventListener {
    void onPointerDown(int readerId, MouseEngineEventData event);
    void onFocusChanged(int readerId, boolean hasFocus);
    void onPointerUp(int readerId, MouseEngineEventData event);
}
