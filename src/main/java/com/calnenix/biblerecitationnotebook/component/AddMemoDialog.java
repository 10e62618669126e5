/*
 * Shows a bottom-anchored, titleless dialog for editing a memo: a read-only item label plus
 * editable bible-reference and words fields, returned through OnAddMemoDialogListener. Callers set
 * id, item, bible, words and position through the setters before calling show(), which copies them
 * into the views. id and position are never displayed; they only travel to the callback so the
 * caller can match the result. OK checks the two fields in order, reference first, and stops with
 * a Snackbar on the first blank one. Cancel dismisses without a callback.
 */
package com.calnenix.biblerecitationnotebook.component;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.calnenix.biblerecitationnotebook.R;

public class AddMemoDialog {

    private AlertDialog.Builder builder;

    private OnAddMemoDialogListener mListener;

    private Context context;

    private AlertDialog dialog;

    private View view;

    /**
     * Starting values for the views; OK reads the edited bible and words back from the views, and
     * only item is returned exactly as set.
     */
    private String item, bible, words;

    /**
     * Never shown on screen; both are returned unchanged to the listener.
     */
    private int id, position;

    public void setId(int id) {
        this.id = id;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setBible(String bible) {
        this.bible = bible;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnAddMemoDialogListener(OnAddMemoDialogListener mListener) {
        this.mListener = mListener;
    }

    private TextView txtItem, txtOk, txtCancel;

    private EditText editBible, editWords;

    public AddMemoDialog(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog closes only through OK or Cancel.
        builder.setCancelable(false);
        view = LayoutInflater.from(context).inflate(R.layout.add_memo_item_layout, null, false);
        assignCtrl();
        dialog = builder.create();
        // Zero spacing lets the inflated layout fill the dialog.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window mWindow = dialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mWindow.setFormat(PixelFormat.TRANSLUCENT);
    }

    private void assignCtrl() {
        txtItem = view.findViewById(R.id.memoItem);
        editBible = view.findViewById(R.id.memoBible);
        editWords = view.findViewById(R.id.memoWords);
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
                    // The untrimmed text is what gets sent on; trim() below is used only for the
                    // blank checks.
                    final String bible = editBible.getText().toString();
                    final String words = editWords.getText().toString();

                    // A blank reference stops here with a Snackbar and keeps the dialog open, so
                    // the words field is not checked until a reference is filled in.
                    if (bible.trim().length() == 0) {
                        Snackbar snackbar = Snackbar.make(AddMemoDialog.this.view, "성경 구절을 입력하세요", Snackbar.LENGTH_LONG)
                                .setAction("Action", null);
                        View layout = snackbar.getView();
                        TextView mess = layout.findViewById(android.support.design.R.id.snackbar_text);
                        layout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorSnake));
                        mess.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorSnake));
                        snackbar.show();
                        return;
                    }

                    // Second check, reached only once the reference is non-blank.
                    if (words.trim().length() == 0) {
                        Snackbar snackbar = Snackbar.make(AddMemoDialog.this.view, "성경 말씀을 입력하세요", Snackbar.LENGTH_LONG)
                                .setAction("Action", null);
                        View layout = snackbar.getView();
                        TextView mess = layout.findViewById(android.support.design.R.id.snackbar_text);
                        layout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorSnake));
                        mess.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorSnake));
                        snackbar.show();
                        return;
                    }

                    // Sends the edited bible and words together with the id, item and position
                    // supplied before show().
                    mListener.onAddMemoDialogListener(id, item, bible, words, position);
                }
                // Also reached when no listener is set, so OK then only closes the dialog.
                dialog.dismiss();
            }
        });
    }

    /**
     * Refreshes the views from the setters on every call, so one instance can be reused for
     * different memos; a null value leaves its field empty.
     */
    public void show() {
        txtItem.setText(item);
        editBible.setText(bible);
        editWords.setText(words);
        dialog.show();
    }

    public interface OnAddMemoDialogListener {
        void onAddMemoDialogListener(int id, String item, String bible, String words, int position);
    }
}
