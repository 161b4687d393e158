/*
 * Formats a day-of-month string for display. When the cached user language is "English", "EN" or
 * "en", an English ordinal suffix is added; for any other language the plain number is returned.
 */
package com.obrilix.properly.Misc;

import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;

public class GetDateTH {
	private static String ST = "st";
	private static String ND = "nd";
	private static String RD = "rd";
	private static String TH = "th";
	
	public static String getDate(String date){
		// Non-numeric input throws NumberFormatException. Leading zeros disappear, so "03" becomes
		// "3rd", and 11, 12 and 13 fall through to "th".
		int DateNumber = Integer.parseInt(date);
		String Date = "";
		
		if(SingletonCache_UserInfo.getLanguage().matches("English") ||
				SingletonCache_UserInfo.getLanguage().matches("EN")||
				SingletonCache_UserInfo.getLanguage().matches("en")){
			if((DateNumber == 1)||(DateNumber == 21)||(DateNumber == 31)){
				Date = ST;
			}else if((DateNumber == 2)||(DateNumber == 22)){
				Date = ND;
			}else if((DateNumber == 3)||(DateNumber == 23)){
				Date = RD;
			}else{
				Date = TH;
			}
			
			Date = String.valueOf(DateNumber) + Date; 
		}else{
			Date = String.valueOf(DateNumber);
		}
		
		
		return Date;
	}
}
