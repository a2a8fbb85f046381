/*
 * Focusable view whose keyboard input goes through SBInputConnection.
 */
package com.bravilor.sonya;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class SBView extends View
{
  /**
   * Cleared by the first onCheckIsTextEditor call and never set again.
   */
  private boolean m_IsFirstRun = true;

  public SBView(Context ctx) {
    super(ctx);

    setFocusable(true);
    setEnabled(true);
    setFocusableInTouchMode(true);
  }

  @Override
  public boolean onCheckIsTextEditor() {
    if (m_IsFirstRun) {
      m_IsFirstRun = false;
      // The first request reports no text editor, so no virtual keyboard
      // is shown; later requests get the real keyboard.
      return false;
    }
    return true;
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    // Asks for a Done action, no extract or full-screen editor so the keyboard leaves the view
    // visible, and no suggestions.
    outAttrs.actionId = EditorInfo.IME_ACTION_DONE;
    outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
    outAttrs.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    return new SBInputConnection(this, false);
  }
}
