package com.belbetra.utils;

import android.text.TextUtils;

/**
 * Lenient parsers: none of them throws NumberFormatException. Input is first cut down by
 * normalizeNumber. Anything that still is not a valid number, including null, empty or
 * out-of-range text, gives 0 or the given default.
 */
public class CldNumber {
	/**
	 * Parses the specified string as a signed short value.
	 * 
	 * @param number the string representation of a short value
	 * @return the primitive short value represented by {@code number}
	 */
	public static short parseShort(String number) {
		short ret = 0;
		try {
			// "12abc" gives 12 and "abc" gives 0. "40000" overflows short and also gives 0.
			ret = Short.parseShort(normalizeNumber(number, false));
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * Parses the specified string as a signed short value.
	 * 
	 * @param number the string representation of a short value
	 * @param defaultValue default value
	 * @return the primitive short value represented by {@code number}
	 */
	public static short parseShort(String number, short defaultValue) {
		short ret = defaultValue;
		try {
			ret = Short.parseShort(normalizeNumber(number, false));
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	public static short parseShortByRadix(String number, int radix) {
		short ret = 0;
		boolean hex = false;
		// Only radix 16 keeps the letters a-f. Any other radix is filtered as decimal, so the
		// letters of a radix-36 value are dropped.
		if (16 == radix) {
			hex = true;
		}
		try {
			// No "0x" prefix is accepted: "0x1F" is cut at the x and parses as 0.
			ret = Short.parseShort(normalizeNumber(number, hex), radix);
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	public static short parseShortByRadix(String number, short defaultValue, int radix) {
		short ret = defaultValue;
		boolean hex = false;
		if (16 == radix) {
			hex = true;
		}
		try {
			ret = Short.parseShort(normalizeNumber(number, hex), radix);
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	
	/**
	 * Parses the specified string as a signed integer value.
	 * 
	 * @param number the string representation of a integer value
	 * @return the primitive int value represented by {@code number}
	 */
	public static int parseInt(String number) {
		int ret = 0;
		try {
			ret = Integer.parseInt(normalizeNumber(number, false));
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * Parses the specified string as a signed integer value.
	 * 
	 * @param number the string representation of a integer value
	 * @param defaultValue default value
	 * @return the primitive int value represented by {@code number}
	 */
	public static int parseInt(String number, int defaultValue) {
		int ret = defaultValue;
		try {
			ret = Integer.parseInt(normalizeNumber(number, false));
		} catch (NumberFormatException e) {
		}
		return ret;
	}

	public static int parseIntByRadix(String number, int radix) {
		int ret = 0;
		boolean hex = false;
		if (16 == radix) {
			hex = true;
		}
		try {
			ret = Integer.parseInt(normalizeNumber(number, hex), radix);
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	public static int parseIntByRadix(String number, int defaultValue, int radix) {
		int ret = defaultValue;
		boolean hex = false;
		if (16 == radix) {
			hex = true;
		}
		try {
			ret = Integer.parseInt(normalizeNumber(number, hex), radix);
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	
	/**
	 * Parses the specified string as a signed long value.
	 * 
	 * @param number the string representation of a long value
	 * @return the primitive long value represented by {@code number}
	 */
	public static long parseLong(String number) {
		long ret = 0;
		try {
			ret = Long.parseLong(normalizeNumber(number, false));
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * Parses the specified string as a signed long value.
	 * 
	 * @param number the string representation of a long value
	 * @param defaultValue default value
	 * @return the primitive long value represented by {@code number}
	 */
	public static long parseLong(String number, long defaultValue) {
		long ret = defaultValue;
		try {
			ret = Long.parseLong(normalizeNumber(number, false));
		} catch (NumberFormatException e) {
		}
		return ret;
	}

	public static long parseLongByRadix(String number, int radix) {
		long ret = 0;
		boolean hex = false;
		if (16 == radix) {
			hex = true;
		}
		try {
			ret = Long.parseLong(normalizeNumber(number, hex), radix);
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	public static long parseLongByRadix(String number, long defaultValue, int radix) {
		long ret = defaultValue;
		boolean hex = false;
		if (16 == radix) {
			hex = true;
		}
		try {
			ret = Long.parseLong(normalizeNumber(number, hex), radix);
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	
	/**
	 * Parses the specified string as a signed float value.
	 * 
	 * @param number the string representation of a float value
	 * @return the primitive float value represented by {@code number}
	 */
	public static float parseFloat(String number) {
		float ret = 0;
		try {
			// Exponents are not kept: "1e5" is cut to "1". "NaN" and "Infinity" lose all their
			// letters and give the fallback value.
			ret = Float.parseFloat(normalizeNumber(number, false));
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * Parses the specified string as a signed float value.
	 * 
	 * @param number the string representation of a float value
	 * @param defaultValue default value
	 * @return the primitive float value represented by {@code number}
	 */
	public static float parseFloat(String number, float defaultValue) {
		float ret = defaultValue;
		try {
			ret = Float.parseFloat(normalizeNumber(number, false));
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	
	/**
	 * Parses the specified string as a signed double value.
	 * 
	 * @param number the string representation of a double value
	 * @return the primitive double value represented by {@code number}
	 */
	public static double parseDouble(String number) {
		double ret = 0;
		try {
			ret = Double.parseDouble(normalizeNumber(number, false));
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * Parses the specified string as a signed double value.
	 * 
	 * @param number the string representation of a double value
	 * @param defaultValue default value
	 * @return the primitive double value represented by {@code number}
	 */
	public static double parseDouble(String number, double defaultValue) {
		double ret = defaultValue;
		try {
			ret = Double.parseDouble(normalizeNumber(number, false));
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	
	/**
	 * Returns the first run of number characters. Leading non-number characters are skipped. A '-'
	 * is kept only before the first digit and only when a digit follows it. The first other
	 * character after a digit ends the run: "abc-12.5kg" gives "-12.5", and "5-3" gives "5".
	 */
	private static String normalizeNumber(String number, boolean hex) {
		if (TextUtils.isEmpty(number)) {
			return "";
		}		
		if (hex) {
			// "0123456789-abcdefABCDEF"
			String s = "";
			int len = number.length();
			boolean preNum = false;
			for (int i=0; i<len; i++) {
				char ch = number.charAt(i);
				// In hex mode a '-' followed by a hex letter is kept, so "-ff" with radix 16 gives
				// -255.
				if ('-' == ch && !preNum) {
					if (i < len-1) {
						ch = number.charAt(i+1);
						if ((ch >= '0' && ch <= '9')
							|| (ch >= 'a' && ch <= 'f')
							|| (ch >= 'A' && ch <= 'F')) {
							s = s + '-';
							continue;
						}
					}
					break;
				} else if ((ch >= '0' && ch <= '9')
							|| (ch >= 'a' && ch <= 'f')
							|| (ch >= 'A' && ch <= 'F')) {
					preNum = true;
					s = s + ch;
				} else if (preNum) {
					break;
				}
			}
			return s;
		} else {
			// "0123456789-."
			if (TextUtils.isDigitsOnly(number)) {
				return number;
			} else {
				String s = "";
				int len = number.length();
				boolean preNum = false;
				for (int i=0; i<len; i++) {
					char ch = number.charAt(i);
					if ('-' == ch && !preNum) {
						if (i < len-1) {
							ch = number.charAt(i+1);
							if (ch >= '0' && ch <= '9') {
								s = s + '-';
								continue;
							}
						}
						break;
					} else if (ch >= '0' && ch <= '9') {
						preNum = true;
						s = s + ch;
					} else if ('.' == ch && preNum) {
						if (i < len-1) {
							ch = number.charAt(i+1);
							if (ch >= '0' && ch <= '9') {
								s = s + '.';
								continue;
							}
						}
						break;
					} else if (preNum) {
						break;
					}
				}
				return s;
			}
		}
	}
}
