/*
 * Inflates layout_message into this frame and exposes its MessageListView, to which
 * setMessageViewCallback forwards the list callback.
 */
package com.elverix.gluon.feature.messages;

import android.content.Context;
import android.widget.FrameLayout;

import com.uc.gluon.R;

public final class MessageListLayout extends FrameLayout {

  public MessageListView listView;

  public MessageListLayout(Context cxt) {
    super(cxt);
    inflate(cxt, R.layout.layout_message, this);
    // The cast requires messageListView in that layout to be a MessageListView.
    this.listView = (MessageListView) findViewById(R.id.messageListView);
  }

  public final void setMessageViewCallback(MessageListView.MessageListListener messageListListener) {
    this.listView.setMessageViewCallback(messageListListener);
  }
}
