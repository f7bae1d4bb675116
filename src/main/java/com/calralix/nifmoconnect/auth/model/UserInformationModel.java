/*
 * Holds a user's name, contents ID and NIFTY ID, plus a corporate flag that can be changed after
 * construction. The JSON constructor requires all three string keys and rejects any of them that
 * is empty, and createInstance converts that failure into null. The string constructors accept
 * their values as given and default the flag to false unless it is passed explicitly.
 */
package com.calralix.nifmoconnect.auth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザー情報モデル
 */
public class UserInformationModel {

    private String mUserName;
    private String mContentsId;
    private String mNiftyId;

    private boolean mCorporateFlag;


    /**
     * ユーザー名
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     * コンテンツID
     */
    public String getContentsId() {
        return mContentsId;
    }

    /**
     * NIFTY ID
     *
     */
    public String getNiftyId() {
        return mNiftyId;
    }


    /**
     * 法人ユーザー性を取得
     */
    public boolean isCorporateUser() {
        return mCorporateFlag;
    }

    /**
     * 法人ユーザー性をセット
     */
    public void setCorporateUser(boolean isCoporateUser) {
        // Construction from JSON always leaves the flag false, so this setter is the way to mark
        // such a user as corporate.
        mCorporateFlag = isCoporateUser;
    }


    /**
     * コンストラクタ
     *
     * @param params JSONObjectパラメータ
     */
    public UserInformationModel(JSONObject params) throws JSONException {
        mUserName = params.getString("user_name");
        mNiftyId = params.getString("nifty_id");
        mContentsId = params.getString("contents_id");

        // An empty value in any of the three fields is treated like malformed JSON, so
        // createInstance returns null for it, just as it does for a missing key.
        if(mUserName.length() == 0
          || mNiftyId.length() == 0
          || mContentsId.length() == 0)
            throw new JSONException("データは空");
    }


    /**
     * コンストラクタ
     *
     * @param userName　 ユーザー名
     * @param contentsId コンテンツIDパラメータ
     * @param niftyId　　 NIFTY ID
     */
    public UserInformationModel(String userName, String contentsId, String niftyId) {
        // Delegates to the four-argument constructor with the corporate flag set to false.
        this(userName, contentsId, niftyId, false);
    }


    /**
     * コンストラクタ
     *
     * @param userName　 ユーザー名
     * @param contentsId コンテンツIDパラメータ
     * @param niftyId　　 NIFTY ID
     * @param corporateFlag 法人ユーザーならtrue
     */
    public UserInformationModel(String userName, String contentsId, String niftyId, boolean corporateFlag) {
        mUserName = userName;
        mContentsId = contentsId;
        mNiftyId = niftyId;
        mCorporateFlag = corporateFlag;
    }


    /**
     * 初期化処理に失敗する可能性があるので、インスタンス生成用メソッドを用意。
     * 失敗した場合はnullを返す。
     *
     * @param json JSONデータ
     */
    public static UserInformationModel createInstance(JSONObject json) {
        // Stays null when a key is missing or any of the three fields is empty.
        UserInformationModel userInformationModel = null;
        try {
            userInformationModel = new UserInformationModel(json);
        } catch (JSONException e) {

        }
        return userInformationModel;
    }
}
