/*
 * Fetches one plan's pricing information and then the information list in sequence on a single
 * AsyncTask, using the synchronous methods of PlanInformationProvider and InformationsProvider. It
 * hands both results plus one error to the callback on the main thread. mCurrentTask blocks a
 * second request until the first finishes or cancelRequest clears it.
 */
package com.calralix.nifmoconnect.provider;

import android.os.AsyncTask;

import com.nifcloud.mbaas.core.NCMBException;
import com.calralix.nifmoconnect.data.InformationEntity;
import com.calralix.nifmoconnect.data.PlanInformationEntity;

import java.util.List;

/**
 * 指定プランの料金情報と、お知らせ情報をまとめて取得する
 */
public class InformationMixedProvider
{
	private static InformationMixedProvider sInstance;
	public static synchronized InformationMixedProvider getInstance()
	{
		if(sInstance == null)
			sInstance = new InformationMixedProvider();
		return sInstance;
	}
	
	public interface Callback
	{
		void getInformationMixedCallback(List<InformationEntity> informations, PlanInformationEntity planInformation, NCMBException exception);
	}

	AsyncTask mCurrentTask;
	
	public boolean getInformationMixed(final int planCode, final Callback callback)
	{
		if (mCurrentTask != null) return false;	// 多重実行防止
		
		mCurrentTask = new AsyncTask()
		{
			List<InformationEntity> mInfos = null;
			PlanInformationEntity mPlan = null;
			NCMBException mError = null;

			@Override
			protected Object doInBackground(Object[] params)
			{
				try
				{
					// This lookup may be served from PlanInformationProvider's cache without a
					// network call.
					mPlan = PlanInformationProvider.getInstance().getPlanInformationDataSync(planCode);
				}
				catch (NCMBException e) 
				{
					mPlan = null;
					mError = e;
				}
				
				// Checked between the two fetches so a cancelled task skips the information query.
				if (isCancelled()) return null;
				
				try
				{
					mInfos = InformationsProvider.getInstance().getInformationDataSync();
				}
				catch (NCMBException e) 
				{
					mInfos = null;
					// mError keeps only the last failure: if both fetches fail, this error
					// replaces the plan error, and a failed step leaves only its own result null.
					mError = e;
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Object result)
			{
				mCurrentTask = null;
				if (!isCancelled() && callback != null)
				{
					callback.getInformationMixedCallback(mInfos, mPlan, mError);
				}
			}
		};
		mCurrentTask.execute();
		return true;
	}

	/**
	 * 実行中のタスクをキャンセルします
	 */
	public void cancelRequest()
	{
		if (mCurrentTask != null)
		{
			mCurrentTask.cancel(true);
			mCurrentTask = null;
		}
	}
}
