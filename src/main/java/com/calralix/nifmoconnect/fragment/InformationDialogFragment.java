/*
 * Shows a notice dialog with an optional date, a title and a message, plus an OK button that opens
 * a link in a web browser when a link is supplied. The factory methods put the four strings into
 * the fragment arguments. onCreate reads them back along with the signed-in user's contents id,
 * and onCreateDialog builds the view from those fields, so onCreate must run first. Cancel and the
 * Back key both report RESULT_CANCELED with the target request code to the target fragment, when
 * one is set.
 */
package com.calralix.nifmoconnect.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.auth.provider.AccountProvider;
import com.calralix.nifmoconnect.util.ActivityUtil;
import com.calralix.nifmoconnect.util.TrackingUtil;

public class InformationDialogFragment extends DialogFragment {

    /**
     * Argument keys used both to write in newInstance and to read in onCreate; changing a key in
     * only one place would make that value read back as null.
     */
    private static final String ARG_DATE = "ARG_DATE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_URL = "ARG_URL";

    private String mDate;
    private String mTitle;
    private String mMessage;
    private String mUrl;
    /**
     * Stays null when there is no account or no current user, and a null value makes OK open the
     * link without the extra contentsId query parameter.
     */
    private String mContentsId;
    private AccountProvider mAccount;
    private TrackingUtil mTrackingUtil;

    public InformationDialogFragment() {

    }

    /**
     * Any argument may be null. A null or empty date hides the date line, and a null or empty url
     * hides the OK button, so the OK handler only runs when a url exists.
     */
    public static InformationDialogFragment newInstance(String date, String title, String message, String url) {

        Bundle args = new Bundle();
        args.putString(ARG_DATE, date);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_URL, url);
        InformationDialogFragment fragment = new InformationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes null for date and url, so the dialog shows only the title, the message and the cancel
     * button.
     */
    public static InformationDialogFragment newInstance(String title, String message) {

        return (newInstance(null, title, message, null));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is fetched even when there are no arguments; the OK handler still checks it
        // for null before sending.
        mTrackingUtil = TrackingUtil.getDefaultTracker(getContext());

        Bundle bundle = getArguments();
        if (bundle != null) {
            mDate = bundle.getString(ARG_DATE);
            mTitle = bundle.getString(ARG_TITLE);
            mMessage = bundle.getString(ARG_MESSAGE);
            mUrl = bundle.getString(ARG_URL);
            mAccount = AccountProvider.getSharedInstance(getContext());
            // Both the account and its current user are checked, since either can be missing
            // before anyone signs in.
            if (mAccount != null && mAccount.getCurrentUser() != null) {
                mContentsId = mAccount.getCurrentUser().getContentsId();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View alertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_information, null);
        builder.setView(alertView);
        TextView dateView = (TextView) alertView.findViewById(R.id.textView_Information_Dialog_DateTime);
        TextView titleView = (TextView) alertView.findViewById(R.id.textView_Information_Dialog_Title);
        TextView messageView = (TextView) alertView.findViewById(R.id.textView_Information_Dialog_Content);
        final Button okBtn = (Button) alertView.findViewById(R.id.button_Information_Dialog_Ok);
        Button cancelBtn = (Button) alertView.findViewById(R.id.button_Information_Dialog_Cancel);
        if (!TextUtils.isEmpty(mDate)) {
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(mDate);
        } else {
            dateView.setVisibility(View.GONE);
        }

        titleView.setText(mTitle);
        messageView.setText(mMessage);
        // OK appears only when there is a link, because its handler reads mUrl with indexOf and
        // needs it to be non-null.
        if (!TextUtils.isEmpty(mUrl)) {
            okBtn.setVisibility(View.VISIBLE);
        } else {
            okBtn.setVisibility(View.GONE);
        }

        // Opening the link neither dismisses the dialog nor reports a result to the target
        // fragment.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTrackingUtil != null) {
                    // The event label is the url as given, before contentsId is appended.
                    mTrackingUtil.sendGAEvent("transfer", "transferInfomation", mUrl, TrackingUtil.VALUE_EVENT);
                }
                String url = mUrl;
                if (mContentsId != null) {
                    String operator = "?";
                    if (!(mUrl.indexOf("?") == -1)) {
                        operator = "&";
                    }
                    url = mUrl + operator + "contentsId=" + mContentsId;
                }
                ActivityUtil.navigateWebBrowser(getActivity(), url);
            }
        });

        final AlertDialog alertDialog = builder.create();
        // The transparent window background lets the inflated layout draw its own background. The
        // width comes from a dimension resource and the height follows the content.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int dialogWidth = getResources().getDimensionPixelSize(R.dimen.dialog_information_width);
        alertDialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        // Dismisses first, then reports RESULT_CANCELED with the activity's current intent as
        // data. Nothing is reported when no target fragment is set or the fragment is no longer
        // attached to an activity.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (InformationDialogFragment.this.getTargetFragment() != null
                        && InformationDialogFragment.this.getActivity() != null) {
                    InformationDialogFragment.this.getTargetFragment().onActivityResult(
                            InformationDialogFragment.this.getTargetRequestCode(), Activity.RESULT_CANCELED,
                            InformationDialogFragment.this.getActivity().getIntent());
                }
            }
        });

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back reports the same cancel result as the cancel button, once per press on its
                // key up. Returning false leaves the key to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (InformationDialogFragment.this.getTargetFragment() != null
                            && InformationDialogFragment.this.getActivity() != null) {
                        InformationDialogFragment.this.getTargetFragment().onActivityResult(
                                InformationDialogFragment.this.getTargetRequestCode(), Activity.RESULT_CANCELED,
                                InformationDialogFragment.this.getActivity().getIntent());
                    }
                }
                return false;
            }
        });
        // Tapping outside neither closes the dialog nor produces a result.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }
}
