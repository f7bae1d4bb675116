/*
 * Loads the records from NCMBAppVersions' query and converts them to AppVersionEntity, either
 * asynchronously with a callback or synchronously, through a lazily created singleton.
 * mCurrentQuery holds the in-flight background query: getAppVersionData refuses to start while it
 * is set, and the completion callback or cacelRequest clears it. The synchronous path builds its
 * own query and neither checks nor sets that field.
 */
package com.calralix.nifmoconnect.provider;

import com.nifcloud.mbaas.core.FindCallback;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBObject;
import com.calralix.nifmoconnect.data.AppVersionEntity;
import com.calralix.nifmoconnect.ncmb.NCMBAppVersions;
import com.calralix.nifmoconnect.ncmb.NCMBMyQuery;

import java.util.List;

public class AppVersionsProvider
{
	private static AppVersionsProvider sInstance;
	public static synchronized AppVersionsProvider getsInstance()
	{
		if(sInstance == null)
		{
			sInstance = new AppVersionsProvider();
		}
		return sInstance;
	}
	
	public interface Callback
	{
		/**
		 * マスタ情報の取得後に呼び出されます。
		 * @param appVersions 取得したマスタ情報が渡されます。取得に失敗した時は null
		 * @param exception エラー情報。取得に成功した場合は null
		 */
		void getAppVersionsCallback(List<AppVersionEntity> appVersions, NCMBException exception);
	}

	private NCMBMyQuery<NCMBObject> mCurrentQuery;
	
	public boolean getAppVersionData(final Callback callback)
	{
		// Returns false without ever calling back when a query is already running, so a caller
		// must check the result to know whether its callback will fire.
		if (mCurrentQuery != null) return false;	// 多重実行防止
		
		mCurrentQuery = newQuery();
		mCurrentQuery.findInBackground(new FindCallback<NCMBObject>()
		{
			@Override
			public void done(List<NCMBObject> objectList, NCMBException e)
			{
				// Cleared before the callback runs so the callback can start a new request; the
				// conversion runs even when e is set, and the list and error are passed on
				// together.
				mCurrentQuery = null;
				List<AppVersionEntity> appversions = AppVersionEntity.convertList(NCMBAppVersions.convertList(objectList));
				if (callback != null)
				{
					callback.getAppVersionsCallback(appversions, e);
				}
			}
		});
		return true;
	}
	
	/**
	 * NCMB へのクエリを別スレッド等で実行する場合は、このメソッドは呼び出さず
	 * {@link #getAppVersionData}を使用すること。非同期実行時に返される RuntimeException
	 * の方が扱いやすい。
	 * @return マスタ情報一覧。取得に失敗した場合は例外が発生する
	 * @throws NCMBException
	 */
	public List<AppVersionEntity> getAppVersionDataSync() throws NCMBException
	{
		NCMBMyQuery<NCMBObject> query = newQuery();
		return AppVersionEntity.convertList(NCMBAppVersions.convertList(query.find()));
	}
	
	private NCMBMyQuery<NCMBObject> newQuery()
	{
		NCMBMyQuery<NCMBObject> query = NCMBAppVersions.getQuery();
		return query;
	}

	/**
	 * 実行中のクエリをキャンセルします
	 */
	public void cacelRequest()
	{
		if (mCurrentQuery != null)
		{
			mCurrentQuery.cancel();
			mCurrentQuery = null;
		}
	}

}
