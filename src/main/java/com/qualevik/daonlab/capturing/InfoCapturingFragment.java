/*
 * Shows an instruction screen before a capture step. It fills one layout with a title, body text,
 * button label and icon, chosen by the info-type key passed to newInstance. onCreate reads the key
 * and a session number back from the fragment arguments, and onCreateView uses them, so the
 * fragment must be built through newInstance. The upload type also stores or uploads the session
 * results as soon as its view is built. For every type, the button moves on through
 * showNextCapturingFragment.
 */
package com.qualevik.daonlab.capturing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.upload.UploadManager;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.managers.datastore.StoreResultManager;

public class InfoCapturingFragment extends CapturingBaseFragment implements View.OnClickListener {

    /**
     * Keys accepted as the info type, each selecting one case in the switch in onCreateView; any
     * other key leaves the layout's own texts in place.
     */
    public static final String INFO_FACE_DOC = "InfoFaceDoc";
    public static final String INFO_VIDEO = "InfoVideo";
    public static final String INFO_FLASHING_VIDEO = "InfoFlashingVideo";
    public static final String INFO_AUDIO = "InfoAudio";
    public static final String INFO_DOCUMENT = "InfoDocument";
    public static final String INFO_BEHAVIOR = "InfoBehavior";
    public static final String INFO_PHOTO = "InfoPhoto";
    public static final String INFO_UPLOAD_DATA = "InfoUploadData";

    /**
     * Argument keys under which newInstance stores its two parameters, for onCreate to read back.
     */
    private static final String ARG_INFO_TYPE = "InfoType";
    private static final String ARG_INFO_SESSION_NUMBER = "InfoSessionNumber";
    private String mInfoType;
    private String mInfoSessionNumber;

    /**
     * Packs both values into the arguments bundle, which Android keeps when it re-creates the
     * fragment, so the type and session number survive recreation.
     */
    public static InfoCapturingFragment newInstance(String infoType, String infoSessionNumber) {
        InfoCapturingFragment fragment = new InfoCapturingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INFO_TYPE, infoType);
        args.putString(ARG_INFO_SESSION_NUMBER, infoSessionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and the switch in onCreateView then throws
        // NullPointerException, as switching on a null String does.
        if (getArguments() != null) {
            mInfoType = getArguments().getString(ARG_INFO_TYPE);
            mInfoSessionNumber = getArguments().getString(ARG_INFO_SESSION_NUMBER);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_capturing, container, false);
        TextViewDaon btn = (TextViewDaon) view.findViewById(R.id.infoCaptureMsgBtn);
        TextViewDaon titleText = (TextViewDaon) view.findViewById(R.id.infoCaptureMsgTitle);
        TextViewDaon contentText = (TextViewDaon) view.findViewById(R.id.infoCaptureMsgContent);
        ImageView micImage = (ImageView) view.findViewById(R.id.infoImageMic);
        ImageView photoImage = (ImageView) view.findViewById(R.id.infoImagePhoto);
        TextView plusText = (TextView) view.findViewById(R.id.infoPlus);
        View uploadContainer = view.findViewById(R.id.uploadInfoImgContainer);
        TextViewDaon uploadText = (TextViewDaon) view.findViewById(R.id.uploadInfoText);
        // The upload views start hidden, and only the INFO_UPLOAD_DATA case makes them visible
        // again.
        uploadContainer.setVisibility(View.GONE);
        uploadText.setVisibility(View.GONE);

        // Each case sets the button label, title and body, and decides whether the mic or the
        // photo image shows; the plus sign is hidden in every case. An unknown key matches no
        // case, so the inflated texts stay as they are and only the upload views are hidden.
        switch (mInfoType) {
            case INFO_FACE_DOC:
                btn.setText(getString(R.string.capture_info_btn));
                titleText.setText(getString(R.string.capture_info_pic_doc_title));
                contentText.setText(getString(R.string.capture_info_pic_doc_content));
                micImage.setVisibility(View.GONE);
                plusText.setVisibility(View.GONE);
                photoImage.setVisibility(View.VISIBLE);
                break;
            // Both video kinds share this case. The flashing variant swaps in its own title and
            // appends its warning after a blank line, giving body + "\n\n" + warning.
            case INFO_VIDEO:
            case INFO_FLASHING_VIDEO:
                btn.setText(getString(R.string.capture_info_btn));
                titleText.setText(getString(R.string.capture_info_video_title));
                String contentMsg = getString(R.string.capture_info_video_audio_content);
                String titleMsg = getString(R.string.capture_info_video_title);
                if (mInfoType.equals(INFO_FLASHING_VIDEO)) {
                    contentMsg = contentMsg + "\n\n" + getString(R.string.capture_warn_flashing_video);
                    titleMsg = getString(R.string.capture_info_flashing_video_title);
                }
                // This replaces the title set a few lines above, so titleMsg decides what is
                // shown.
                titleText.setText(titleMsg);
                contentText.setText(contentMsg);
                micImage.setVisibility(View.GONE);
                plusText.setVisibility(View.GONE);
                photoImage.setVisibility(View.VISIBLE);
                break;
            case INFO_AUDIO:
                btn.setText(getString(R.string.capture_info_btn));
                titleText.setText(getString(R.string.capture_info_audio_title));
                contentText.setText(getString(R.string.capture_info_audio_content));
                micImage.setVisibility(View.VISIBLE);
                plusText.setVisibility(View.GONE);
                photoImage.setVisibility(View.GONE);
                break;
            case INFO_DOCUMENT:
                btn.setText(getString(R.string.capture_info_btn));
                titleText.setText(getString(R.string.capture_info_document_title));
                contentText.setText(getString(R.string.capture_info_document_content));
                micImage.setVisibility(View.GONE);
                plusText.setVisibility(View.GONE);
                photoImage.setVisibility(View.VISIBLE);
                break;
            case INFO_BEHAVIOR:
                btn.setText(getString(R.string.capture_info_btn));
                titleText.setText(getString(R.string.capture_info_behavior_title));
                contentText.setText(getString(R.string.capture_info_behavior_content));
                micImage.setVisibility(View.GONE);
                plusText.setVisibility(View.GONE);
                photoImage.setVisibility(View.VISIBLE);
                break;
            case INFO_PHOTO:
                btn.setText(getString(R.string.capture_info_btn));
                titleText.setText(getString(R.string.capture_info_photo_title));
                contentText.setText(getString(R.string.capture_info_photo_content));
                micImage.setVisibility(View.GONE);
                plusText.setVisibility(View.GONE);
                photoImage.setVisibility(View.VISIBLE);
                break;
            // Shows the session number beside the upload image, then acts on the results straight
            // away, every time this view is created.
            case INFO_UPLOAD_DATA:
                btn.setText(getString(R.string.go_to_task_list));
                titleText.setText(getString(R.string.task_uploading));
                contentText.setText(getString(R.string.uploading_message));
                micImage.setVisibility(View.GONE);
                plusText.setVisibility(View.GONE);
                photoImage.setVisibility(View.GONE);
                uploadContainer.setVisibility(View.VISIBLE);
                uploadText.setVisibility(View.VISIBLE);
                uploadText.setText(mInfoSessionNumber);
                // Either keep the results on the device or hand them to the upload service
                if (SessionPreferences.isDataSaveOnDevice()) {
                    StoreResultManager storeResultManager = new StoreResultManager(getContext());
                    // The cancel start time is reset and the session's uploaded data removed only
                    // when storing reports success; the activity finishes either way.
                    if (storeResultManager.storeProjectData(SessionPreferences.getLastProjectSessionId())) {
                        SessionPreferences.setCancelStartTime("-1");
                        UploadManager.removeUploadedData(SessionPreferences.getLastProjectSessionId());
                    }
                    getActivity().finish();
                } else {
                    // When results are not kept on the device, the upload service is started with
                    // the activity as context, and this screen stays open.
                    UploadManager.startUploadService(getActivity());
                }
                break;
        }

        // The listener is attached for every type, including an unknown key.
        btn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Only the capture button is handled, so clicks from any other view do nothing.
        int id = view.getId();
        switch (id) {
            case R.id.infoCaptureMsgBtn:
                showNextCapturingFragment();
                break;
        }
    }
}
