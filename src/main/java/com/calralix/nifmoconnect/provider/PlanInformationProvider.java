/*
 * Looks up one plan's pricing information by plan code, caching every plan the backend returns in
 * a map keyed by plan code so later lookups skip the network. The asynchronous and synchronous
 * paths both check the cache first, then run the plan query and pass the rows to
 * postGetPlanInformationData, which validates them, fills the cache and picks the requested plan.
 * The map is synchronized on itself. mCurrentQuery only tracks the background query for the
 * duplicate guard and cancelRequest, and clearCache forces the next lookup to query again.
 */
package com.calralix.nifmoconnect.provider;

import com.nifcloud.mbaas.core.FindCallback;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBObject;
import com.calralix.nifmoconnect.data.PlanInformationEntity;
import com.calralix.nifmoconnect.ncmb.NCMBMyQuery;
import com.calralix.nifmoconnect.ncmb.NCMBPlanInformation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanInformationProvider
{
	private static PlanInformationProvider sInstance;
	public static synchronized PlanInformationProvider getInstance()
	{
		if(sInstance == null)
			sInstance = new PlanInformationProvider();
		return sInstance;
	}

	public interface Callback
	{
		/**
		 * マスタ情報の取得後に呼び出されます。
		 * @param planInfo 取得したマスタ情報が渡されます。取得に失敗した時は null
		 * @param exception エラー情報。取得に成功した場合は null
		 */
		void getInformationsCallback(PlanInformationEntity planInfo, NCMBException exception);
	}
	
	private final Map<Integer, PlanInformationEntity> mCachedPlanInformation = new HashMap<Integer, PlanInformationEntity>();

	/**
	 * キャッシュされたデータを取得する（ネットワークは使わない）
	 * @param planCode 対象プランコード
	 * @return キャッシュに存在すれば情報一式を、存在しなければ null
	 */
	public PlanInformationEntity getPlanInformationDataCached(int planCode)
	{
		synchronized (mCachedPlanInformation)
		{
			return mCachedPlanInformation.get(planCode);
		}
	}
	
	public boolean getPlanInformationData(final int planCode, final Callback callback)
	{
		// The guard runs before the cache check, so even a cached plan is refused with false while
		// a background query is running.
		if (mCurrentQuery != null) return false;	// 多重実行防止
		
		PlanInformationEntity cached = null;
		synchronized (mCachedPlanInformation)
		{
			cached = mCachedPlanInformation.get(planCode);
		}
		if (cached != null)
		{
			// キャッシュがあれば、通信なしで返す
			if (callback != null)
			{
				// On a hit the callback runs immediately on the caller's thread, before this
				// method returns true.
				callback.getInformationsCallback(cached, null);
			}
			return true;
		}
		
		mCurrentQuery = NCMBPlanInformation.getQuery();
		mCurrentQuery.findInBackground(new FindCallback<NCMBObject>()
		{
			@Override
			public void done(List<NCMBObject> objectList, NCMBException e)
			{
				mCurrentQuery = null;
				PlanInformationEntity plan = null;
				try
				{
					// postGetPlanInformationData rethrows a passed-in error as well as its own, so
					// e ends up holding whichever error ended the lookup and plan stays null.
					plan = postGetPlanInformationData(planCode, objectList, e);
				}
				catch (NCMBException e1)
				{
					e = e1;
				}
				if (callback != null)
				{
					callback.getInformationsCallback(plan, e);
				}
			}

		});
		return true;
	}
	
	/**
	 * NCMB へのクエリを別スレッド等で実行する場合は、このメソッドは呼び出さず
	 * {@link #getPlanInformationData}を使用すること。非同期実行時に返される RuntimeException
	 * の方が扱いやすい。
	 * @param planCode 取得対象のプランコード
	 * @return 該当するプランの料金情報。取得に失敗した場合は例外が発生する
	 * @throws NCMBException
	 */
	public PlanInformationEntity getPlanInformationDataSync(int planCode) throws NCMBException
	{
		PlanInformationEntity cached = null;
		synchronized (mCachedPlanInformation)
		{
			cached = mCachedPlanInformation.get(planCode);
		}
		if (cached != null)
		{
			return cached;
		}
		
		NCMBMyQuery<NCMBObject> query = NCMBPlanInformation.getQuery();
		// This path neither checks nor sets mCurrentQuery, so it can run while a background query
		// is in flight.
		return postGetPlanInformationData(planCode, query.find(), null);
	}
	
	/**
	 * A null list or fewer than five rows counts as not found, and then nothing is cached;
	 * otherwise every row is cached, replacing any entry with the same code. Example: six rows
	 * with codes 1 to 6 and planCode 3 caches all six and returns plan 3, while planCode 9 caches
	 * the same six and then throws E404001.
	 */
	private PlanInformationEntity postGetPlanInformationData(int planCode,
			List<NCMBObject> objectList, NCMBException e)
			throws NCMBException
	{
		PlanInformationEntity plan = null;
		List<PlanInformationEntity> tmpList = PlanInformationEntity.convertList(NCMBPlanInformation.convertList(objectList));
		
		if (e == null)
		{
			if (tmpList == null)
			{
				e = new NCMBException("E404001", "Plan data not found.");
			}
			else
			{
				if (tmpList.size() < 5)
				{
					e = new NCMBException("E404001", "Plan data not found.");
				}
			}
		}
		
		if (e == null)
		{
			synchronized (mCachedPlanInformation)
			{
				for (PlanInformationEntity data : tmpList)
				{
					mCachedPlanInformation.put(data.getPlanCode(), data);
				}
				plan = mCachedPlanInformation.get(planCode);
			}
			if (plan == null)
			{
				e = new NCMBException("E404001", "Plan data not found.");
			}
		}
		if (e != null)
		{
			throw e;
		}
		return plan;
	}
	
	/**
	 * キャッシュに保持した料金情報を破棄する
	 */
	public void clearCache()
	{
		synchronized (mCachedPlanInformation)
		{
			mCachedPlanInformation.clear();
		}
	}
	
	private NCMBMyQuery<NCMBObject> mCurrentQuery;

	/**
	 * 実行中のクエリをキャンセルします
	 */
	public void cancelRequest()
	{
		if (mCurrentQuery != null)
		{
			mCurrentQuery.cancel();
			mCurrentQuery = null;
		}
	}

}
