/*
 * An AlertDialog whose only content is one EditText. Set a callback and a bubble with
 * setBubbleTextView, then call show(). OK passes that bubble and the typed text to the callback.
 * Cancel closes the dialog and reports nothing. setBubbleTextView must come first: without it the
 * field starts empty and the callback receives a null bubble.
 */
package com.pribera.flowerframes.stickers.libs.photo.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for a bubble's text. Building it shows nothing; show() opens it with the text of the
 * bubble set by setBubbleTextView.
 */
public class BubbleInputDialog extends AlertDialog {

    public interface CompleteCallBack {
        void onComplete(View bubbleTextView, String text);
    }

    private final EditText mEditText;
    private CompleteCallBack mCompleteCallBack;
    private BubbleTextView mBubbleTextView;

    public BubbleInputDialog(Context context) {
        super(context);
        mEditText = new EditText(context);
        setView(mEditText);
        // The field is read when OK is clicked, not when the dialog opens. The dialog is dismissed
        // even when no callback is set.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCompleteCallBack != null) {
                    mCompleteCallBack.onComplete(mBubbleTextView, mEditText.getText().toString());
                }
                dismiss();
            }
        });
        // With a null listener the Cancel button only closes the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    public void setCompleteCallBack(CompleteCallBack completeCallBack) {
        mCompleteCallBack = completeCallBack;
    }

    public void setBubbleTextView(BubbleTextView bubbleTextView) {
        mBubbleTextView = bubbleTextView;
        // The bubble must not be null, because its text is read here. Setting the selection to the
        // text's length puts the cursor after the last character.
        mEditText.setText(bubbleTextView.mText);
        mEditText.setSelection(mEditText.length());
    }
}
