/*
 * Shows a non-cancelable dialog from the dialog_check_update layout and reports which of its two
 * buttons was tapped, through a callback with RESULT_YES or RESULT_NO. The dialog it creates is
 * kept in a static field.
 */
package com.calralix.nifmoconnect.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calralix.nifmoconnect.R;

/*
 * 汎用的なダイアログクラス確認欄厳選用
 */
public class ConfirmDialog {

	/**
	 * Replaced by each call to showConfirmDialog, so it only refers to the most recently shown
	 * dialog.
	 */
	public static AlertDialog mAlertDialog;
	public static String mURL_Update = "https://play.google.com/store/apps/details?id=com.calralix.nifmoconnect";
	
	// ダイアログ結果コード
	public static int RESULT_YES  = 1;
	public static int RESULT_NO   = 2;
	
	/**
	 * Called with RESULT_YES (1) or RESULT_NO (2), once for each tap.
	 */
	public interface ConfirmDialogListener {
		void resultConfirm(int result);
	}
	
	// 確認ダイアログ表示 //
	public static void showConfirmDialog(Context context, ConfirmDialogListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
		View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_check_update, null);
		final TextView btnOK = (TextView)dialogLayout.findViewById(R.id.button_Check_Update_Dialog_OK);
		final TextView btnNO = (TextView)dialogLayout.findViewById(R.id.button_Check_Update_Dialog_Cancel);
		
		// タッチリスナ //
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The buttons do not dismiss the dialog themselves, and setCancelable(false)
				// blocks back and outside taps, so it stays open until something calls dismiss,
				// for example through mAlertDialog.
				onClickListener.resultConfirm(RESULT_YES);
			}
		});
		
		btnNO.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickListener.resultConfirm(RESULT_NO);
			}
		});
		
		builder.setView(dialogLayout);
		builder.setCancelable(false);
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}
}
