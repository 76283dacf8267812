/*
 * Records how the user types and taps while copying set texts into a form, then sends the
 * recordings as JSON to the host activity. The keyboard fields are watched by DaonTextWatcher. It
 * pairs each one-character change with two times: the key-down moment, caught as an outside touch
 * by a 1x1 overlay window, and the time of the change itself. These pairs are stored through
 * behaviorKeyResult. The amount and pin fields are filled from an on-screen number pad, and
 * onTouch records each pad touch with its geometry and pressure through storeOnTouchData. Every
 * recorder picks its target list by which field has focus, so focus is shared state. A repeating
 * six-minute timer offers a reset, and the finish button checks every field against its expected
 * text before submitting.
 */
package com.qualevik.daonlab.capturing.behavior;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.gesture.GestureOverlayView;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.capturing.OnResultSubmitListener;
import com.qualevik.daonlab.custom.EditTextDaon;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.tools.DateUtils;
import com.qualevik.daonlab.tools.DialogTools;
import com.qualevik.daonlab.tools.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The host activity must implement OnResultSubmitListener, or onAttach throws. As a touch listener
 * the fragment serves the number pad and the enter button; as a click listener it serves only the
 * finish button.
 */
public class DaonBehaviorFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {

    /**
     * Argument key for newInstance. Its value must be a decimal integer string, because onCreate
     * parses it with Integer.valueOf, which throws NumberFormatException otherwise.
     */
    public static final String KEY_PAY_REF = "com.qualevik.daonlab.capturing.KEY_PAY_REF";
    /**
     * Code recorded for a deletion, both by DaonTextWatcher and by behaviorKeyResult; 127 is the
     * ASCII DEL character.
     */
    private static final int KEY_CODE_DEL = 127;
    /**
     * Kept so onDestroyView can remove the overlay window that setTouchListener added.
     */
    WindowManager wm;
    private GestureOverlayView overlayView;
    private LinearLayout enterButtonLayout;
    private EditTextDaon editUserName, editPin, editPin2, editPassword1, editPassword2, editAmount, editPayRef;
    private EditTextDaon editEmail2, editEmail4, editEmail3;
    private Button finishBtn;
    /**
     * Time of the most recent outside touch, in milliseconds since initialTimeStamp, as written by
     * DaonGestureOverlayView; it is "-1" until the first such touch.
     */
    private String keyDownTimeStamp = "-1";
    /**
     * Key-down time already used by the last recorded key. When it equals keyDownTimeStamp, no new
     * touch has happened since that key, so DaonTextWatcher treats a further typed change as
     * having no key press of its own.
     */
    private String lastKeyDownTimestamp = "";
    /**
     * Runs resetRunnable on the looper of the thread that constructed the fragment.
     */
    private Handler resetStateHandler = new Handler ();
    /**
     * Volatile because ackThread clears it off the main thread, while resetRunnable reads it on
     * the handler thread.
     */
    private volatile boolean bDisplayTimeOutMsg = true;
    private ScrollView scrollView;
    private TextView lblUserName;
    private View progressBar;
    /**
     * Epoch milliseconds taken at start or at a reset; every recorded time is an offset from it,
     * computed by DateUtils.getMSecNowDiff.
     */
    private long initialTimeStamp = 0;
    /**
     * Each list holds ready-formatted JSON array strings. Keyboard fields get one down entry and
     * one up entry per key, while pad fields get one entry per down or up touch. The lists are
     * created in onCreateView, so no recorder may run before it.
     */
    private List<String> userNameList, payRefList, pin2List, pinList, amountList;
    /**
     * For the two password fields the naming is reversed from the email fields: pass1List and
     * pass2List receive the order-code entries, and the Visible lists receive the character-code
     * entries.
     */
    private List<String> pass2List, pass1List, pass2VisibleList, pass1VisibleList, enterButtonList;
    private List<String> email2List, email3List, email4List;
    private List<String> userNameCodeList, email2CodeList, email3CodeList, email4CodeList;
    /**
     * Same pad touches as pinList and pin2List, with the order code in place of the character
     * code.
     */
    private List<String> pinOrderCodeList, pin2OrderCodeList;
    private String strPayRefValue, strAmountValue;
    private int payRefIndex;
    /**
     * Pad touches down minus touches up while a pin field is focused. A value above 1 means a
     * second down arrived before the first up, which getOrderCodeChar reads as press and hold.
     */
    private int mKeyDownCounter = 0;
    private ArrayDeque<String> timestampDownQueue = new ArrayDeque<>(2);

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnResultSubmitListener mListener;
    /**
     * Timeout handler, posted for six minutes after start. After submission bDisplayTimeOutMsg is
     * false and it does nothing. Otherwise it shows a dialog whose OK button wipes every
     * recording, returns the screen to the enter button with a fresh base time, and posts itself
     * again. This repeats every six minutes until submission or detach.
     */
    private Runnable resetRunnable = new Runnable() {

        @Override
        public void run () {
            if (!bDisplayTimeOutMsg) return;
            DialogTools.createConfirmDialog(getContext(), getString(R.string.beh_timeout_msg_title),
                    getString(R.string.beh_timeout_msg), getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (final DialogInterface dialog, final int which) {
                    // Uses clearAllData rather than clearData, so enter-button touches are dropped
                    // as well, and the new session starts with an empty EnterButton list.
                    clearAllData();
                    scrollView.scrollTo(0, 0);
                    editUserName.requestFocus();
                    // Create new timestamp and start new data capturing.
                    initialTimeStamp = (new Date()).getTime();
                    // Informs the host of the new base time, so times recorded after the reset can
                    // be matched to it.
                    if (mListener != null) mListener.resetBehaviorCaptureStateResult(initialTimeStamp, true);
                    // Back to the enter-button screen. The next tap on the enter button is
                    // recorded into enterButtonList, and its up swaps in the form again.
                    scrollView.setVisibility(View.GONE);
                    enterButtonLayout.setVisibility(View.VISIBLE);
                    // Schedule timeout message in 6 minutes
                    resetStateHandler.postDelayed(resetRunnable, 6 * 60 * 1000);
                }
            }, false).show();
        }
    };

    /**
     * Empties every field and its recordings but keeps enterButtonList; DaonTextWatcher calls it
     * when it detects a paste. Each setText("") fires that field's watchers before the field's
     * lists are cleared, so anything a watcher records during the reset is dropped by the clear
     * that follows.
     */
    private void clearData () {
        editUserName.setText("");
        userNameList.clear();
        userNameCodeList.clear();

        editEmail2.setText("");
        email2List.clear();
        email2CodeList.clear();

        editEmail3.setText("");
        email3List.clear();
        email3CodeList.clear();

        editEmail4.setText("");
        email4List.clear();
        email4CodeList.clear();

        editPayRef.setText("");
        payRefList.clear();

        editPassword1.setText("");
        pass1List.clear();
        pass1VisibleList.clear();

        editPassword2.setText("");
        pass2List.clear();
        pass2VisibleList.clear();

        editAmount.setText("");
        amountList.clear();

        editPin.setText("");
        pinList.clear();
        pinOrderCodeList.clear();

        editPin2.setText("");
        pin2List.clear();
        pin2OrderCodeList.clear();

        // The press-and-hold counter restarts, so the next pin touch counts from zero.
        mKeyDownCounter = 0;
    }

    /**
     * Full reset, including the enter-button touches; called only from the timeout dialog.
     */
    private void clearAllData () {
        clearData();
        enterButtonList.clear();
    }

    /**
     * The extra is stored as a string and parsed as an int in onCreate.
     */
    public static DaonBehaviorFragment newInstance (String extra) {
        DaonBehaviorFragment fragment = new DaonBehaviorFragment();

        Bundle args = new Bundle();
        args.putString(KEY_PAY_REF, extra);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments it returns early, which also skips scheduling the timeout and notifying
     * the host of the start.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) return;

        payRefIndex = 0;
        if (args.containsKey(KEY_PAY_REF)) {
            // The index read here is replaced in onCreateView by
            // SessionPreferences.getTempPayRefIndex.
            payRefIndex = Integer.valueOf(args.getString(KEY_PAY_REF));
        }
        // Schedule timeout message in 6 minutes
        resetStateHandler.postDelayed(resetRunnable, 6 * 60 * 1000);
        // Create timestamp and start data capturing
        initialTimeStamp = (new Date()).getTime();
        // onAttach runs before onCreate, so mListener is normally set by now.
        if (mListener != null) mListener.startBehaviorCaptureState(initialTimeStamp, true);
        bDisplayTimeOutMsg = true;
    }

    // Adds a 1x1 overlay window that watches outside touches to capture key down timestamps
    void setTouchListener (View view) {
        // Needs an attached activity; it is called from onCreateView.
        wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        // Create params to be passed to the WindowManager.
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                1000,
                (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH),
                PixelFormat.TRANSLUCENT);

        // The screen location is read, but the overlay is placed at x 0, y 0.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        localLayoutParams.x = 0;
        localLayoutParams.y = 0;

        // Keep the overlay at a minimal size.
        localLayoutParams.width = 1;
        // With the window at 1x1, almost every touch lands outside it. Together with
        // FLAG_WATCH_OUTSIDE_TOUCH, each touch elsewhere, such as a soft keyboard key, reaches the
        // overlay as ACTION_OUTSIDE. FLAG_NOT_FOCUSABLE keeps input focus on the form, and
        // FLAG_NOT_TOUCH_MODAL lets those touches still go to the windows behind.
        localLayoutParams.height = 1;

        // Gesture listener with no actions.
        GestureOverlayView.OnGestureListener mOnGestureListener = new GestureOverlayView.OnGestureListener() {
            // The recording happens in DaonGestureOverlayView.onTouchEvent; these callbacks only
            // satisfy the listener interface.
            @Override
            public final void onGestureCancelled (GestureOverlayView gestureOverlayView,
                                                  MotionEvent motionEvent) {

            }

            public final void onGesture (GestureOverlayView gestureOverlayView,
                                         MotionEvent motionEvent) {

            }

            public final void onGestureEnded (GestureOverlayView gestureOverlayView,
                                              MotionEvent motionEvent) {

            }

            @Override
            public final void onGestureStarted (GestureOverlayView gestureOverlayView,
                                                MotionEvent motionEvent) {

            }
        };

        // Create the overlay view and add it to the window.
        GestureOverlayView localGestureOverlayView = new DaonGestureOverlayView(getActivity());
        localGestureOverlayView.setGestureVisible(false);
        localGestureOverlayView.setFadeEnabled(false);
        localGestureOverlayView.setGestureStrokeLengthThreshold(100);
        localGestureOverlayView.addOnGestureListener(mOnGestureListener);
        // The overlay is added to the window manager, not to the fragment's view tree, so it
        // outlives the view unless onDestroyView removes it.
        wm.addView(localGestureOverlayView, localLayoutParams);
        overlayView = localGestureOverlayView;
    }

    /**
     * Binds the views, shows only the enter button, picks the pay reference and a random amount,
     * creates the recording lists and wires every listener. Recording starts with the enter-button
     * touches, and the form appears on that button's up.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_daon_behavio_sec, container, false);
        editUserName = view.findViewById(R.id.edit_user_name_daon);
        lblUserName = view.findViewById(R.id.tv_user_name);
        editEmail2 = view.findViewById(R.id.edit_email_2);
        editEmail3 = view.findViewById(R.id.edit_email_3);
        editEmail4 = view.findViewById(R.id.edit_email_4);

        // Set payment reference, amount and four enter buttons structures required for result
        editPayRef = view.findViewById(R.id.edit_pay_ref_daon);
        editPin = view.findViewById(R.id.edit_pin);
        editPin2 = view.findViewById(R.id.edit_pin_2);
        editPassword1 = view.findViewById(R.id.edit_pas_1);
        editPassword2 = view.findViewById(R.id.edit_pas_2);
        editAmount = view.findViewById(R.id.edit_amount);

        scrollView = view.findViewById(R.id.behavior_scroll);
        progressBar = view.findViewById(R.id.topContainer);
        enterButtonLayout = view.findViewById(R.id.layout_enter_btn);
        TextViewDaon enterBtn = view.findViewById(R.id.btn_enter_daon_beh);

        // Hide everything except enter button
        progressBar.setVisibility(View.INVISIBLE);
        // The form stays hidden until the enter button is released; see storeOnTouchData.
        scrollView.setVisibility(View.GONE);
        enterButtonLayout.setVisibility(View.VISIBLE);
        editUserName.setVisibility(View.VISIBLE);
        editPayRef.setVisibility(View.VISIBLE);

        // Prevent suggestion bar from loading
        int editState = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
        // These flags apply to the keyboard fields only. The password, pin and amount fields keep
        // their layout input types.
        editUserName.setInputType(editState);
        editEmail2.setInputType(editState);
        editEmail3.setInputType(editState);
        editEmail4.setInputType(editState);
        editPayRef.setInputType(editState);

        // Initialize number buttons
        Button btn1 = view.findViewById(R.id.btn1);
        // The pad keys' labels are the text appended to a field ("0" to "9" and "."), and "Del" is
        // recognised by onTouch and updateEditText.
        Button btn2 = view.findViewById(R.id.btn2);
        Button btn3 = view.findViewById(R.id.btn3);
        Button btn4 = view.findViewById(R.id.btn4);
        Button btn5 = view.findViewById(R.id.btn5);
        Button btn6 = view.findViewById(R.id.btn6);
        Button btn7 = view.findViewById(R.id.btn7);
        Button btn8 = view.findViewById(R.id.btn8);
        Button btn9 = view.findViewById(R.id.btn9);
        Button btn0 = view.findViewById(R.id.btn0);
        Button btnDot = view.findViewById(R.id.btn_dot);
        Button btnDel = view.findViewById(R.id.btnDel);

        // Add touch listeners for number and enter button touch capturing
        btn1.setOnTouchListener(this);
        // The fragment's onTouch receives every event on the pad keys and the enter button, and it
        // records their down and up.
        btn2.setOnTouchListener(this);
        btn3.setOnTouchListener(this);
        btn4.setOnTouchListener(this);
        btn5.setOnTouchListener(this);
        btn6.setOnTouchListener(this);
        btn7.setOnTouchListener(this);
        btn8.setOnTouchListener(this);
        btn9.setOnTouchListener(this);
        btn0.setOnTouchListener(this);
        btnDel.setOnTouchListener(this);
        btnDot.setOnTouchListener(this);
        enterBtn.setOnTouchListener(this);

        // Touching a password or pin field clears its text and its recordings, so entry in that
        // field restarts from empty on every tap.
        editPassword1.setOnTouchListener(dataClearTouchListener);
        editPassword2.setOnTouchListener(dataClearTouchListener);
        editPin.setOnTouchListener(dataClearTouchListener);
        editPin2.setOnTouchListener(dataClearTouchListener);

        // Disable cut, copy and paste on all edit text fields
        removeCopyPasteSelect(editUserName);
        // No selection menu and no long click, so text can't be pasted in. A paste that still gets
        // through is caught by DaonTextWatcher's length check.
        removeCopyPasteSelect(editEmail2);
        removeCopyPasteSelect(editEmail3);
        removeCopyPasteSelect(editEmail4);
        removeCopyPasteSelect(editPassword1);
        removeCopyPasteSelect(editPassword2);
        removeCopyPasteSelect(editPin);
        removeCopyPasteSelect(editPin2);
        removeCopyPasteSelect(editAmount);
        removeCopyPasteSelect(editPayRef);

        // Prohibit default soft keyboard popup
        Utils.hideSoftKeyboard(editAmount);
        Utils.hideSoftKeyboard(editPin);
        Utils.hideSoftKeyboard(editPin2);

        // Adds one overlay per created view, which onDestroyView removes.
        setTouchListener(editUserName);

        // Set payment reference and amount fields in the application
        String[] payRefArray = getResources().getStringArray(R.array.pay_ref_array);
        // An out-of-range stored index falls back to 0; for example, index 5 with a three-entry
        // array gives 0.
        List<String> asList = Arrays.asList(payRefArray);
        payRefIndex = SessionPreferences.getTempPayRefIndex();
        if (payRefIndex < 0 || payRefIndex >= asList.size()) {
            payRefIndex = 0;
        }
        strPayRefValue = payRefArray[payRefIndex];
        // Locale.US keeps the decimal point as '.', matching the pad's dot key; a random 12.5
        // becomes "12.50", which must then be typed exactly.
        strAmountValue = String.format(Locale.US, "%.2f", Utils.randomAmount());

        Resources resources = getResources();
        TextView tvPayRef = view.findViewById(R.id.tv_pay_ref);
        TextView tvAmount = view.findViewById(R.id.tv_amount);
        tvPayRef.setText(resources.getString(R.string.beh_please_type, strPayRefValue));
        tvAmount.setText(resources.getString(R.string.beh_please_type, strAmountValue));

        // Get instance of finish button
        finishBtn = view.findViewById(R.id.btnFinish);
        // Its enabled state is driven by checkDataFieldsCompleted, from both kinds of text
        // watcher.
        finishBtn.setOnClickListener(this);

        // Create list of all user input fields
        userNameList = new ArrayList<String>();
        // New lists on every view creation, so recordings from an earlier view are not carried
        // over.
        userNameCodeList = new ArrayList<String>();

        payRefList = new ArrayList<String>();
        amountList = new ArrayList<String>();
        pinList = new ArrayList<String>();
        pin2List = new ArrayList<String>();
        pinOrderCodeList = new ArrayList<String>();
        pin2OrderCodeList = new ArrayList<String>();

        pass2List = new ArrayList<String>();
        pass1List = new ArrayList<String>();
        pass2VisibleList = new ArrayList<String>();
        pass1VisibleList = new ArrayList<String>();

        email2List = new ArrayList<String>();
        email3List = new ArrayList<String>();
        email4List = new ArrayList<String>();

        email2CodeList = new ArrayList<String>();
        email3CodeList = new ArrayList<String>();
        email4CodeList = new ArrayList<String>();

        enterButtonList = new ArrayList<String>();

        // Watcher for the pad fields. It only refreshes the finish button, because their
        // recordings come from the pad touches in onTouch, not from text changes.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count,
                                           int after) {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before,
                                       int count) {

            }

            @Override
            public void afterTextChanged (Editable s) {
                if (checkDataFieldsCompleted()) {
                    finishBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.daon_green2));
                    finishBtn.setEnabled(true);
                } else {
                    finishBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.daon_gray3));
                    finishBtn.setEnabled(false);
                }
            }
        };

        // One DaonTextWatcher per field, because each keeps its own beforeCount and delLastChar
        // state.
        editUserName.addTextChangedListener(new DaonTextWatcher(editUserName));
        editPayRef.addTextChangedListener(new DaonTextWatcher(editPayRef));
        editEmail2.addTextChangedListener(new DaonTextWatcher(editEmail2));
        editEmail3.addTextChangedListener(new DaonTextWatcher(editEmail3));
        editEmail4.addTextChangedListener(new DaonTextWatcher(editEmail4));
        editPassword1.addTextChangedListener(new DaonTextWatcher(editPassword1));
        editPassword2.addTextChangedListener(new DaonTextWatcher(editPassword2));

        // The same instance serves all three pad fields; it holds no per-field state.
        editAmount.addTextChangedListener(textWatcher);
        editPin.addTextChangedListener(textWatcher);
        editPin2.addTextChangedListener(textWatcher);

        // Add focus listener to all EditTextDaon fields
        // required for field scrolling.
        View.OnFocusChangeListener onFocusListener = new View.OnFocusChangeListener() {

            // Scrolls the focused field to just under the user-name label; for example, a label 40
            // px high and a field at y 600 give scrollTo(x, 510). The pad fields also hide the
            // system keyboard, since they are filled from the pad.
            @Override
            public void onFocusChange (View v, boolean hasFocus) {

                if (hasFocus) {
                    int scrollOffset = 50 + lblUserName.getHeight();
                    scrollView.scrollTo((int) v.getX(), (int) v.getY() - scrollOffset);
                    if (v.getId() == R.id.edit_amount
                            || v.getId() == R.id.edit_pin
                            || v.getId() == R.id.edit_pin_2) {
                        hideSoftKeyboard();
                    }
                }
            }
        };

        editUserName.setOnFocusChangeListener(onFocusListener);
        editPayRef.setOnFocusChangeListener(onFocusListener);
        editEmail2.setOnFocusChangeListener(onFocusListener);
        editEmail3.setOnFocusChangeListener(onFocusListener);
        editEmail4.setOnFocusChangeListener(onFocusListener);
        editPassword1.setOnFocusChangeListener(onFocusListener);
        editPassword2.setOnFocusChangeListener(onFocusListener);
        editAmount.setOnFocusChangeListener(onFocusListener);
        editPin.setOnFocusChangeListener(onFocusListener);
        editPin2.setOnFocusChangeListener(onFocusListener);

        return view;
    }

    private void hideSoftKeyboard () {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Any view in the fragment's window would do for the token; editUserName is used here.
            imm.hideSoftInputFromWindow(editUserName.getWindowToken(), 0);
        }
    }

    /**
     * Removes the last character of whichever keyboard field has focus; the pad fields are not
     * covered. The removal re-enters that field's DaonTextWatcher, which sees delLastChar set and
     * only resyncs its count.
     */
    private void deleteLastChar () {
        if (editPayRef.isFocused()) {
            int charCount = editPayRef.getText().length();
            if (charCount > 0) editPayRef.getText().delete(charCount - 1, charCount);
        } else if (editUserName.isFocused()) {
            int charCount = editUserName.getText().length();
            if (charCount > 0) editUserName.getText().delete(charCount - 1, charCount);
        } else if (editEmail2.isFocused()) {
            int charCount = editEmail2.getText().length();
            if (charCount > 0) editEmail2.getText().delete(charCount - 1, charCount);
        } else if (editEmail3.isFocused()) {
            int charCount = editEmail3.getText().length();
            if (charCount > 0) editEmail3.getText().delete(charCount - 1, charCount);
        } else if (editEmail4.isFocused()) {
            int charCount = editEmail4.getText().length();
            if (charCount > 0) editEmail4.getText().delete(charCount - 1, charCount);
        } else if (editPassword1.isFocused()) {
            int charCount = editPassword1.getText().length();
            if (charCount > 0) editPassword1.getText().delete(charCount - 1, charCount);
        } else if (editPassword2.isFocused()) {
            int charCount = editPassword2.getText().length();
            if (charCount > 0) editPassword2.getText().delete(charCount - 1, charCount);
        }
    }

    /**
     * Removes the overlay before super. Nulling the reference means a later call does not try to
     * remove it twice.
     */
    @Override
    public void onDestroyView () {
        if (wm != null && overlayView != null) {
            wm.removeView(overlayView);
            overlayView = null;
        }
        super.onDestroyView();
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement OnResultSubmitListener.
     */
    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        if (context instanceof OnResultSubmitListener) {
            mListener = (OnResultSubmitListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Dropping every pending callback stops the timeout dialog from firing after the fragment has
     * left its activity.
     */
    @Override
    public void onDetach () {
        super.onDetach();
        mListener = null;

        // Remove all handler callbacks associated with this fragment
        resetStateHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Records one pad or enter-button touch, and only for down and up. The entry is [action, char
     * code, time, {button-relative x and y, button height and width, touch axes, size, pressure,
     * orientation}], with action 0 for down and 1 for up. While the enter screen shows, entries go
     * to enterButtonList; otherwise they go by focus to amount, pin or pin2. Only the two pin
     * fields also get the order-code variant.
     */
    void storeOnTouchData (String key, MotionEvent motionEvent, int bWidth, int bHeight) {

        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // Capture data
            String timestamp = DateUtils.getMSecNowDiff(initialTimeStamp);
            // Worked example: a down on "5" at x 30.4, y 20.0 of a 120x80 button, at offset 1500,
            // starts "[0, 53, 1500, {\"button_position\":{\"x\":30.4, \"y\":20.0, \"h\":80,
            // \"w\":120}". The enter button passes "", so its code is 0.
            String capturedData = String.format(Locale.US, "[%d, %d, %s, {\"button_position\":{\"x\":%.1f, \"y\":%.1f, \"h\":%d, \"w\":%d}, \"axis_major\":%.3f, \"axis_minor\":%.3f,\"size\":%.3f,\"pressure\":%.3f,\"orientation\":%.3f}]",
                    motionEvent.getAction(), getUnicodeChar(key), timestamp, motionEvent.getX(), motionEvent.getY(), bHeight, bWidth, motionEvent.getTouchMajor(), motionEvent.getTouchMinor(), motionEvent.getSize(), motionEvent.getPressure(), motionEvent.getOrientation());

            // Same data with the order code instead of the character code
            String orderCodeData = String.format(Locale.US, "[%d, %d, %s, {\"button_position\":{\"x\":%.1f, \"y\":%.1f, \"h\":%d, \"w\":%d}, \"axis_major\":%.3f, \"axis_minor\":%.3f,\"size\":%.3f,\"pressure\":%.3f,\"orientation\":%.3f}]",
                    motionEvent.getAction(), getOrderCodeChar(motionEvent.getAction()), timestamp, motionEvent.getX(), motionEvent.getY(), bHeight, bWidth, motionEvent.getTouchMajor(), motionEvent.getTouchMinor(), motionEvent.getSize(), motionEvent.getPressure(), motionEvent.getOrientation());

            // The order code was computed above even here, but it is only stored for pin fields.
            if (enterButtonLayout.getVisibility() == View.VISIBLE) {
                enterButtonList.add(capturedData);
                // Only the up swaps the screens. Its down is already recorded, so the enter list
                // holds both halves of the tap.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.setVisibility(View.VISIBLE);
                    enterButtonLayout.setVisibility(View.GONE);
                }
            } else {
                if (editAmount.isFocused()) {
                    amountList.add(capturedData);
                } else if (editPin.isFocused()) {
                    pinList.add(capturedData);
                    pinOrderCodeList.add(orderCodeData);
                } else if (editPin2.isFocused()) {
                    pin2List.add(capturedData);
                    pin2OrderCodeList.add(orderCodeData);
                }
            }
        }
    }

    // Returns the order code of the touched key for the focused pin field, or -1
    int getOrderCodeChar (int action) {
        // Order code of a pad touch in a pin field: 999 plus the text length, counting the pending
        // character on a down. onTouch appends the digit on the up before recording it, so the
        // down and up of one key share a code. For example, with "12" in the field, the down gives
        // 999 + 3 = 1002 and the up sees "123", which also gives 1002. With no pin focused it
        // returns -1 and leaves the counter alone.
        String fieldText = "";
        if (editPin.isFocused()) {
            fieldText = editPin.getText().toString();
        } else if (editPin2.isFocused()) {
            fieldText = editPin2.getText().toString();
        } else {
            return -1;
        }

        // The action is compared with 0, which is MotionEvent.ACTION_DOWN.
        int size = fieldText.length();
        // On touch up action the field text is already incorporated, on key down we will not count it.
        if (action == 0) {
            // For key down we add 1 to the field text size
            size += 1;
        }

        int orderCode = 1000 - 1 + size;

        if (action == MotionEvent.ACTION_DOWN) {
            mKeyDownCounter++;
        } else if (action == MotionEvent.ACTION_UP) {
            mKeyDownCounter--;
        }

        // A second down before the first up bumps the code by one; for example, 1002 becomes 1003
        // while two fingers are down.
        if (mKeyDownCounter > 1) {
            // We have a press and hold case
            orderCode += 1;
        }
        return orderCode;
    }

    /**
     * While neither the enter screen nor a pad field is active, it returns false, so the view
     * handles the touch itself and nothing is recorded. In all other cases it consumes the event,
     * and the pad calls performClick itself on the up.
     */
    @Override
    public boolean onTouch (View view, MotionEvent motionEvent) {
        // Prevent any further data capturing if edit fields lost focus
        if (!editAmount.hasFocus() && !editPin.hasFocus() && !editPin2.hasFocus()) {
            if (enterButtonLayout.getVisibility() != View.VISIBLE) {
                return false;
            }
        }

        String str;
        // A pad field must have focus here unless the enter screen shows, because of the check
        // above.
        switch (view.getId()) {
            case R.id.btn_enter_daon_beh:
                TextViewDaon tv = (TextViewDaon) view;

                // The enter button has no character, so an empty key is passed and getUnicodeChar
                // records code 0.
                storeOnTouchData("", motionEvent, tv.getWidth(), tv.getHeight());
                return true;

            case R.id.btn1:
            case R.id.btn2:
            case R.id.btn3:
            case R.id.btn4:
            case R.id.btn5:
            case R.id.btn6:
            case R.id.btn7:
            case R.id.btn8:
            case R.id.btn9:
            case R.id.btn0:
            case R.id.btnDel:
            case R.id.btn_dot:
                // Moves and other actions are consumed but not recorded.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Button btn = (Button) view;
                    str = btn.getText().toString();
                    // The field is updated on the up before the touch is stored, so the up entry's
                    // order code already counts the new character.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (editAmount.isFocused()) {
                            updateEditText(editAmount, str);
                        } else if (editPin.isFocused()) {
                            updateEditText(editPin, str);
                        } else if (editPin2.isFocused()) {
                            updateEditText(editPin2, str);
                        }
                        view.performClick();
                    }
                    // On a pin field, Del wipes the field and its recordings on the up, so neither
                    // half of that touch is recorded. On the amount field it is recorded with char
                    // code 0.
                    if (str.contentEquals("Del") && !editAmount.isFocused()) {
                        // Field data deleted so ignore this entry
                    } else {
                        storeOnTouchData(str, motionEvent, btn.getWidth(), btn.getHeight());
                    }
                }
                return true;

            default:
                return true;
        }
    }

    /**
     * Returns true only for an exact match. An empty field returns false but keeps the gray
     * background, so only a wrong non-empty entry turns red.
     */
    boolean checkFieldData (EditTextDaon edit, String requiredData) {
        boolean ret = false;
        String text = edit.getText().toString();
        if (text.isEmpty()) {
            edit.setBackground(getResources().getDrawable(R.drawable.gray_rect));
        } else {
            ret = text.contentEquals(requiredData);
            if (!ret) {
                edit.setBackground(getResources().getDrawable(R.drawable.red_rect));
            } else {
                edit.setBackground(getResources().getDrawable(R.drawable.gray_rect));
            }
        }
        return ret;
    }

    /**
     * Passes when the text is longer than size; for example, a seven-character pay reference gives
     * 3.5, so four or more characters pass.
     */
    boolean checkFieldDataSize (EditTextDaon edit, float size) {
        boolean ret = false;
        String text = edit.getText().toString();
        if (text.isEmpty()) {
            edit.setBackground(getResources().getDrawable(R.drawable.gray_rect));
        } else {
            ret = text.length() > size;
            if (!ret) {
                edit.setBackground(getResources().getDrawable(R.drawable.red_rect));
            } else {
                edit.setBackground(getResources().getDrawable(R.drawable.gray_rect));
            }
        }
        return ret;
    }

    /**
     * The non-short-circuit &= runs every check even after a failure, so each field's background
     * is refreshed on every call.
     */
    boolean checkDataFieldsCompleted () {
        boolean ret = true;
        // The required texts come from string resources, except the amount, which is the random
        // value from onCreateView.
        ret &= checkFieldData(editUserName, getString(R.string.beh_text_sequence));
        ret &= checkFieldData(editEmail2, getString(R.string.beh_text_email2));
        ret &= checkFieldData(editEmail3, getString(R.string.beh_text_email3));
        ret &= checkFieldData(editEmail4, getString(R.string.beh_text_email3)); // email4 is checked against the email3 text
        ret &= checkFieldData(editPin, getString(R.string.beh_pin));
        ret &= checkFieldData(editPin2, getString(R.string.beh_pin_2));
        ret &= checkFieldData(editAmount, strAmountValue);
        ret &= checkFieldData(editPassword1, getString(R.string.beh_text_pass1));
        ret &= checkFieldData(editPassword2, getString(R.string.beh_text_pass2));
        // The pay reference is checked only for length, as more than half of the requested
        // reference, not for its content.
        ret &= checkFieldDataSize(editPayRef, (float) (strPayRefValue.length()) / 2);
        return ret;
    }

    /**
     * Applies a pad key to a pad field. A digit or dot is appended. Del trims one character from
     * the amount, but wipes a pin field and its recordings through deleteBehaviorData. Del on an
     * empty field leaves it unchanged.
     */
    void updateEditText (EditTextDaon edit, String newStr) {
        String oldStr = edit.getText().toString();
        String str = oldStr;
        if (newStr.contentEquals("Del") && oldStr.length() > 0) {
            if (edit == editAmount) {
                str = oldStr.substring(0, oldStr.length() - 1);
            } else {
                deleteBehaviorData(edit);
                str = "";
            }
        } else if (!newStr.contentEquals("Del")) {
            str = oldStr + newStr;
        }
        edit.setText(str);
        // setText moves the caret; it is set back to the end so the next digit still appends.
        // setText also fires the pad watcher, which refreshes the finish button.
        edit.setSelection(edit.length());
    }

    // Stores key down/up data and the matching order code data for the focused text field.
    public void behaviorKeyResult (int keyCode, String timestamp, EditTextDaon editTextDaon) {

        // If deletion we will remove last data from data list and return
        if (keyCode == KEY_CODE_DEL) {
            // Before deleting confirm we just received a complete key down and up sequence
            if (lastKeyDownTimestamp.contentEquals(keyDownTimeStamp)) {
                // Called from DaonTextWatcher with either the typed character or 127, and with the
                // change time as the up time. The down time is the overlay's last outside touch.
                // On a deletion whose down time was already used, the previous down/up pair of the
                // focused field is dropped first; this assumes that field's lists still hold a
                // pair. Password and pin fields are then wiped whole, and nothing further is
                // recorded for them.
                deleteLastSavedEntry();
            }
            // Password fields are cleared completely on deletion
            if (deleteBehaviorData(editTextDaon)) return;

        }

        // Marks this down time as used, so a second typed change with no new touch is rejected by
        // DaonTextWatcher.
        lastKeyDownTimestamp = keyDownTimeStamp;

        // Example: typing 'a' down at 1200 and changed at 1350 gives "[0, 97, 1200]" and "[1, 97,
        // 1350]".
        String keyDownResult = String.format(Locale.US, "[%d, %d, %s]", 0, keyCode, keyDownTimeStamp);
        String keyUpResult = String.format(Locale.US, "[%d, %d, %s]", 1, keyCode, timestamp);
        Log.e("DAON_BEH", String.format("KEY_DOWN: %s", keyDownResult));
        Log.e("DAON_BEH", String.format("KEY_UP  : %s", keyUpResult));

        storeBehaviorData(keyDownResult, keyUpResult);

        // The order code is 999 plus the length after the change. The first character gives 1000,
        // a second gives 1001, and deleting back to empty gives 999. The pay reference falls to
        // the else branch, so it keeps only the character entries.
        int orderCode = -1;
        if (editPassword1.isFocused()) {
            orderCode = 1000 - 1 + editPassword1.getText().length();
        } else if (editPassword2.isFocused()) {
            orderCode = 1000 - 1 + editPassword2.getText().length();
        } else if (editUserName.isFocused()) {
            orderCode = 1000 - 1 + editUserName.getText().length();
        } else if (editEmail2.isFocused()) {
            orderCode = 1000 - 1 + editEmail2.getText().length();
        } else if (editEmail3.isFocused()) {
            orderCode = 1000 - 1 + editEmail3.getText().length();
        } else if (editEmail4.isFocused()) {
            orderCode = 1000 - 1 + editEmail4.getText().length();
        } else {
            // Data not available for storage
            return;
        }

        keyDownResult = String.format(Locale.US, "[%d, %d, %s]", 0, orderCode, keyDownTimeStamp);
        keyUpResult = String.format(Locale.US, "[%d, %d, %s]", 1, orderCode, timestamp);
        storeBehaviorCodeData(keyDownResult, keyUpResult);
    }

    /**
     * Each recorded key is a down entry plus an up entry, so two removals drop exactly one key
     * from every list of the focused field. The pay reference has a single list.
     */
    private void deleteLastSavedEntry () {
        if (editPayRef.isFocused()) {
            payRefList.remove(payRefList.size() - 1);
            payRefList.remove(payRefList.size() - 1);
        } else if (editUserName.isFocused()) {
            userNameList.remove(userNameList.size() - 1);
            userNameList.remove(userNameList.size() - 1);
            userNameCodeList.remove(userNameCodeList.size() - 1);
            userNameCodeList.remove(userNameCodeList.size() - 1);
        } else if (editEmail2.isFocused()) {
            email2List.remove(email2List.size() - 1);
            email2List.remove(email2List.size() - 1);
            email2CodeList.remove(email2CodeList.size() - 1);
            email2CodeList.remove(email2CodeList.size() - 1);
        } else if (editEmail3.isFocused()) {
            email3List.remove(email3List.size() - 1);
            email3List.remove(email3List.size() - 1);
            email3CodeList.remove(email3CodeList.size() - 1);
            email3CodeList.remove(email3CodeList.size() - 1);
        } else if (editEmail4.isFocused()) {
            email4List.remove(email4List.size() - 1);
            email4List.remove(email4List.size() - 1);
            email4CodeList.remove(email4CodeList.size() - 1);
            email4CodeList.remove(email4CodeList.size() - 1);
        } else if (editPassword1.isFocused()) {
            pass1VisibleList.remove(pass1VisibleList.size() - 1);
            pass1VisibleList.remove(pass1VisibleList.size() - 1);
            pass1List.remove(pass1List.size() - 1);
            pass1List.remove(pass1List.size() - 1);
        } else if (editPassword2.isFocused()) {
            pass2VisibleList.remove(pass2VisibleList.size() - 1);
            pass2VisibleList.remove(pass2VisibleList.size() - 1);
            pass2List.remove(pass2List.size() - 1);
            pass2List.remove(pass2List.size() - 1);
        }
    }

    /**
     * Returns true only for the password and pin fields; behaviorKeyResult uses that to stop
     * recording. The pin branches also reset the press-and-hold counter.
     */
    private boolean deleteBehaviorData (EditTextDaon editTextDaon) {
        boolean ret = false;
        if (editPassword1 == editTextDaon) {
            pass1List.clear();
            pass1VisibleList.clear();
            editPassword1.setText("");
            ret = true;
        } else if (editPassword2 == editTextDaon) {
            pass2List.clear();
            pass2VisibleList.clear();
            editPassword2.setText("");
            ret = true;
        } else if (editPin == editTextDaon) {
            pinList.clear();
            pinOrderCodeList.clear();
            editPin.setText("");
            mKeyDownCounter = 0;
            ret = true;
        } else if (editPin2 == editTextDaon) {
            pin2List.clear();
            pin2OrderCodeList.clear();
            editPin2.setText("");
            mKeyDownCounter = 0;
            ret = true;
        }
        return ret;
    }

    /**
     * Character-code pairs. For the password fields these go to the Visible lists, and the
     * order-code pairs go to pass1List and pass2List in storeBehaviorCodeData.
     */
    void storeBehaviorData (String keyDownResult, String keyUpResult) {
        if (editPayRef.isFocused()) {
            payRefList.add(keyDownResult);
            payRefList.add(keyUpResult);
        } else if (editUserName.isFocused()) {
            userNameList.add(keyDownResult);
            userNameList.add(keyUpResult);
        } else if (editEmail2.isFocused()) {
            email2List.add(keyDownResult);
            email2List.add(keyUpResult);
        } else if (editEmail3.isFocused()) {
            email3List.add(keyDownResult);
            email3List.add(keyUpResult);
        } else if (editEmail4.isFocused()) {
            email4List.add(keyDownResult);
            email4List.add(keyUpResult);
        } else if (editPassword1.isFocused()) {
            pass1VisibleList.add(keyDownResult);
            pass1VisibleList.add(keyUpResult);
        } else if (editPassword2.isFocused()) {
            pass2VisibleList.add(keyDownResult);
            pass2VisibleList.add(keyUpResult);
        }
    }

    /**
     * Has no pay-reference branch, since behaviorKeyResult returns before calling this for that
     * field.
     */
    void storeBehaviorCodeData (String keyDownResult, String keyUpResult) {
        if (editPassword1.isFocused()) {
            pass1List.add(keyDownResult);
            pass1List.add(keyUpResult);
        } else if (editPassword2.isFocused()) {
            pass2List.add(keyDownResult);
            pass2List.add(keyUpResult);
        } else if (editUserName.isFocused()) {
            userNameCodeList.add(keyDownResult);
            userNameCodeList.add(keyUpResult);
        } else if (editEmail2.isFocused()) {
            email2CodeList.add(keyDownResult);
            email2CodeList.add(keyUpResult);
        } else if (editEmail3.isFocused()) {
            email3CodeList.add(keyDownResult);
            email3CodeList.add(keyUpResult);
        } else if (editEmail4.isFocused()) {
            email4CodeList.add(keyDownResult);
            email4CodeList.add(keyUpResult);
        }
    }

    /**
     * Submits only when a listener is attached and every field matches; otherwise it shows the
     * missing-data dialog. The recordings are copied into a JSON object with one array per field,
     * and the result is handed to the host on a new thread.
     */
    void onFinishButton () {
        // If all mandatory field completed
        if (mListener != null && checkDataFieldsCompleted()) {
            // Clear pin and amount fields as now going to send data
            editPin.setText("");
            // Only the visible pin and amount text is cleared; their recording lists stay intact
            // for the JSON below. These setText calls fire the pad watcher.
            editAmount.setText("");

            // Create string from captured data
            JsonArray userNameArr = new JsonArray();
            // Each list becomes a JsonArray of strings, so Gson quotes every entry and escapes its
            // inner quotes.
            for (String data : userNameList) {
                userNameArr.add(data);
            }

            JsonArray userNameCodeArr = new JsonArray();
            for (String data : userNameCodeList) {
                userNameCodeArr.add(data);
            }

            JsonArray payRefArr = new JsonArray();
            for (String data : payRefList) {
                payRefArr.add(data);
            }

            JsonArray amountArr = new JsonArray();
            for (String data : amountList) {
                amountArr.add(data);
            }

            JsonArray pinArr = new JsonArray();
            for (String data : pinList) {
                pinArr.add(data);
            }

            JsonArray pinOrderCodeArr = new JsonArray();
            for (String data : pinOrderCodeList) {
                pinOrderCodeArr.add(data);
            }

            JsonArray pin2Arr = new JsonArray();
            for (String data : pin2List) {
                pin2Arr.add(data);
            }

            JsonArray pin2OrderCodeArr = new JsonArray();
            for (String data : pin2OrderCodeList) {
                pin2OrderCodeArr.add(data);
            }

            JsonArray pass1Arr = new JsonArray();
            for (String data : pass1List) {
                pass1Arr.add(data);
            }

            JsonArray pass1VisibleArr = new JsonArray();
            for (String data : pass1VisibleList) {
                pass1VisibleArr.add(data);
            }

            JsonArray pass2Arr = new JsonArray();
            for (String data : pass2List) {
                pass2Arr.add(data);
            }

            JsonArray pass2VisibleArr = new JsonArray();
            for (String data : pass2VisibleList) {
                pass2VisibleArr.add(data);
            }

            JsonArray email2Arr = new JsonArray();
            for (String data : email2List) {
                email2Arr.add(data);
            }

            JsonArray email2CodeArr = new JsonArray();
            for (String data : email2CodeList) {
                email2CodeArr.add(data);
            }

            JsonArray email3Arr = new JsonArray();
            for (String data : email3List) {
                email3Arr.add(data);
            }

            JsonArray email3CodeArr = new JsonArray();
            for (String data : email3CodeList) {
                email3CodeArr.add(data);
            }

            JsonArray email4Arr = new JsonArray();
            for (String data : email4List) {
                email4Arr.add(data);
            }

            JsonArray email4CodeArr = new JsonArray();
            for (String data : email4CodeList) {
                email4CodeArr.add(data);
            }

            JsonArray enterBtnArr = new JsonArray();
            for (String data : enterButtonList) {
                enterBtnArr.add(data);
            }

            JsonObject resultDataJson = new JsonObject();
            // Keys ending in "-password" carry the order-code lists. "Password1" and "Password2"
            // carry the order-code lists too, while their "-visible" keys carry the character
            // codes.
            resultDataJson.add("Email1", userNameArr);
            resultDataJson.add("Email1-password", userNameCodeArr);
            resultDataJson.add("PayReference", payRefArr);
            resultDataJson.add("Amount", amountArr);
            resultDataJson.add("Pin", pinArr);
            resultDataJson.add("Pin2", pin2Arr);
            resultDataJson.add("Pin-password", pinOrderCodeArr);
            resultDataJson.add("Pin2-password", pin2OrderCodeArr);
            resultDataJson.add("Password1", pass1Arr);
            resultDataJson.add("Password2", pass2Arr);
            resultDataJson.add("Password1-visible", pass1VisibleArr);
            resultDataJson.add("Password2-visible", pass2VisibleArr);
            resultDataJson.add("Email2", email2Arr);
            resultDataJson.add("Email2-password", email2CodeArr);
            resultDataJson.add("Email3", email3Arr);
            resultDataJson.add("Email3-password", email3CodeArr);
            resultDataJson.add("Email4", email4Arr);
            resultDataJson.add("Email4-password", email4CodeArr);
            // The serialization that follows turns each quoted entry back into a nested array. The
            // leading quote before "[" and the trailing quote after "]" are removed, and the
            // backslashes Gson put before inner quotes are stripped. For example, "[0, 49, 300,
            // {\"size\":...}]" inside quotes becomes [0, 49, 300, {"size":...}].
            resultDataJson.add("EnterButton", enterBtnArr);

            // Unquote the captured entries so they become nested JSON arrays
            final String resultData = resultDataJson
                    .toString()
                    .replace("\"[", "[")
                    .replace("]\"", "]")
                    .replace("\\", "");

            // hide input views and display progress bar
            progressBar.setVisibility(View.VISIBLE);
            // Hides the form and the enter button, so nothing more can be typed or tapped into the
            // lists after submission.
            scrollView.setVisibility(View.INVISIBLE);
            enterButtonLayout.setVisibility(View.INVISIBLE);

            // The listener's submitStringResult runs on this background thread, not on the main
            // thread.
            Thread ackThread = new Thread(new Runnable() {
                @Override
                public void run () {
                    // Cleared before the callback is removed, so a timeout already queued on the
                    // handler finds the flag false and shows nothing.
                    bDisplayTimeOutMsg = false;

                    // Remove the timeout callback as data submitted
                    resetStateHandler.removeCallbacks(resetRunnable);

                    mListener.submitStringResult(resultData);
                }
            });
            ackThread.start();
        } else {
            // Also reached when mListener is null, for example after detach.
            DialogTools.createDialog(
                    getActivity(),
                    getString(R.string.missing_data_msg_title),
                    getString(R.string.beh_daon_error_msg),
                    getString(R.string.ok),
                    "",
                    null,
                    null,
                    false
            ).show();
        }
    }

    /**
     * Only the finish button is routed here; the pad keys are handled in onTouch.
     */
    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.btnFinish:
                this.onFinishButton();
                break;

            default:
                break;
        }
    }

    /**
     * Maps a pad label to its character code: "0" to "9" and "." give their ASCII values, so "7"
     * gives 55. Anything else, including "Del" and the enter button's "", gives 0.
     */
    private int getUnicodeChar (String entry) {
        int ret = 0;
        switch (entry) {
            case "0":
                ret = '0';
                break;

            case "1":
                ret = '1';
                break;

            case "2":
                ret = '2';
                break;

            case "3":
                ret = '3';
                break;

            case "4":
                ret = '4';
                break;

            case "5":
                ret = '5';
                break;

            case "6":
                ret = '6';
                break;

            case "7":
                ret = '7';
                break;

            case "8":
                ret = '8';
                break;

            case "9":
                ret = '9';
                break;

            case ".":
                ret = '.';
                break;
        }
        return ret;
    }

    /**
     * Returning false from onCreateActionMode prevents the selection action mode, so no cut, copy
     * or paste menu appears. Long click is also disabled, and EditTextDaon's disableCursorMove is
     * applied.
     */
    private void removeCopyPasteSelect (EditTextDaon _editText) {
        _editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode (ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode (ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked (ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode (ActionMode mode) {

            }
        });
        _editText.setLongClickable(false);
        _editText.disableCursorMove();
    }

    /**
     * Returns the first focused field in this fixed order, or null when none of them has focus.
     */
    private EditTextDaon getFocusedEdit () {
        if (editPayRef.isFocused()) {
            return editPayRef;
        } else if (editUserName.isFocused()) {
            return editUserName;
        } else if (editEmail2.isFocused()) {
            return editEmail2;
        } else if (editEmail3.isFocused()) {
            return editEmail3;
        } else if (editEmail4.isFocused()) {
            return editEmail4;
        } else if (editPassword1.isFocused()) {
            return editPassword1;
        } else if (editPassword2.isFocused()) {
            return editPassword2;
        } else if (editPin.isFocused()) {
            return editPin;
        } else if (editPin2.isFocused()) {
            return editPin2;
        }
        return null;
    }

    /**
     * Turns each change of one keyboard field into a recorded key. A growth by one character
     * records that character, and a shrink by one or to empty records DEL. Same-length changes are
     * ignored, and a growth by more than one wipes the whole form. A typed change is kept only if
     * a new outside touch happened since the last recorded key; otherwise the character is removed
     * again.
     */
    private class DaonTextWatcher implements TextWatcher {

        EditTextDaon editTextDaon;
        /**
         * Length seen at the last accepted change; it starts at 0 to match an empty field.
         */
        int beforeCount = 0;
        /**
         * Set when a typed change is rejected. The deleteLastChar call it triggers re-enters this
         * watcher, which then only clears the flag and resyncs the count.
         */
        boolean delLastChar = false;

        DaonTextWatcher (EditTextDaon editTextDaon) {
            this.editTextDaon = editTextDaon;
        }

        @Override
        public void beforeTextChanged (CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged (CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged (Editable s) {
            // Capture timestamp
            String timestamp = DateUtils.getMSecNowDiff(initialTimeStamp);
            // The change time serves as the key-up time.
            int afterCount = s.toString().length();
            // Defaults to the deletion code; a growth by one replaces it with the new last
            // character.
            char delChar = (char) KEY_CODE_DEL;

            if (delLastChar) {
                delLastChar = false;
                // A field emptied by clearData is not focused, so only its count is resynced.
                beforeCount = afterCount;
            } else if (!editTextDaon.isFocused()) {
                // Emptied by clearData, not typed: keys are only recorded for the focused field.
                beforeCount = afterCount;
            } else {
                // More than one new character in a single change means the text was pasted or
                // inserted in bulk; for example, a length of 3 becoming 8 wipes every field.
                if (afterCount - beforeCount > 1) {
                    // User performed a field copy paste
                    clearData();
                    // beforeCount is not updated here, because clearData empties the field and
                    // re-enters this watcher.
                    return; // clear all data and ignore the entry
                }
                // A same-length replacement is ignored, and beforeCount is left as it was.
                if (beforeCount == afterCount) return;
                // A shrink by one, or a shrink of any size down to empty, keeps the deletion code.
                if ((beforeCount - afterCount == 1) || (beforeCount > afterCount && 0 == afterCount)) {
                    // user pressed backspace and char deleted
                } else {
                    // Normal text entry
                    delChar = s.toString().charAt(afterCount - 1);
                }
                // For a growth the new character is taken from the end, on the assumption that
                // text is only appended; disableCursorMove in removeCopyPasteSelect is applied to
                // keep the caret from being moved.
                beforeCount = afterCount;
                // If "keyDownTimeStamp" and "lastKeyDownTimestamp" do not match
                // the user hit a key once and this is the first instance.
                // Otherwise the entry has no own key down timestamp and is removed again.
                if (keyDownTimeStamp != null
                        && (!lastKeyDownTimestamp.contentEquals(keyDownTimeStamp) || delChar == KEY_CODE_DEL)) {
                    // Deletions are always passed on; typed characters only when their down time
                    // is new. Before any outside touch the down time is "-1" and the last used one
                    // is "", so the first key is accepted with a down time of -1.
                    behaviorKeyResult((int) delChar, timestamp, editTextDaon);

                    // Enable/disable finish button
                    if (checkDataFieldsCompleted()) {
                        // Refreshed here because this watcher replaces the plain pad watcher for
                        // keyboard fields.
                        finishBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.daon_green2));
                        finishBtn.setEnabled(true);
                    } else {
                        finishBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.daon_gray3));
                        finishBtn.setEnabled(false);
                    }
                } else {
                    // A typed character without its own key-down is rejected and removed from the
                    // field by the deleteLastChar call below.
                    delLastChar = true;
                }
            }
            // Runs only when this pass rejected a change; the resync pass has already cleared the
            // flag.
            if (delLastChar) deleteLastChar();
        }
    }

    /**
     * Attached to the password and pin fields. The exact class check leaves out subclasses of
     * EditTextDaon. Returning false lets the field still handle the touch for focus.
     */
    View.OnTouchListener dataClearTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch (View v, MotionEvent event) {
            // Clears the text and recordings of the touched field, and resets the press-and-hold
            // counter for a pin.
            if (v.getClass() == EditTextDaon.class) deleteBehaviorData((EditTextDaon) v);
            v.performClick();
            return false;
        }
    };

    /**
     * The 1x1 overlay window whose outside touches mark the key-down time for DaonTextWatcher.
     */
    class DaonGestureOverlayView extends GestureOverlayView {
        public DaonGestureOverlayView (Context context) {
            super(context);
        }

        public DaonGestureOverlayView (Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DaonGestureOverlayView (Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onTouchEvent (MotionEvent motionEvent) {
            // A touch outside the overlay marks the key down moment
            if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                // Each outside touch overwrites the key-down time, so only the latest touch before
                // a text change counts. Two touches before one change keep only the second.
                keyDownTimeStamp = DateUtils.getMSecNowDiff(initialTimeStamp);
            } else {
                // Touches inside the 1x1 window are only logged.
                Log.e("DAON_BEH", String.format("GestureOverlayView12 Timestamp = %s", DateUtils.getMSecNowDiff(initialTimeStamp)));
            }
            // A cancelled touch is passed to performClick.
            if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                performClick();
            }
            // Consumes every event, so nothing falls through to the gesture handling of the base
            // class.
            return true;
        }

        /**
         * Calls super for its click handling and always reports the click as handled.
         */
        @Override
        public boolean performClick () {
            super.performClick();
            return true;
        }
    }
}
