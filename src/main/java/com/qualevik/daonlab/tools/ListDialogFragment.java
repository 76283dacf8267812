/*
 * Shows a dialog with a list of strings and a free-text field, and reports the user's choice to
 * the hosting activity. A caller builds it with instantiate, which stores the title, the button
 * texts, the cancelable flag and the list in the arguments Bundle. onCreateView reads these back
 * through checkBundle and then builds the views in mapUI. The text field sits in a footer row of
 * the list. Done, from the button or the keyboard, sends the typed text or the adapter's selected
 * string to the activity if it implements OnListDialogFinishActionListener, then dismisses. Cancel
 * only dismisses.
 */
package com.qualevik.daonlab.tools;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevik.daonlab.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class ListDialogFragment extends DialogFragment implements TextView.OnEditorActionListener, View.OnClickListener, TextWatcher {
    /**
     * Argument keys that instantiate writes and checkBundle reads back.
     */
    public static final String KEY_IS_CANCELABLE = "com.qualevik.daonlab.tools.KEY_IS_CANCELABLE";
    public static final String KEY_DIALOG_TITLE = "com.qualevik.daonlab.tools.KEY_DIALOG_TITLE";
    public static final String KEY_CLOSE_BUTTON_TEXT = "com.qualevik.daonlab.tools.KEY_CLOSE_BUTTON_TEXT";
    public static final String KEY_DONE_BUTTON_TEXT = "com.qualevik.daonlab.tools.KEY_DONE_BUTTON_TEXT";
    public static final String KEY_DIALOG_LIST_DATA = "com.qualevik.daonlab.tools.KEY_DIALOG_LIST_DATA";

    /**
     * Defaults apply when there are no arguments or a key is absent; the dialog is not cancelable
     * unless the arguments say so.
     */
    private boolean mIsCancelable = false;
    private String mDialogTitle;
    private ArrayList<String> mData = new ArrayList<>();
    private String mCloseBtnText;
    private String mDoneBtnText;

    private TextInputLayout mInputLayout;
    private EditText mInput;
    private ListDialogAdapter mAdapter;
    private ListView mList;
    private TextView mCancel;
    private TextView mDone;
    private View mFooterControlsView;

    private OnListDialogFinishActionListener mListener;

    /**
     * Values go into the fragment arguments, so they outlive recreation of the fragment.
     */
    public static ListDialogFragment instantiate(boolean isCancelable, String dialogTitle, String closeBtnText, String doneBtnText,
                                                 ArrayList<String> data) {
        ListDialogFragment listDialogFragment = new ListDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_IS_CANCELABLE, isCancelable);
        arguments.putString(KEY_DIALOG_TITLE, dialogTitle);
        arguments.putString(KEY_CLOSE_BUTTON_TEXT, closeBtnText);
        arguments.putString(KEY_DONE_BUTTON_TEXT, doneBtnText);
        arguments.putStringArrayList(KEY_DIALOG_LIST_DATA, data);

        listDialogFragment.setArguments(arguments);

        return listDialogFragment;
    }

    /**
     * Each field is overwritten only when its key is present. getString returns the given default
     * when the stored value is null, so passing a null title to instantiate yields "". No such
     * default applies to the list, so a null list stored under the key makes mData null.
     */
    private void checkBundle() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        if (arguments.containsKey(KEY_IS_CANCELABLE)) {
            mIsCancelable = arguments.getBoolean(KEY_IS_CANCELABLE, false);
        }

        if (arguments.containsKey(KEY_DIALOG_TITLE)) {
            mDialogTitle = arguments.getString(KEY_DIALOG_TITLE, "");
        }

        if (arguments.containsKey(KEY_CLOSE_BUTTON_TEXT)) {
            mCloseBtnText = arguments.getString(KEY_CLOSE_BUTTON_TEXT, "");
        }

        if (arguments.containsKey(KEY_DONE_BUTTON_TEXT)) {
            mDoneBtnText = arguments.getString(KEY_DONE_BUTTON_TEXT, "");
        }

        if (arguments.containsKey(KEY_DIALOG_LIST_DATA)) {
            mData = arguments.getStringArrayList(KEY_DIALOG_LIST_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_dialog_fragment_layout, null);
        // Must run before mapUI, which reads the button texts, the title, the flag and the list
        // that this call fills in.
        checkBundle();
        mapUI(view);
        return view;
    }

    private void mapUI(View view) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holding the text input is added to the list, so it scrolls below the items.
        mFooterControlsView = inflater.inflate(R.layout.list_dialog_footer, null, false);

        mInputLayout = mFooterControlsView.findViewById(R.id.inputLayout);

        mInput = mFooterControlsView.findViewById(R.id.input);
        mInput.setOnEditorActionListener(this);
        mInput.addTextChangedListener(this);

        mAdapter = new ListDialogAdapter(getActivity(), mData);
        mList = (ListView) view.findViewById(R.id.list);
        // The footer is added before setAdapter, which older Android versions require.
        mList.addFooterView(mFooterControlsView);
        mList.setAdapter(mAdapter);

        mCancel = (TextView) view.findViewById(R.id.cancelAction);
        mCancel.setText(mCloseBtnText);
        mCancel.setOnClickListener(this);

        mDone = (TextView) view.findViewById(R.id.doneAction);
        mDone.setText(mDoneBtnText);
        mDone.setOnClickListener(this);

        getDialog().setTitle(mDialogTitle);
        // The flag set from the arguments governs back press and outside taps; Cancel still closes
        // the dialog either way.
        getDialog().setCancelable(mIsCancelable);

        // With no implementing activity, mListener stays null and Done does nothing.
        if (getActivity() instanceof OnListDialogFinishActionListener) {
            mListener = (OnListDialogFinishActionListener) getActivity();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's Done key runs the same path as the Done button; returning false leaves
        // the key's default handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doneClickAction();
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        // One listener serves both buttons and tells them apart by view id.
        switch (view.getId()) {
            case R.id.cancelAction:
                cancelClickAction();
                break;
            case R.id.doneAction:
                doneClickAction();
                break;
        }
    }

    /**
     * Typed text wins over the list selection: with "abc" typed and "x" selected, the listener
     * gets "abc". If both are empty the dialog stays open. The dialog is dismissed only after the
     * value has been delivered.
     */
    private void doneClickAction() {
        if (mListener == null) {
            return;
        }

        String customInput = mInput.getText().toString();

        if (customInput != null && !customInput.isEmpty()) {
            mListener.onSelectedData(customInput);
            this.dismiss();
        } else {
            if (mAdapter.getSelectedString() == null || mAdapter.getSelectedString().isEmpty()) {
                return;
            }

            mListener.onSelectedData(mAdapter.getSelectedString());
            dismiss();
        }
    }

    /**
     * Closes the dialog without calling the listener.
     */
    private void cancelClickAction() {
        getDialog().dismiss();
    }
}
