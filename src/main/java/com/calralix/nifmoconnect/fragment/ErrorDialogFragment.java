/*
 * Shows a one-button alert whose title, message and button text arrive either as strings or as
 * string resource ids. Each factory writes its values to the arguments bundle together with a flag
 * recording which form it used. onCreate reads the bundle back into fields, and onCreateDialog
 * builds the AlertDialog from the form the flag selects. The button only closes the dialog.
 */
package com.calralix.nifmoconnect.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {

    /**
     * Key of the flag that chooses which of the two key sets below holds the values.
     */
    private static final String ARG_USE_RESOURCES = "ARG_USE_RESOURCES";

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_BUTTON_TEXT = "ARG_BUTTON_TEXT";

    /**
     * A factory writes only the keys for its own form, so the other set stays absent from the
     * bundle.
     */
    private static final String ARG_TITLE_RES_ID = "ARG_TITLE_RES_ID";
    private static final String ARG_MESSAGE_RES_ID = "ARG_MESSAGE_RES_ID";
    private static final String ARG_BUTTON_TEXT_RES_ID = "ARG_BUTTON_TEXT_RES_ID";

    /* 変数：内部で差し替える内容 */
    private boolean mUseResources;
    /**
     * The string fields are set only in string mode and are null in resource mode.
     */
    private String mTitle;
    private String mMessage;
    private String mButtonText;
    /**
     * The resource ids are set only in resource mode and are 0 otherwise.
     */
    private int mTitleResId;
    private int mMessageResId;
    private int mButtonTextResId;

    /**
     * 文字列指定時ビルダー
     *
     * @param title ダイアログのタイトル
     * @param message メッセージ
     * @param button ボタンテキスト
     *
     * @return インスタンス
     */
    public static ErrorDialogFragment newInstance(String title, String message, String button) {
        Bundle arg = new Bundle();
        // false makes onCreate read the three string keys.
        arg.putBoolean(ARG_USE_RESOURCES, false);
        arg.putString(ARG_TITLE, title);
        arg.putString(ARG_MESSAGE, message);
        arg.putString(ARG_BUTTON_TEXT, button);

        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * リソース指定時ビルダー
     *
     * @param titleResId ダイアログのタイトル
     * @param messageResId メッセージ
     * @param buttonResId ボタンテキスト
     *
     * @return インスタンス
     */
    public static ErrorDialogFragment newInstance(int titleResId, int messageResId, int buttonResId) {
        Bundle arg = new Bundle();
        // true makes onCreate read the three int keys and ignore the string ones.
        arg.putBoolean(ARG_USE_RESOURCES, true);
        arg.putInt(ARG_TITLE_RES_ID, titleResId);
        arg.putInt(ARG_MESSAGE_RES_ID, messageResId);
        arg.putInt(ARG_BUTTON_TEXT_RES_ID, buttonResId);

        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /*
     * (非 Javadoc)
     * @see androidx.fragment.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        // A fragment created with the plain constructor instead of a factory has no arguments and
        // throws here.
        if (arg == null) {
            throw new IllegalStateException("ダイアログで表示する文言が設定されていません！");
        }

        // A missing flag defaults to false, which means string mode.
        this.mUseResources = arg.getBoolean(ARG_USE_RESOURCES, false);
        if (mUseResources) {
            this.mTitleResId = arg.getInt(ARG_TITLE_RES_ID);
            this.mMessageResId = arg.getInt(ARG_MESSAGE_RES_ID);
            this.mButtonTextResId = arg.getInt(ARG_BUTTON_TEXT_RES_ID);
            this.mTitle = null;
            this.mMessage = null;
            this.mButtonText = null;
        } else {
            // getString returns the default "" when the key is missing or holds null. For example,
            // newInstance(null, "msg", null) gives an empty title and empty button text.
            this.mTitle = arg.getString(ARG_TITLE, "");
            this.mMessage = arg.getString(ARG_MESSAGE, "");
            this.mButtonText = arg.getString(ARG_BUTTON_TEXT, "");
            this.mTitleResId = 0;
            this.mMessageResId = 0;
            this.mButtonTextResId = 0;
        }
    }

    /*
     * (非 Javadoc)
     * @see androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // AlertDialog dismisses itself after any of its buttons is clicked, so this listener only
        // lets the button close the dialog.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // なにもしない。ボタンの押下のイベントを拾えるけど使わない！
            }
        };

        // In resource mode the ids are passed unresolved and the builder looks up the strings
        // itself.
        if (this.mUseResources) {
            builder.setTitle(this.mTitleResId).setMessage(this.mMessageResId).setPositiveButton(this.mButtonTextResId, listener);
        } else {
            builder.setTitle(this.mTitle).setMessage(this.mMessage).setPositiveButton(this.mButtonText, listener);
        }

        return builder.create();
    }
}
