/*
 * Loads the records from NCMBSASManager's query with no extra filter and converts them to
 * SASManagerEntity, through a lazily created singleton. Results come asynchronously via
 * getSASFlgData or synchronously via getSASManagerDataSync. mCurrentQuery holds only the
 * background query: it blocks a second getSASFlgData until the completion callback or cacelRequest
 * clears it, and the synchronous path ignores it.
 */
package com.calralix.nifmoconnect.provider;

import com.nifcloud.mbaas.core.FindCallback;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBObject;
import com.calralix.nifmoconnect.data.SASManagerEntity;
import com.calralix.nifmoconnect.ncmb.NCMBMyQuery;
import com.calralix.nifmoconnect.ncmb.NCMBSASManager;

import java.util.List;

public class SASManagerProvider
{
	private static SASManagerProvider sInstance;
	public static synchronized SASManagerProvider getsInstance()
	{
		if(sInstance == null)
		{
			sInstance = new SASManagerProvider();
		}
		return sInstance;
	}
	
	public interface Callback
	{
		/**
		 * マスタ情報の取得後に呼び出されます。
		 * @param SASFlg 取得したマスタ情報が渡されます。取得に失敗した時は null
		 * @param exception エラー情報。取得に成功した場合は null
		 */
		void getSASManagerCallback(List<SASManagerEntity> SASFlg, NCMBException exception);
	}

	private NCMBMyQuery<NCMBObject> mCurrentQuery;

	public boolean getSASFlgData(final Callback callback)
	{
		// Returns false without ever calling back while a query is in flight.
		if (mCurrentQuery != null) return false;	// 多重実行防止
		
		mCurrentQuery = newQuery();
		mCurrentQuery.findInBackground(new FindCallback<NCMBObject>()
		{
			@Override
			public void done(List<NCMBObject> objectList, NCMBException e)
			{
				// Cleared first so the callback can start a new request; the converted list and
				// the error are passed on together even when the query failed.
				mCurrentQuery = null;
				List<SASManagerEntity> sasFlags = SASManagerEntity.convertList(NCMBSASManager.convertList(objectList));
				if (callback != null)
				{
					callback.getSASManagerCallback(sasFlags, e);
				}
			}
		});
		return true;
	}
	
	/**
	 * NCMB へのクエリを別スレッド等で実行する場合は、このメソッドは呼び出さず
	 * {@link #getSASFlgData}を使用すること。非同期実行時に返される RuntimeException
	 * の方が扱いやすい。
	 * @return マスタ情報一覧。取得に失敗した場合は例外が発生する
	 * @throws NCMBException
	 */
	public List<SASManagerEntity> getSASManagerDataSync() throws NCMBException
	{
		NCMBMyQuery<NCMBObject> query = newQuery();
		return SASManagerEntity.convertList(NCMBSASManager.convertList(query.find()));
	}
	
	private NCMBMyQuery<NCMBObject> newQuery()
	{
		NCMBMyQuery<NCMBObject> query = NCMBSASManager.getQuery();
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
