package com.calralix.nifmoconnect.util;

import android.content.Context;

import com.calralix.nifmoconnect.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * ============================================================================================
 * 
 * @explain Utilityクラス
 * 
 *          <pre>
 * 共通ロジック
 *          </pre>
 * 
 * 
 *          ============================================================================================
 */
public class Ultilities {
	/**
	 * 
	 * byte -> MB(メガバイト)への単位変換補助
	 * 
	 * @param value
	 *            BYTE値
	 * @return 変換後のMB値
	 */
	public static long convertByteToMBUp(long value) {
		/* Byteを1024の2乗した数で割ってMBの単位に変換する。 また有効数字を小数点0位、切り上げに設定する。 */
		return (long) new BigDecimal(value
				/ (1024.0 * 1024.0))
				.setScale(0, RoundingMode.UP).doubleValue();
	}

	/**
	 * 
	 * byte -> MB(メガバイト)への単位変換補助
	 * 
	 * @param value
	 *            BYTE値
	 * @return 変換後のMB値
	 */
	public static long convertByteToMBDown(long value) {
		/* Byteを1024の2乗した数で割ってMBの単位に変換する。 また有効数字を小数点0位、切り捨てに設定する。 */
		return (long) new BigDecimal(value
				/ (1024.0 * 1024.0))
				.setScale(0, RoundingMode.DOWN).doubleValue();
	}

	/**
	 * 
	 * byte -> GB(ギガバイト)への単位変換補助
	 * 
	 * @param value
	 *            BYTE値
	 * @return 変換後のGB値
	 */
	public static double convertByteToGBUp(long value) {
		/* Byteを1024の3乗した数で割ってGBの単位に変換する。 また有効数字を小数点1位、切り上げに設定する。 */
		return new BigDecimal(value
				/ (1024.0 * 1024.0 * 1024.0))
				.setScale(1, RoundingMode.UP).doubleValue();
	}

	/**
	 * 
	 * byte -> GB(ギガバイト)への単位変換補助
	 * 
	 * @param value
	 *            BYTE値
	 * @return 変換後のGB値
	 */
	public static double convertByteToGBDown(long value) {
		/* Byteを1024の3乗した数で割ってGBの単位に変換する。 また有効数字を小数点1位、切り捨てに設定する。 */
		return new BigDecimal(value
				/ (1024.0 * 1024.0 * 1024.0))
				.setScale(1, RoundingMode.DOWN).doubleValue();
	}

	public static String formatCalendarToString_MMMD(Calendar calendar) {
		// A new SimpleDateFormat is built per call because the class is not thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd", Locale.JAPAN);
		// A null calendar gives an empty string. Otherwise the output is a two-digit month and
		// day, e.g. "03/07".
		return calendar != null ? dateFormat.format(calendar.getTime()) : "";
	}

	public static String formatCalendarToString_MMMD_JP(Context context,
			Calendar calendar) {
		// The pattern comes from a string resource, so the output follows that resource; the
		// locale is fixed to Japan.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				context.getString(R.string.dialog_information_date_format),
				Locale.JAPAN);
		return calendar != null ? dateFormat.format(calendar.getTime()) : "";
	}

	/**
	 * 
	 * Compare app's version names
	 * 
	 * @param Version1
	 * @param Version2
	 * @return 1 if Version1 > Version2, -1 if Version2 > Version1, 0 if equal
	 */
	public static int compareAppVersionNames(String Version1, String Version2) {
		int compare_version = 0;
		/* Split the version name by (.) format as "1.0.2" */
		String[] versionArr1 = Version1.split("\\.");
		String[] versionArr2 = Version2.split("\\.");
		/* Get the minimum string array size */
		int arrSize = Math.min(versionArr1.length, versionArr2.length);
		/* Compare each version level */
		for (int i = 0; i < arrSize; i++) {
			// Parts are compared as numbers, so "1.10" ranks above "1.9". A non-numeric part such
			// as "0-beta" throws NumberFormatException.
			int version1 = Integer.valueOf(versionArr1[i]);
			int version2 = Integer.valueOf(versionArr2[i]);
			if (version1 < version2) {
				compare_version = -1;
				break;
			} else if (version1 > version2) {
				compare_version = 1;
				break;
			}
		}
		/* If no result, compare the string array length */
		if (compare_version == 0
				&& versionArr1.length != versionArr2.length) {
			// When the shared parts are equal, the longer version wins, so "1.0.0" ranks above
			// "1.0" even though the extra part is zero.
			if (versionArr1.length > versionArr2.length) {
				compare_version = 1;
			} else {
				compare_version = -1;
			}
		}

		return compare_version;
	}

	/**
	 * @explain Encryption data as SHA-512
	 */
	public static class KeyEncryption {
		public MessageDigest md = null;

		public KeyEncryption() {
			try {
				/* Create MessageDigest instances as SHA-512. */
				md = MessageDigest.getInstance("SHA-512");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 
		 * Convert SHA-512 encryption string.
		 * 
		 * @param msg
		 *            Encryption data
		 * @return Encrypted character string
		 */
		public String getEncryptionString(String msg) {
			// A fresh instance per call, so this path never shares a digest between calls.
			KeyEncryption sha512 = new KeyEncryption();
			return sha512.toEncryptedString(sha512.toHashValue(msg));
		}

		/**
		 * 
		 * Calculate hash.
		 * 
		 * @param msg
		 *            Encryption data
		 * @return Hash bytes
		 */
		public byte[] toHashValue(String msg) {
			md.update(msg.getBytes()); // Put as byte string
			// digest() also resets the MessageDigest, so the next call starts from an empty state.
			return md.digest();
		}

		/**
		 * 
		 * Make hash in readable hexadecimal character string.
		 * 
		 * @param msg
		 *            Hash bytes
		 * @return Encrypted character string
		 */
		public String toEncryptedString(byte[] msg) {
			StringBuilder sb = new StringBuilder();
			for (byte b : msg) {
				// Each byte is padded to two lowercase hex digits, and negative bytes print
				// unsigned (-1 gives "ff"). A 64-byte SHA-512 result becomes 128 characters.
				sb.append(String.format("%02x", b)); // Two hex digits per byte
			}
			return sb.toString();
		}
	}
}
