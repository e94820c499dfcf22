/*
 * Turns decimal digit strings into Chinese numerals. numberToChinese reads digits from the most
 * significant end, appends each digit with its place unit and collapses zero runs. It then strips
 * trailing zeros, drops a leading 一 before 拾, and writes 两 for a two before 佰, 仟, 万 or 亿.
 * numberIncStrToChinese scans mixed text, sends each integer run to numberToChinese, spells digits
 * after a dot one by one, and turns km and m into unit words.
 */
package com.belbetra.utils;

public class CldDigit2Cnchars {

	
	static String[] digitChars = { "零", "一", "二", "三", "四", 
								   "五", "六", "七", "八", "九" };

	/**
	 * Index equals the digit's place minus one: 0 is tens, 3 is 万, 7 is 亿, 11 is 万亿.
	 */
	static String[] unitChars = { "拾", "佰", "仟", "万", "拾",
								  "佰", "仟", "亿", "拾", "佰",
								  "仟", "万亿", "拾", "佰", "仟" };


	/**
	 * 将一个整数转换为中文字符串
	 * 
	 * @param in_iNum	输入的整数变量
	 * 
	 * @return 返回转换为中文字符串
	 */
	public static String numberToChinese(int in_iNum) {
		return numberToChinese(Integer.toString(in_iNum));
	}

	
	/**
	 * 将字符串形式的整数转换为中文字符串
	 * 
	 * @param in_strNum	输入的字符串变量
	 * 
	 * @return 返回转换为中文字符串
	 */
	public static String numberToChinese(String in_strNum) {
		String result = "";
		
		int numLen = in_strNum.length();
		int idx, num;
		
		for (int i = 0; i < numLen; i++) {
			// Any non-digit, including a leading minus sign, produces the error text, so
			// numberToChinese(int) on a negative value returns it.
			num = in_strNum.charAt(i) - '0';
			if (num < 0 || num >= 10) {
				result = "参数错误";	// Parameter error
				return result;
			}

			// For "305", the 3 at i=0 gets idx 1, so it is written 三佰.
			idx = numLen - 2 - i;
			if(i==numLen-1 || num == 0){
				if(num==0){
					if(result.endsWith(digitChars[0])){
						continue; // 连接几个0则只写一个零
					}
					else if(3 == idx){
						result += unitChars[3];
					}
					else if(7 == idx){
						result += unitChars[7];
					}
					else if(11 == idx){
						result += unitChars[11];
					}
				}
				result += digitChars[num];
			}
			else{
				result += digitChars[num] + unitChars[idx];
				// When the next two digits are zeros, the zero collapse would drop the group unit,
				// so it is added now: "1003000" gives 一佰万 and then 零三仟.
				if(i < numLen-2 && '0' == in_strNum.charAt(i+1) && '0' == in_strNum.charAt(i+2)){
					if(4 < idx && idx < 7){
						result += unitChars[3];
					}
					else if(8 < idx && idx < 11){
						result += unitChars[7];
					}
					else if(12 < idx){
						result += unitChars[11];
					}
				}
			}
		}

		// The length guard keeps the input "0" as 零 instead of stripping it to an empty string.
		if(result.length() > 1){
			while(result.endsWith("零"))
				result = result.substring(0, result.length()-1);
		}

		// "12" first becomes 一拾二, which this step shortens to 拾二.
		if(result.startsWith("一拾")){
			result = result.replaceFirst("一拾", "拾");
		}
		if(result.contains("二佰")){
			result = result.replace("二佰", "两佰");
		}
		if(result.contains("二仟")){
			result = result.replace("二仟", "两仟");
		}
		if(result.contains("二万")){
			// After 拾 the digit stays 二: 120000 gives 拾二万, as 拾二亿 below.
			result = result.replaceAll("(?<!拾)二万", "两万");
		}
		if(result.contains("二亿")){
			result = result.replaceAll("(?<!拾)二亿", "两亿");
		}
		
		
		return result;
	}

	
	/**
	 * 字符串转中文，如：456.9km，输入参数可以包含整数和小数
	 * 
	 * @param in_strIncNum	输入的字符串，包含可以为整数或小数形式，如 "123.456"
	 * 
	 * @return 返回转换为中文字符串
	 */
	public static String numberIncStrToChinese(String in_strIncNum) {
		String result = "";
		int len = 0, start = -1;
		char c;
		boolean bHasDot = false;

		int iTotal = in_strIncNum.length();
		for (int i = 0; i < iTotal; i++) {
			c = in_strIncNum.charAt(i);
			int num = c - '0';

			if (0 <= num && num < 10) {
				// After a dot, each digit is read on its own: "456.9km" gives 四佰五拾六点九公里.
				if (bHasDot) {
					result += digitChars[num];
				} else {
					len++;
					if (-1 == start)
						start = i;
				}
			} else {
				// A non-digit ends the current integer run, which is converted before the
				// character itself is handled.
				int end = i;
				
				if (len > 0) {
					String strTmp = in_strIncNum.substring(start, end);
					result += numberToChinese(strTmp);
				}
				
				len = 0;
				start = -1;
				
				if (c == '.') {
					bHasDot = true;
					result += "点";	// . -> dot
				} 
				else if (c == 'k' && i+1 < iTotal && in_strIncNum.charAt(i+1) == 'm') {
					result += "公里";	// km -> kilometre
					i++;
				}
				else if (c == 'm') {
					result += "米";	// m -> metre
				} 
				else {
					// Any other character is copied as it is and ends decimal mode, so digits
					// after it form a new integer run.
					bHasDot = false;
					result += c;
				}
			}
		}

		// Converts an integer run that reaches the end of the input.
		if (len > 0) {
			String strTmp = in_strIncNum.substring(start);
			result += numberToChinese(strTmp);
		}

		return result;
	}
}
