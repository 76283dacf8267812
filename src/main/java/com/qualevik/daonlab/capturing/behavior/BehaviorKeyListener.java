/*
 * Callback that passes a key code and its KeyEvent to a listener.
 */
package com.qualevik.daonlab.capturing.behavior;

import android.view.KeyEvent;

public interface BehaviorKeyListener {
  void behaviorKeyResult(int keyCode, KeyEvent event);
}
