/*
 * Formats counts for display, shortening values of 10000 and above to ten-thousands with a w
 * suffix.
 */
package com.solrolio.frame.utils;

import java.text.NumberFormat;

public class NumberUtils {
	/**
	 * 如果超过10000显示为*.*w格式
	 */

	public static String NumFromat(int num) {
		String nums="";
		if (num<10000) {
			NumberFormat nf1 = NumberFormat.getInstance();  
			nums = nf1.format(num);
		} else {
			// Both parts truncate: 12345 gives w=1, k=2, so "1.2w"; 19999 gives "1.9w".
			int w = num/10000;  
			int k = (num%10000)/1000;
			nums=w + "." + k + "w";
		}
		return nums;
	}

	/**
	 * 如果超过10000显示为*.*w格式
	 */

	public static String NumFromat(String num) {
			int numInt = 0;
			// Unparseable or null text counts as 0.
			try {
				numInt=Integer.parseInt(num);
			} catch (Exception e) {
			}
			return NumFromat(numInt);
	}

}
