/*
 * Runs a behavioural capture screen where the user types a fixed user name and PIN, a payment
 * reference taken from a string array, and a randomly generated amount, while typing and
 * keypad-touch timings are recorded. One shared TextWatcher enables the finish button only when
 * all four inputs pass the same checks the button repeats on click. On a valid click, timing JSON
 * from the keypad listener and from BehavioTimings is cut per field by extractBehaviorData, paired
 * by mergeBehavioData and joined by buildResultData before it goes to the host activity. A Handler
 * runs a two-minute timeout dialog that clears the inputs and re-arms itself until a result is
 * submitted or the fragment detaches.
 */
package com.qualevik.daonlab.capturing.behavior;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landalio.mobilebuttonsdk.BehavioButtonTouchListener;
import com.landalio.mobilesdk.BehavioAbstractFragment;
import com.landalio.mobilesdk.BehavioEditText;
import com.landalio.mobilesdk.BehavioTimings;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.capturing.OnResultSubmitListener;
import com.qualevik.daonlab.custom.EditTextDaon;
import com.qualevik.daonlab.tools.DialogTools;
import com.qualevik.daonlab.tools.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Behavior Security Capturing data
 */
public class LandaLioFragment extends BehavioAbstractFragment {
    /**
     * Index into pay_ref_array. onCreate sets it from the arguments, and initFragment then
     * replaces it with the session preference, falling back to 0 when that value is outside the
     * array.
     */
    private int payRefIndex;
    /**
     * Expected payment reference. Only its length is checked: the typed reference must be longer
     * than half of it, and its content is never compared.
     */
    private String strPayRefValue;
    /**
     * Expected amount, formatted in Locale.US with two decimals, so 12.5 becomes "12.50". The
     * separator is therefore always a dot, which matches the keypad's dot key.
     */
    private String strAmountValue;
    private EditTextDaon editPin;
    private EditTextDaon editAmount;
    private BehavioEditText editUserName;
    private BehavioEditText editPayRef;
    /**
     * A single watcher attached to all four inputs, so an edit in any of them re-checks the whole
     * form.
     */
    private TextWatcher textWatcher;
    private TextView payRefText;
    private TextView amountText;
    private Button finishBtn;
    private ScrollView scrollView;
    private BehavioButtonTouchListener behavioButtonTouchListener;
    private OnResultSubmitListener mListener;
    /**
     * Posts both the two-minute timeout and the delayed submit. onDetach removes everything it
     * holds.
     */
    private Handler resetStateHandler = new Handler();
    /**
     * Set to false once a result has been submitted, so a timeout that still fires after that
     * returns without showing a dialog.
     */
    private volatile boolean bDisplayTimeOutMsg = true;
    /**
     * Timeout action. It shows a dialog whose OK button reports a reset to the listener, discards
     * recorded text timings, empties every input, scrolls back to the top and re-posts itself, so
     * the timeout repeats every two minutes until submission or detach.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            if (!bDisplayTimeOutMsg) return;

            DialogTools.createConfirmDialog(
                    getContext(),
                    getString(R.string.beh_timeout_msg_title),
                    getString(R.string.beh_timeout_msg),
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // mListener is null after onDetach, so this guard stops a late dialog
                            // click from failing.
                            if(mListener!=null)
                                mListener.resetBehaviorCaptureStateResult(-1, false);
                            BehavioTimings.clearAll();

                            editPin.setText("");
                            editAmount.setText("");
                            editUserName.setText("");
                            editPayRef.setText("");
                            scrollView.scrollTo(0,0);
                            // 2 * 60 * 1000 = 120000 ms, the same delay used when the timeout was
                            // first armed in onCreate.
                            resetStateHandler.postDelayed(resetRunnable, 2 * 60 * 1000);
                        }
                    }, false
            ).show();
        }
    };


    public LandaLioFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LandaLioFragment.
     */
    public static LandaLioFragment newInstance(String reason) {
        LandaLioFragment fragment = new LandaLioFragment();
        Bundle args = new Bundle();
        args.putString("com.qualevik.daonlab.capturing.KEY_PAY_REF", reason);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments (for example when the public constructor is used directly), no timeout
        // is armed and no start is reported to the listener.
        if (getArguments() == null) return;

        payRefIndex = 0;
        if (getArguments().containsKey("com.qualevik.daonlab.capturing.KEY_PAY_REF"))
            payRefIndex = Integer.valueOf(getArguments().getString("com.qualevik.daonlab.capturing.KEY_PAY_REF"));

        //Start an auto reset handler that shows a timeout dialog after 2 mins
        resetStateHandler.postDelayed(resetRunnable, 2 * 60 * 1000);

        // onAttach runs before onCreate, so the listener is normally already set when the start of
        // capture is reported.
        if(mListener!=null)
            mListener.startBehaviorCaptureState(-1, false);

        bDisplayTimeOutMsg = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnResultSubmitListener; any other context makes
        // attachment fail with a RuntimeException.
        if (context instanceof OnResultSubmitListener) {
            mListener = (OnResultSubmitListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnResultSubmitListener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes the watcher and focus listeners from the text fields. It then clears every
        // pending Handler callback, so a submit still waiting in its 200 ms delay is dropped as
        // well.
        editUserName.removeTextChangedListener(textWatcher);
        editUserName.setOnFocusChangeListener(null);
        editPayRef.removeTextChangedListener(textWatcher);
        editPayRef.setOnFocusChangeListener(null);
        mListener = null;
        resetStateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View initFragment(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_behavio_sec, container, false);

        editUserName = rootView.findViewById(R.id.edit_user_name);
        editPayRef = rootView.findViewById(R.id.edit_pay_ref);
        editPin = rootView.findViewById(R.id.edit_pin);
        editAmount = rootView.findViewById(R.id.edit_amount);

        payRefText = rootView.findViewById(R.id.tv_pay_ref);
        amountText = rootView.findViewById(R.id.tv_amount);
        scrollView = rootView.findViewById(R.id.behavior_scroll);

        String[] payRefs = getResources().getStringArray(R.array.pay_ref_array);
        List<String> listPayRefs = Arrays.asList(payRefs);


        // The session preference decides which reference is shown, e.g. an index of 5 with only 4
        // entries falls back to entry 0.
        payRefIndex = SessionPreferences.getTempPayRefIndex();
        if(payRefIndex < 0 || payRefIndex >= listPayRefs.size())
            payRefIndex = 0;

        strPayRefValue = payRefs[payRefIndex];
        strAmountValue = String.format(Locale.US, "%.2f", Utils.randomAmount());

        Resources res = getResources();
        // Both prompts use the same format string, each filled with the value the user must type.
        payRefText.setText(res.getString(R.string.beh_please_type, strPayRefValue));
        amountText.setText(res.getString(R.string.beh_please_type, strAmountValue));
        finishBtn = rootView.findViewById(R.id.btnFinish);

        // Tapping outside the inputs clears their focus, which runs the focus listener below and
        // hides the keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear fields focus
                editUserName.clearFocus();
                editPayRef.clearFocus();
            }
        });

        editUserName.setFieldName("EnterText#UserName");
        editPayRef.setFieldName("EnterText#PaymentReference");


        // Losing focus hides the keyboard, and leaving the reference field also scrolls to the
        // finish button. Gaining focus greys out and disables the button even if the form was
        // complete; the watcher re-enables it only on the next edit.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if(view.getId() == R.id.edit_pay_ref){
                        scrollView.scrollTo((int)finishBtn.getX(), (int )finishBtn.getY());
                    }

                    hideSoftKeyboard();
                } else {
                    finishBtn.setBackgroundColor(getResources().getColor(R.color.daon_gray3));
                    finishBtn.setEnabled(false);
                }
            }
        };

        editUserName.setOnFocusChangeListener(focusChangeListener);
        editPayRef.setOnFocusChangeListener(focusChangeListener);

        editUserName.setVisibility(View.VISIBLE);
        editPayRef.setVisibility(View.VISIBLE);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String userName = editUserName.getText().toString();
                String pin = editPin.getText().toString();
                String payRef = editPayRef.getText().toString();
                String amount = editAmount.getText().toString();

                // All four inputs must pass. With a 9-character reference the limit is 4.5, so at
                // least 5 characters must be typed; the other three must match exactly.
                if (userName.contentEquals(getString(R.string.beh_text_sequence))
                        && pin.contentEquals(getString(R.string.beh_pin))
                        && payRef.length() > (strPayRefValue.length()/2f)
                        && amount.contentEquals(strAmountValue)) {
                    finishBtn.setBackgroundColor(getResources().getColor(R.color.daon_green2));
                    finishBtn.setEnabled(true);
                } else {
                    finishBtn.setBackgroundColor(getResources().getColor(R.color.daon_gray3));
                    finishBtn.setEnabled(false);
                }
            }

        };

        editUserName.addTextChangedListener(textWatcher);
        editPayRef.addTextChangedListener(textWatcher);
        editPin.addTextChangedListener(textWatcher);
        editAmount.addTextChangedListener(textWatcher);

        //BEHAVIOR

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = editUserName.getText().toString();
                String pin = editPin.getText().toString();
                String payRef = editPayRef.getText().toString();
                String amount = editAmount.getText().toString();

                // Repeats the watcher's checks and also requires a listener, since the result is
                // handed to it.
                if (mListener != null
                        && userName.contentEquals(getString(R.string.beh_text_sequence))
                        && pin.contentEquals(getString(R.string.beh_pin))
                        && payRef.length() > (strPayRefValue.length()/2f)
                        && amount.contentEquals(strAmountValue)) {
                    try{
                        // The keypad listener provides the PIN and amount timings, and
                        // BehavioTimings provides the text-field timings. Each field's slice is
                        // cut by the names registered for it.
                        String timingsNumber= behavioButtonTouchListener.getTimingString();
                        String timingsText = BehavioTimings.getTimingsAsJSONString();

                        String bmUserName = extractBehaviorData(timingsText, "EnterText#UserName");
                        String bmPayRef = extractBehaviorData(timingsText, "EnterText#PaymentReference");
                        String bmPin = extractBehaviorData(timingsNumber, "EnterNum#UserPin");
                        String bmAmount = extractBehaviorData(timingsNumber, "EnterNum#Amount");

                        // Sample order: user name, PIN, user name with PIN, reference, amount, PIN
                        // with amount, then all keypad data with all text data. Null samples are
                        // skipped by buildResultData.
                        List<String> bSamples = new ArrayList<>();
                        bSamples.add(bmUserName);
                        bSamples.add(bmPin);
                        bSamples.add(mergeBehavioData(bmUserName, bmPin));
                        bSamples.add(bmPayRef);
                        bSamples.add(bmAmount);
                        bSamples.add(mergeBehavioData(bmPin, bmAmount));
                        bSamples.add(mergeBehavioData(timingsNumber, timingsText));

                        //Clear previous data
                        BehavioTimings.clearAll();

                        editPin.setText("");
                        editAmount.setText("");

                        String resultData = buildResultData(bSamples);
                        // After 200 ms the result is submitted and the timeout is disarmed. The
                        // flag is cleared too, in case the timeout has already been dequeued.
                        resetStateHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListener.submitStringResult(resultData);
                                bDisplayTimeOutMsg = false;
                                resetStateHandler.removeCallbacks(resetRunnable);
                            }
                        }, 200);

                    }
                    catch (JSONException e)
                    {
                        // A JSONException here means the timing text did not have the array layout
                        // that extractBehaviorData and mergeBehavioData index into.
                        e.printStackTrace();
                        DialogTools.createDialog(getActivity(),
                                "Error",
                                "Fail to collect timing results. Try again!",
                                "Ok", "", null, null, false).show();
                    }

                } else {
                    // Shows the expected text sequence and PIN so the user can see what must be
                    // typed.
                    DialogTools.createDialog(getActivity(),
                            getString(R.string.missing_data_msg_title),
                            getString(R.string.beh_error_msg) + "\n"
                                    +getString(R.string.beh_text_sequence) + "\n"
                            + getString(R.string.beh_pin), getString(R.string.ok), "",
                            null, null, false).show();
                }
            }
        });


        // The button starts disabled until the watcher sees a complete form.
        finishBtn.setBackgroundColor(getResources().getColor(R.color.daon_gray3));
        finishBtn.setEnabled(false);

        // BEHAVIO
        behavioButtonTouchListener = new BehavioButtonTouchListener(getContext());

        Button button1 = (Button) rootView.findViewById(R.id.btn1);
        Button button2 = (Button) rootView.findViewById(R.id.btn2);
        Button button3 = (Button) rootView.findViewById(R.id.btn3);
        Button button4 = (Button) rootView.findViewById(R.id.btn4);
        Button button5 = (Button) rootView.findViewById(R.id.btn5);
        Button button6 = (Button) rootView.findViewById(R.id.btn6);
        Button button7 = (Button) rootView.findViewById(R.id.btn7);
        Button button8 = (Button) rootView.findViewById(R.id.btn8);
        Button button9 = (Button) rootView.findViewById(R.id.btn9);
        Button button0 = (Button) rootView.findViewById(R.id.btn0);
        Button buttonDot = (Button) rootView.findViewById(R.id.btn_dot);
        Button buttonDelete = (Button) rootView.findViewById(R.id.btnDel);

        // key values are the ASCII codes of the digits and the dot
        behavioButtonTouchListener.registerButton(button1,49);
        behavioButtonTouchListener.registerButton(button2,50);
        behavioButtonTouchListener.registerButton(button3,51);
        behavioButtonTouchListener.registerButton(button4,52);
        behavioButtonTouchListener.registerButton(button5,53);
        behavioButtonTouchListener.registerButton(button6,54);
        behavioButtonTouchListener.registerButton(button7,55);
        behavioButtonTouchListener.registerButton(button8,56);
        behavioButtonTouchListener.registerButton(button9,57);
        behavioButtonTouchListener.registerButton(button0,48);
        behavioButtonTouchListener.registerButton(buttonDot,46);
        behavioButtonTouchListener.registerDeleteButton(buttonDelete);

        // These field names are the keys that extractBehaviorData later looks for in the keypad
        // timing string.
        behavioButtonTouchListener.registerField(editPin, "EnterNum#UserPin", "f");
        behavioButtonTouchListener.registerField(editAmount, "EnterNum#Amount", "f");


        return rootView;
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editUserName.getWindowToken(), 0);
    }


    /**
     * Expects a JSON array shaped like [header, entries..., windows]. The header is [s, s, object,
     * object holding "fv" or "ms"], each middle entry has its field name at index 1, and windows
     * is [s, array of objects keyed by field name, s]. Returns [header with only the matching "fv"
     * entry or the "ms" array, the matching middle entry, windows with only the matching object].
     * Returns null when the input is null or when neither "fv" nor "ms" is present.
     */
    String extractBehaviorData(String timingsData, final String typeOfData) throws JSONException {
        if (timingsData == null) return null;

        JSONArray behaviorArray = new JSONArray(timingsData);
        JSONArray arrayHeader = behaviorArray.getJSONArray(0);
        if (arrayHeader == null) return null;
        JSONObject objectHeader = arrayHeader.getJSONObject(3);
        if (objectHeader == null) return null;
        JSONArray fv = objectHeader.optJSONArray("fv");
        JSONArray ms = null;



        //PICK ARRAY BEHAVIO DATA
        //get header content depends on the type of data
        if(fv!=null)
        {
            //get field values
            JSONArray arrfvTemp = new JSONArray();
            // Only the first "fv" entry whose name equals typeOfData is kept. When none matches,
            // "fv" becomes an empty array rather than being dropped.
            for(int i=0;i<fv.length();i++)
            {
                JSONArray fvObj = fv.getJSONArray(i);
                if (fvObj == null) continue;
                String fType = fvObj.getString(1);
                if(fType == null) continue;
                if(fType.contentEquals(typeOfData))
                {
                    arrfvTemp.put(fvObj);
                    break;
                }
            }
            fv = arrfvTemp;
        }
        else
        {
            //get motion sensor
            ms = objectHeader.optJSONArray("ms");
            if (ms == null) return null;
        }


        //PICK DATA IN OPTIONS
        //get options content depends on the type of data
        JSONArray arrOptions = new JSONArray();
        // The header's first three elements are copied unchanged. Only the fourth is rebuilt,
        // holding either "fv" or "ms" and never both, because "ms" is read only when "fv" is
        // absent.
        arrOptions.put(arrayHeader.getString(0));
        arrOptions.put(arrayHeader.getString(1));
        arrOptions.put(arrayHeader.getJSONObject(2));

        JSONObject objectOptions = new JSONObject();

        if(fv!=null)
        {
            objectOptions.put("fv", fv);
        }
        if(ms!=null)
        {
            objectOptions.put("ms", ms);
        }

        arrOptions.put(objectOptions);


        //PICK BEHAVIO DATA IN BETWEEN
        JSONArray arrMiddle = new JSONArray();

        // Searches from index 1 up to, but not including, the windows element. When nothing
        // matches, arrMiddle is the last entry examined: for a 4-element array that is index 2.
        // With 2 or fewer elements it stays an empty array.
        for (int i = 1; i < behaviorArray.length() - 1; i++) {
            arrMiddle = behaviorArray.getJSONArray(i);
            String fvtype = arrMiddle.getString(1);
            if (fvtype.contentEquals(typeOfData))
                break;
        }



        //PICK SPECIFIC DATA IN WINDOWS ARRAY
        JSONArray arrWindows = new JSONArray();
        JSONArray windows = behaviorArray.getJSONArray(behaviorArray.length() - 1);
        if (windows == null) return null;
        JSONArray windowArray = windows.getJSONArray(1);
        // Keeps only the first window object that has typeOfData as a key, or an empty array when
        // none does.
        for (int i = 0; i < windowArray.length(); i++) {
            JSONObject tempObj = windowArray.getJSONObject(i);
            boolean bFound = tempObj.has(typeOfData);
            if (bFound) {
                arrWindows.put(tempObj);
                break;
            }
        }

        JSONArray arrLastArray = new JSONArray();
        arrLastArray.put(windows.getString(0));
        arrLastArray.put(arrWindows);
        arrLastArray.put(windows.getString(2));

        JSONArray outputMsg = new JSONArray();
        outputMsg.put(arrOptions);
        outputMsg.put(arrMiddle);
        outputMsg.put(arrLastArray);

        return outputMsg.toString();
    }

    /**
     * Returns source unchanged when target is null, and null when only source is null. Otherwise
     * it appends target's "fv" entries into source's header, which modifies the parsed source
     * header object. It then lists source's body entries before target's, and ends with one
     * combined "w" window array.
     */
    String mergeBehavioData(String sourceData, String targetData) throws JSONException {
        if(targetData == null)
            return sourceData;
        if(sourceData == null)
            return null;

        JSONArray arrMergeHolder = new JSONArray();
        JSONArray arrSourceSrc = new JSONArray(sourceData);
        JSONArray arrTargetSrc = new JSONArray(targetData);

        //header contains merged field values
        JSONArray headSrc = arrSourceSrc.getJSONArray(0);
        JSONArray headTar = arrTargetSrc.getJSONArray(0);
        JSONObject objSrc = headSrc.getJSONObject(3);
        JSONObject objTar = headTar.getJSONObject(3);

        JSONArray sfv = objSrc.optJSONArray("fv");
        if (sfv==null) {
            sfv = new JSONArray();
            objSrc.put("fv", sfv);
        }

        JSONArray tfv = objTar.optJSONArray("fv");
        if(tfv!=null)
        {
            for(int i=0;i<tfv.length();i++)
            {
                sfv.put(tfv.getJSONArray(i));
            }
        }

        //inject first array
        arrMergeHolder.put(headSrc);

        //inject all source body arrays
        for (int i=1;i<arrSourceSrc.length();i++){
            JSONArray tempArr = arrSourceSrc.getJSONArray(i);
            String key = tempArr.optString(0);
            if("w".equals(key))
                continue;

            arrMergeHolder.put(tempArr);
        }

        //inject all target body arrays
        for (int i=1;i<arrTargetSrc.length();i++){
            JSONArray tempArr = arrTargetSrc.getJSONArray(i);
            String key = tempArr.optString(0);
            if("w".equals(key))
                continue;

            arrMergeHolder.put(tempArr);
        }

        //merged windows array
        JSONArray swinArr = arrSourceSrc.optJSONArray(arrSourceSrc.length() - 1);
        JSONArray twinArr = arrTargetSrc.optJSONArray(arrTargetSrc.length() - 1);

        JSONArray smap = null;
        JSONArray tmap = null;

        if(swinArr!=null) {
            if ("w".equals(swinArr.get(0))) smap = swinArr.getJSONArray(1);
        }
        if(twinArr!=null) {
            if ("w".equals(twinArr.get(0))) tmap = twinArr.getJSONArray(1);
        }


        JSONArray outArr = null;

        // When both inputs end in a "w" array, target's window objects are appended to source's.
        // When only one does, that one is used; when neither does, no windows element is written.
        // For example, [h, a, ["w",[x],..]] and [h2, b, ["w",[y],..]] give [h with both fv lists,
        // a, b, ["w",[x,y],..]].
        if(smap!=null && tmap!=null)
        {
            for (int i = 0; i < tmap.length(); i++) {
                smap.put(tmap.getJSONObject(i));
            }
            outArr = swinArr;
        }
        else if(smap==null)
        {
            if(tmap!=null)
                outArr = twinArr;
        }
        else
        {
            outArr = swinArr;
        }

        if(outArr!=null)
            arrMergeHolder.put(outArr);

        return arrMergeHolder.toString();
    }

    /**
     * Joins the non-null samples with commas inside one pair of brackets. Each sample is itself
     * JSON array text, so the result is an array of arrays. When every sample is null, the result
     * is "[]".
     */
    private String buildResultData(List<String> bSamples) {
        String result = "";
        for(String item:bSamples)
        {
            if(item==null) continue;

            if(result.isEmpty()){
                result = item;
            }
            else{
                result += "," + item;
            }
        }
        return "[" + result + "]";
    }
}
