/*
 * Builds a bottom-anchored, titleless AlertDialog around the folder_layout view that asks for a
 * folder name and hands it to an OnAddFolderDialogListener. The constructor inflates the view and
 * wires its controls before it creates the dialog. setTitle supplies the starting text, which
 * show() puts in the field fully selected. A TextWatcher keeps the title field equal to whatever
 * is typed, so OK reports the current text. A name that is blank after trimming only raises a
 * Snackbar and leaves the dialog open.
 */
package com.calnenix.biblerecitationnotebook.component;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.calnenix.biblerecitationnotebook.R;

public class AddFolderDialog {

    /**
     * Holds the prefilled name given to setTitle and, once the user types, the field's latest
     * untrimmed text; OK passes this value on.
     */
    private String title;


    private AlertDialog.Builder builder;

    private Context context;

    private AlertDialog dialog;

    private View view;

    private EditText txtFolder;

    private TextView txtOk, txtCancel;

    public void setTitle(String title) {
        this.title = title;
    }

    private OnAddFolderDialogListener mListener;

    public void setOnAddFolderDialogListener(OnAddFolderDialogListener mListener) {
        this.mListener = mListener;
    }

    public AddFolderDialog(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        // Not cancelable, so a back press or outside tap does nothing and only the OK and Cancel
        // handlers can dismiss it.
        builder.setCancelable(false);
        view = LayoutInflater.from(context).inflate(R.layout.folder_layout, null, false);
        assignCtrl();
        dialog = builder.create();
        // Zero spacing on every side lets the inflated layout fill the dialog edge to edge.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window mWindow = dialog.getWindow();
        // Pins the dialog to the bottom centre of the screen instead of the default centred
        // position.
        mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mWindow.setFormat(PixelFormat.TRANSLUCENT);
    }

    private void assignCtrl() {
        txtFolder = view.findViewById(R.id.txtFolder);
        txtOk = view.findViewById(R.id.txtOk);
        txtCancel = view.findViewById(R.id.txtCancel);

        txtFolder.setTextSize(24f);
        txtFolder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Copies every edit into title, so the listener gets the text as typed, with any
                // leading or trailing spaces kept.
                title = editable.toString();
            }
        });

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    final String folderName = txtFolder.getText().toString().trim();
                    // A whitespace-only name counts as empty: the Snackbar is shown on the
                    // dialog's own view, and the return keeps the dialog open for another try.
                    if (folderName.length() == 0) {
                        Snackbar snackbar = Snackbar.make(AddFolderDialog.this.view, "폴더 이름을 입력하세요", Snackbar.LENGTH_LONG)
                                .setAction("Action", null);
                        View layout = snackbar.getView();
                        TextView mess = layout.findViewById(android.support.design.R.id.snackbar_text);
                        layout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorSnake));
                        mess.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorSnake));
                        snackbar.show();
                        return;
                    }
                    // title, not the trimmed folderName, is passed on; the two differ only by
                    // surrounding spaces.
                    mListener.onAddFolderDialogListener(title);
                }
                // Reached after an accepted name, and also when no listener is set, in which case
                // OK acts like Cancel.
                dialog.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        // title must be non-null here because its length sets the selection; with title "Psalms"
        // characters 0 to 6 are selected, so typing replaces the whole name.
        txtFolder.setText(title);
        txtFolder.setSelection(0, title.length());
        dialog.show();
    }

    /**
     * Callback that receives the entered folder name when OK is accepted.
     */
    public interface OnAddFolderDialogListener {
        void onAddFolderDialogListener(String folderName);
    }
}
