/*
 * Shows or hides a row's expanded part at once, with no animation; GONE also frees the space it
 * took in the layout.
 */
package no.velmeren.onthisdayfree.Feed;

import android.view.View;

/**
 * Shows or hides a row's expanded part. Both adapters call these on every bind.
 */
class FeedItemAnimation {

  static void expand(View view) {
    view.setVisibility(View.VISIBLE);
  }

  static void collapse(View view) {
    view.setVisibility(View.GONE);
  }
}
