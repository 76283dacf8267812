/*
 * Records one or more document images for a document picture task. The user taps a document type
 * in a list. When the task's SDK type is BLINK_ID, the tap starts DaonDocumentActivity with the
 * task comment and keeps the chosen type in currentDocType. Each successful result with an image
 * path becomes a PictureDocData row, numbered by captureCount. After that, a take-new/continue bar
 * appears: take new hides it again, and continue inserts every row and moves to the next capturing
 * fragment.
 */
package com.qualevik.daonlab.capturing.picture_doc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.capturing.CapturingBaseFragment;
import com.qualevik.daonlab.capturing.picture_doc.daon_doc.DaonDocumentActivity;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.picture_doc_data.DocumentType;
import com.qualevik.daonlab.model.picture_doc_data.PictureDocData;
import com.qualevik.daonlab.model.picture_doc_data.PictureDocDataTableDefinition;
import com.qualevik.daonlab.model.picture_doc_task.PictureDocTask;
import com.qualevik.daonlab.model.picture_doc_task.SdkType;
import com.qualevik.daonlab.tools.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureDocCaptureFragment extends CapturingBaseFragment implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise a scanner result.
     */
    static final int SCAN_DOC_REQUEST = 1;
    /**
     * Numbers captures within this fragment; post-incremented in the id so fileName and id share
     * one number.
     */
    int captureCount = 0;
    private PictureDocTask pictureDocTask;
    /**
     * Created in onCreateView, one entry per successful scan, inserted as a whole on Continue.
     */
    private List<PictureDocData> pictureDocDatas;
    private ListView docTypeList;

    private View newButtonContainer;
    private View continueButtonContainer;
    private View newNextLayout;
    private TextViewDaon takeNewButton;

    /**
     * Name of the last tapped document type, stored with the next scan result.
     */
    private String currentDocType;

    public PictureDocCaptureFragment() {

    }

    /**
     * Stores the four ids in the arguments, which onCreate reads through checkExtras.
     */
    public static PictureDocCaptureFragment newInstance(String projectTaskId, String captureTaskId, String orderNo, String projectSessionId) {
        PictureDocCaptureFragment fragment = new PictureDocCaptureFragment();
        Bundle args = new Bundle();
        args.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_TASK_ID", projectTaskId);
        args.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_SESSION_ID", projectSessionId);
        args.putString("com.qualevik.daonlab.capturing.KEY_CAPTURE_TASK_ID", captureTaskId);
        args.putString("com.qualevik.daonlab.capturing.KEY_ORDER_NO", orderNo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * E.g. order "4" on the first capture gives fileName "picture_doc_file_4_0.jpg" and id session
     * + "pic_doc4_0", leaving captureCount at 1.
     */
    private void addDataToList(String timeStamp, String imagePath, String cardType) {
        PictureDocData pictureDocData = new PictureDocData();
        pictureDocData.file = imagePath;
        pictureDocData.fileName = "picture_doc_file_" + mOrderNumber + "_" + String.valueOf(captureCount) + ".jpg";
        pictureDocData.timeStamp = timeStamp;
        pictureDocData.documentType = cardType;
        pictureDocData.projectSessionId = mProjectSessionId;
        pictureDocData.pictureDocTaskId = pictureDocTask.id;
        pictureDocData.id = mProjectSessionId + "pic_doc" + mOrderNumber + "_" + String.valueOf(captureCount++);
        // Sensor data is a snapshot taken when the result arrives.
        pictureDocData.metadata = mCaptureSensorData.getCurrentSensorsData();
        pictureDocData.qualityScore = getFaceQualityScoresJson();
        pictureDocDatas.add(pictureDocData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkExtras();
        pictureDocTask = getPictureDocTaskById(mCaptureTaskId);
        // Restarts numbering each time the fragment is created.
        captureCount = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pic_doc, container, false);
        mapUI(rootView);
        pictureDocTask.qualityThresholdProfile = getQualityThresholdProfileById(pictureDocTask.qualityProvider, pictureDocTask.id);
        // With no threshold profile found, the provider falls back to the string resource before
        // face quality is initialised.
        if( pictureDocTask.qualityThresholdProfile == null) pictureDocTask.qualityProvider = getContext().getString(R.string.daon_face_quality_profile);
        mCaptureType = "picture";
        initFaceQuality(rootView, pictureDocTask.useQuality, pictureDocTask.qualityLivePreview, pictureDocTask.qualityUI, pictureDocTask.qualityProvider, pictureDocTask.qualityThresholdProfile);
        pictureDocDatas = new ArrayList<>();

        return rootView;
    }

    private void startScanningActivity() {
        Intent scanIntent = new Intent(getActivity(), DaonDocumentActivity.class);
        scanIntent.putExtra("SCANNING_ACTION", pictureDocTask.comment);
        startActivityForResult(scanIntent, SCAN_DOC_REQUEST);
    }

    private void mapUI(View rootView) {
        docTypeList = (ListView) rootView.findViewById(R.id.doc_type_list);
        ArrayList<String> docTypeStringList = new ArrayList<>();
        // Rows show display names in enum order; the click handler maps the tapped text back to
        // the enum name.
        for (DocumentType type : DocumentType.values()) {
            docTypeStringList.add(type.getDisplayName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(rootView.getContext(), R.layout.doc_type_list_item, docTypeStringList);
        docTypeList.setAdapter(adapter);
        docTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Only a BLINK_ID task starts the scanner; taps under other SDK types do nothing.
                if (pictureDocTask.sdkType.contentEquals(SdkType.BLINK_ID.getName())) {
                    startScanningActivity();
                    for (DocumentType type : DocumentType.values()) {
                        // The first display name matching the tapped row sets currentDocType; with
                        // no match the previous value stays.
                        if (type.getDisplayName().contentEquals(((TextViewDaon) view).getText().toString())) {
                            currentDocType = type.getName();
                            return;
                        }
                    }
                }
            }
        });

        newButtonContainer = rootView.findViewById(R.id.bottomContainerRetake);
        continueButtonContainer = rootView.findViewById(R.id.bottomContainerCont);
        newNextLayout = rootView.findViewById(R.id.new_next_layout);
        takeNewButton = (TextViewDaon) rootView.findViewById(R.id.nextRetake);

        newButtonContainer.setOnClickListener(this);
        continueButtonContainer.setOnClickListener(this);
        // Bar stays hidden until at least one capture exists.
        newNextLayout.setVisibility(View.INVISIBLE);
        takeNewButton.setText(R.string.capture_take_new_btn);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_DOC_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanner returns the image path under "RESULT_FACE_IMAGE"; a null or empty
                // path adds no row.
                Bundle b = data.getExtras();
                String path = b.getString("RESULT_FACE_IMAGE");
                if (path != null && !path.isEmpty()) {
                    addDataToList(DateUtils.getTimeStamp(), path, currentDocType);
                    if (pictureDocDatas.size() >= 1) {
                        newNextLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if (pictureDocDatas.size() >= 1) {
                newNextLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bottomContainerCont:

                // Cast through List<?> to match insertModelEntityList; all collected rows go in
                // one call.
                mDbDriver.insertModelEntityList(new PictureDocDataTableDefinition(), (List<ModelEntityInterface>) (List<?>) pictureDocDatas);
                showNextCapturingFragment();

                break;
            case R.id.bottomContainerRetake:

                // Take new only hides the bar; the next capture starts with another tap in the
                // type list.
                newNextLayout.setVisibility(View.INVISIBLE);
                break;
        }

    }
}
