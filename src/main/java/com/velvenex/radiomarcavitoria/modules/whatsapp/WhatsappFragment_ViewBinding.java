/*
 * Connects a WhatsappFragment to its add-WhatsApp view: the constructor finds that view in the
 * given root, keeps it, and sets a debounced click listener that calls onClickAddWhatsapp. unbind
 * removes the listener and drops both references, and must run only once.
 */
package com.velvenex.radiomarcavitoria.modules.whatsapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvenex.radiomarcavitoria.R;

public class WhatsappFragment_ViewBinding implements Unbinder {
  private WhatsappFragment target;

  private View textAddWhatsapp;

  @UiThread
  public WhatsappFragment_ViewBinding(final WhatsappFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error message if the view is missing.
    view = Utils.findRequiredView(source, R.id.textAddWhatsapp, "method 'onClickAddWhatsapp'");
    textAddWhatsapp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickAddWhatsapp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listener stops the view from keeping the fragment reachable through the
    // anonymous listener.
    textAddWhatsapp.setOnClickListener(null);
    textAddWhatsapp = null;
  }
}
