/*
 * A no-op helper whose beginDelayedTransition accepts a menu view and does nothing.
 */
package com.lanvedor.video.status.downloader.BottomNavigationView;

import android.view.ViewGroup;

class BottomNavigationAnimationHelperBase {
  void beginDelayedTransition(ViewGroup bottomNavigationMenuView) {}
}
