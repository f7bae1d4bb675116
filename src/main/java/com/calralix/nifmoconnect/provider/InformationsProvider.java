/*
 * Loads the information records that are currently open from NCMBInformations' query through a
 * lazily created singleton, asynchronously via getInformationData or synchronously via
 * getInformationDataSync. Both go through newQuery, which reads the current time on each call.
 * mCurrentQuery blocks a second concurrent background query and is cleared on completion or by
 * cancelRequest.
 */
package com.calralix.nifmoconnect.provider;

import com.nifcloud.mbaas.core.FindCallback;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBObject;
import com.calralix.nifmoconnect.data.InformationEntity;
import com.calralix.nifmoconnect.ncmb.NCMBInformations;
import com.calralix.nifmoconnect.ncmb.NCMBMyQuery;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class InformationsProvider {

	private static InformationsProvider sInstance;

	public static synchronized InformationsProvider getInstance() {
		if (sInstance == null)
			sInstance = new InformationsProvider();
		return sInstance;
	}

	public interface Callback {
		/**
		 * マスタ情報の取得後に呼び出されます。
		 *
		 * @param informations
		 *            取得したマスタ情報が渡されます。取得に失敗した時は null
		 * @param exception
		 *            エラー情報。取得に成功した場合は null
		 */
		void getInformationsCallback(List<InformationEntity> informations,
				NCMBException exception);
	}

	private NCMBMyQuery<NCMBObject> mCurrentQuery;

	public boolean getInformationData(final Callback callback) {
		// Returns false and never calls back when a query is already in flight.
		if (mCurrentQuery != null)
			return false; // 多重実行防止

		mCurrentQuery = newQuery();
		mCurrentQuery.findInBackground(new FindCallback<NCMBObject>() {

			@Override
			public void done(List<NCMBObject> objectList, NCMBException e) {
				// Cleared before the callback so the callback may issue another request.
				mCurrentQuery = null;
				List<InformationEntity> informations = InformationEntity.convertList(NCMBInformations.convertList(objectList));

				if (null != callback) {
					callback.getInformationsCallback(informations, e);
				}
			}
		});
		return true;
	}

	/**
	 * NCMB へのクエリを別スレッド等で実行する場合は、このメソッドは呼び出さず
	 * {@link #getInformationData}を使用すること。非同期実行時に返される RuntimeException の方が扱いやすい。
	 *
	 * @return マスタ情報一覧。取得に失敗した場合は例外が発生する
	 * @throws NCMBException
	 */
	public List<InformationEntity> getInformationDataSync() throws NCMBException {
		return InformationEntity.convertList(NCMBInformations.convertList(newQuery().find()));
	}

	/**
	 * Dates are compared as yyyyMMddHHmmss strings, which works because fixed-width digit strings
	 * sort in time order. A record matches when effectiveDate <= now < expiryDate and openFlg is
	 * 1, so one whose expiryDate equals the current string is already excluded while one whose
	 * effectiveDate equals it is included. The time uses the device's default time zone;
	 * Locale.JAPAN affects only formatting symbols.
	 */
	private NCMBMyQuery<NCMBObject> newQuery()
    {
		NCMBMyQuery<NCMBObject> query = NCMBInformations.getQuery();

		//dateFormat生成
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
		String currentDateStr = dateFormat.format(calendar.getTime());

		// 有効日の条件
		query.whereLessThanOrEqualTo("effectiveDate", currentDateStr);
        // 有効期限日の条件
        query.whereGreaterThan("expiryDate", currentDateStr);
        // 表示条件
        query.whereEqualTo("openFlg", 1);

		return query;
	}

	/**
	 * 実行中のクエリをキャンセルします
	 */
	public void cancelRequest() {
		if (mCurrentQuery != null) {
			mCurrentQuery.cancel();
			mCurrentQuery = null;
		}
	}

}
