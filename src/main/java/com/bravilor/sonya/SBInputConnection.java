/*
 * Input connection that reports text around the cursor at all times, so the keyboard always has
 * something to delete. It turns each one-character backward delete into a DEL key press and
 * release sent to the view.
 */
package com.bravilor.sonya;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

public class SBInputConnection extends BaseInputConnection {
    private final KeyEvent m_DelKeyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private final KeyEvent m_DelKeyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);

    public SBInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        return new ExtractedText();
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        // Other sizes, such as (2, 0) or (1, 1), send no key events and go only to the base class.
        if (leftLength == 1 && rightLength == 0) {
            super.sendKeyEvent(m_DelKeyDownEvent);
            super.sendKeyEvent(m_DelKeyUpEvent);
        }
        return super.deleteSurroundingText(leftLength, rightLength);
    }

    @Override
    public CharSequence getTextBeforeCursor(int length, int flags) {
        // Always 1024 spaces, whatever length and flags ask for.
        return new String(new char[1024]).replace("\0", " ");
    }

    @Override
    public CharSequence getTextAfterCursor(int length, int flags) {
        return " ";
    }
}
