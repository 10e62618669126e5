/*
 * Shows a bottom-anchored, titleless dialog where the comment on one memo is edited and handed
 * back through OnCommentDialogListener. Values given to the setters before show() fill a heading
 * made from item and bible, the words text and the comment field. id and position are never
 * displayed and are only returned with the result. OK sends whatever is in the field, including an
 * empty comment, and then dismisses. Cancel dismisses without a callback.
 */
package com.calnenix.biblerecitationnotebook.component;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.calnenix.biblerecitationnotebook.R;

public class CommentDialog {

    private AlertDialog.Builder builder;

    private OnCommentDialogListener mListener;

    private Context context;

    private AlertDialog dialog;

    private View view;

    private String item, words, bible, comment;

    public void setItem(String item) {
        this.item = item;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setBible(String bible) {
        this.bible = bible;
    }

    /**
     * Not shown on screen; both are echoed back to the listener with the comment.
     */
    private int id, position;

    public void setId(int id) {
        this.id = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnCommentDialogListener(OnCommentDialogListener mListener) {
        this.mListener = mListener;
    }

    private TextView txtItem, txtWords, txtOk, txtCancel;

    private EditText editComment;

    public CommentDialog(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        // Not cancelable, so only OK or Cancel closes the dialog.
        builder.setCancelable(false);
        view = LayoutInflater.from(context).inflate(R.layout.comment_layout, null, false);
        assignCtrl();
        dialog = builder.create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window mWindow = dialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mWindow.setFormat(PixelFormat.TRANSLUCENT);
    }

    private void assignCtrl() {
        txtItem = view.findViewById(R.id.txtItem);
        txtWords = view.findViewById(R.id.txtWords);
        editComment = view.findViewById(R.id.editComment);
        txtOk = view.findViewById(R.id.txtOk);
        txtCancel = view.findViewById(R.id.txtCancel);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    final String comment = editComment.getText().toString();
                    // The argument order is position first, then id, matching the interface below.
                    mListener.onCommentDialogListener(position, id, comment);
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        // Builds the heading as "item - bible", so item "A" and bible "John 3:16" give "A - John
        // 3:16"; an unset value prints as "null".
        final String itemName = String.format("%s - %s", item, bible);
        txtItem.setText(itemName);
        txtWords.setText(words);
        // Prefills the existing comment, so OK without any edit returns it unchanged.
        editComment.setText(comment);
        dialog.show();
    }

    public interface OnCommentDialogListener {
        void onCommentDialogListener(int position, int id, String comment);
    }
}
