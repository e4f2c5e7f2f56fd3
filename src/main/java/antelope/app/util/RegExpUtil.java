package antelope.app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpUtil {
	/**
	 * @return The first matched string for pattern in str. If str is null or no match is found, return null
	 */
	public static String getFirstMatched(Pattern pattern, String str){
		String match = null;
		if(str != null){
			Matcher matcher = pattern.matcher(str);
			if(matcher.find()) {
				match = matcher.group();
			}
		}
		return match;
	}
	
	/**
	 * @return The first matched string for pattern in str. If str is null or no match is found, return null
	 */
	public static String getFirstMatched(String patternstr, String str){
		String match = null;
		if(str != null){
			Pattern pattern = Pattern.compile(patternstr);
			Matcher matcher = pattern.matcher(str);
			if(matcher.find()) {
				match = matcher.group();
			}
		}
		return match;
	}
	
	/**
	 * @return all of matched strings for pattern in str. If str is null, return null; if no match is found, return an empty list
	 */
	public static List<String> getAllMatched(String patternstr, String str){
		List<String> matches = null;
		if(str != null){
			Pattern pattern = Pattern.compile(patternstr);
			Matcher matcher = pattern.matcher(str);
			matches = new ArrayList<String>();
			while(matcher.find()) {
				matches.add(matcher.group());
			}
		}
		return matches;
	}
	
    public static String getNextMatched(Matcher matcher){
    	String match = null;
    	if(matcher.find()){
    		match = matcher.group();
    	}
    	return match;
    }
}
