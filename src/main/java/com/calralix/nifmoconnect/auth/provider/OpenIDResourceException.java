package com.calralix.nifmoconnect.auth.provider;

/**
 * OpenIDの認証処理で発生する例外を保持するクラス
 */
public class OpenIDResourceException extends Exception {

	private static final long serialVersionUID = 6307402075579314572L;

	private String mErrorCode;


    public String getErrorCode() {
        return mErrorCode;
    }


	/**
	 * コンストラクタ
	 */
	public OpenIDResourceException() {
		super();
        mErrorCode = null;
	}


	/**
	 * コンストラクタ
	 *
	 * @param message メッセージ
	 */
	public OpenIDResourceException(String message) {
		super(message);
        mErrorCode = null;
	}


    /**
     * コンストラクタ
     *
     * @param errorCode エラーコード
     * @param message メッセージ
     */
    public OpenIDResourceException(String errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }


    /**
     * コンストラクタ
     *
     * @param cause 例外オブジェクト
     */
    public OpenIDResourceException(Throwable cause) {
        super(cause);
        mErrorCode = null;
    }


    /**
	 * コンストラクタ
	 *
     * @param errorCode エラーコード
	 * @param message メッセージ
	 * @param cause 例外オブジェクト
	 */
	public OpenIDResourceException(String errorCode, String message, Throwable cause) {
		super(message, cause);
        mErrorCode = errorCode;
	}
}
