package jp.co.gartevex.ttt.core7.ns;

import java.io.File;
import java.io.FileInputStream;

import unnamed.TagInfo;

public class ContentXMLParser {
	private String xmlPath;
	
	public static final int majorVersion = 1;
	public static final int minerVersion = 0;
	public static final int buildVersion = 0;
	public static final String VersionString = "" + majorVersion + '.' + minerVersion + '.' + buildVersion;
	
	private String data = null;
	
	private int languageSelector = 0;
	private int numOfLanguages = 0;
	
	// data strings
	private String[] Language = null;
	private String[] Title = null;
	private String[] Subtitle = null;
	private String[] Introduction = null;
	private String[] TitleIndex = null;
	private String[] Copyright = null;
	private String[] Author = null;
	private String[] Publisher = null;
	private String[] Rating = null;
	
	/**
	 * Scans from start for the next '<', skips whitespace after it and compares the following
	 * characters with tagname, moving on to the next '<' on a mismatch. A self-closing tag comes
	 * back with value null and endPos just past the '/'. Otherwise value is the text between '>'
	 * and the next '<', and endPos is the '>' that closes that next tag. In "<key>Title</key>"
	 * searched for "key", value is "Title" and endPos is the last '>'. Returns null once the input
	 * runs out.
	 */
	private TagInfo findTag(String tagname, int start) {
		TagInfo tagInfo = new TagInfo();
		
		while (true) {
			tagInfo.startPos = data.indexOf("<", start);
			if (tagInfo.startPos < 0)
				return null;
			
			char c = 0;
			for (start = tagInfo.startPos + 1; start < data.length(); start++) {
				c = data.charAt(start);
				
				if (c == ' ' || c == '\t' || c == '\r' || c == '\n') continue;
				
				break;
			}
			
			if (start >= data.length())
				return null;

			if (start + tagname.length() > data.length())
				return null;
			
			String s = new String(data.substring(start, start + tagname.length()));
			if (tagname.equals(s)) {
				tagInfo.startPos = start;
				tagInfo.tagName = s;
				
				// ignore attributes
				for (start = tagInfo.startPos + tagname.length(); start < data.length(); start++) {
					c = data.charAt(start);
					if (c == ' ' || c == '\t' || c == '\r' || c == '\n') continue;
					
					if (c == '/') { // like <foo .... />
						
						tagInfo.endPos = start + 1;
						tagInfo.value = null;
						return tagInfo;
					}
					if (c == '>') // like <foo .... > contents </foo>
						break;
				}
				
				if (start >= data.length())
					return null;
				
				start++;
				int i = data.indexOf("<", start);
				if (i < 0)
					return null;

				tagInfo.value = new String(data.substring(start, i));
				
				i = data.indexOf(">", i);
				if (i < 0)
					return null;

				tagInfo.endPos = i;
				
				return tagInfo;				
			}
			
			// skip this tag
		}
	}
	
	private void initValues() {
		Language = new String[numOfLanguages];
		Title = new String[numOfLanguages];
		Subtitle = new String[numOfLanguages];
		Introduction = new String[numOfLanguages];
		TitleIndex = new String[numOfLanguages];
		Copyright = new String[numOfLanguages];
		Author = new String[numOfLanguages];
		Publisher = new String[numOfLanguages];
		Rating = new String[numOfLanguages];
	}
	
	public String getAuthor() {
		if (Author == null) return null;
		
		return Author[languageSelector];
	}
	
	public String getCopyright() {
		if (Copyright == null) return null;
		
		return Copyright[languageSelector];
	}
	
	public String getIntroduction() {
		if (Introduction == null) return null;
		
		return Introduction[languageSelector];
	}
	
	public String getLanguage() {
		if (Language == null) return null;
		
		return Language[languageSelector];
	}
	
	public int getNumberOfLangeuages() {
		return numOfLanguages;
	}
	
	public String getPublisher() {
		if (Publisher == null) return null;
		
		return Publisher[languageSelector];
	}
	
	public String getRating() {
		if (Rating == null) return null;
		
		return Rating[languageSelector];
	}
	
	public String getSubtitle() {
		if (Subtitle == null) return null;
		
		return Subtitle[languageSelector];
	}
	
	public String getTitle() {
		if (Title == null) return null;
		
		return Title[languageSelector];
	}
	
	public String getTitleIndex() {
		if (TitleIndex == null) return null;
		
		return TitleIndex[languageSelector];
	}
	
	public boolean parse() {
		if (xmlPath == null || xmlPath.length() <= 0)
			return false;
		
		File file = new File(xmlPath);
		if (!file.exists()) return false;
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The whole file is read in one call, and a short read makes parse return false
			// instead of decoding a partial buffer.
			byte[] buf = new byte[(int) file.length()];
			if (fis.read(buf) != (int) file.length()) return false;
			// Decoded as UTF-8.
			data = new String(buf, "UTF-8");
		}
		catch (Exception e) {
			return false;
		}
		finally {
			try {
				fis.close();
			}
			catch (Exception e) {				
			}
			
			fis = null;
		}
		
		numOfLanguages = 0;
		languageSelector = 0;
		
		// set language size
		int start = 0;
		// Each key whose value equals BookInfoKeys.LAUNGUAGE adds one language, and other keys
		// only move start forward. With no language key, parse fails before any arrays are
		// allocated.
		while (true) {
			TagInfo tagInfo = findTag(PlistTokens.KEY, start);
			if (tagInfo != null) {
				start = tagInfo.endPos;
				if (!tagInfo.value.equals(BookInfoKeys.LAUNGUAGE)) continue;				
			}
			
			if (tagInfo == null) {
				if (numOfLanguages <= 0) return false;
				
				break;
			}
			
			numOfLanguages++;
		}
		
		initValues();
		
		start = 0;
		// Finds the user-interface key and leaves start at its opening, so the dict search below
		// begins there. Without that key, parse fails.
		while (true) {
			TagInfo tagInfo = findTag(PlistTokens.KEY, start);
			if (tagInfo == null) return false;
			
			if (tagInfo.value.equals(BookInfoKeys.USERINTERFACEITEM)) {
				start = tagInfo.startPos;
				break;
			}
			
			start = tagInfo.endPos;
		}
		
		// end position of each language's dict
		int[] dictEndPos = new int[numOfLanguages];
		// The i-th dict after that key is taken as language i. Its range ends at the first
		// "</dict>" after its opening tag, and the search for the next dict continues from that
		// point.
		for (int i=0; i<numOfLanguages; i++) {
			TagInfo tagInfo = findTag(PlistTokens.DICT, start);
			if (tagInfo == null) return false;
			
			start = tagInfo.startPos;
			start = data.indexOf("</dict>", start);
			dictEndPos[i] = start;
 			if (start < 0) return false;
		}
		
		// Filling starts again from 0, and start carries across languages. Language i therefore
		// takes the unconsumed keys before dictEndPos[i], so language 0 also sees any matching
		// keys that come before its dict.
		start = 0;
		for (int i=0; i<numOfLanguages; i++) {
			while (true) {
				TagInfo tagInfo = findTag(PlistTokens.KEY, start);
				// A key reaching the dict end closes this language. Unrecognized keys are skipped,
				// and a missing string tag ends only this language's loop, not parse.
				if (tagInfo == null || tagInfo.endPos >= dictEndPos[i]) break;
				
				start = tagInfo.endPos;
				
				if (tagInfo.value.equals(BookInfoKeys.LAUNGUAGE)) {
					tagInfo = findTag(PlistTokens.STRING, start);
					if (tagInfo == null) break;
					
					Language[i] = tagInfo.value;
				}
				else if (tagInfo.value.equals(BookInfoKeys.TITLE)) {
					tagInfo = findTag(PlistTokens.STRING, start);
					if (tagInfo == null) break;
										
					Title[i] = tagInfo.value;
				}
				else if (tagInfo.value.equals(BookInfoKeys.SUBTITLE)) {
					tagInfo = findTag(PlistTokens.STRING, start);
					if (tagInfo == null) break;
										
					Subtitle[i] = tagInfo.value;
				}
				else if (tagInfo.value.equals(BookInfoKeys.INTRODUCTION)) {
					tagInfo = findTag(PlistTokens.STRING, start);
					if (tagInfo == null) break;
										
					Introduction[i] = tagInfo.value;
				}
				else if (tagInfo.value.equals(BookInfoKeys.TITLEINDEX)) {
					tagInfo = findTag(PlistTokens.STRING, start);
					if (tagInfo == null) break;
										
					TitleIndex[i] = tagInfo.value;
				}
				else if (tagInfo.value.equals(BookInfoKeys.COPYLIGHT)) {
					tagInfo = findTag(PlistTokens.STRING, start);
					if (tagInfo == null) break;
										
					Copyright[i] = tagInfo.value;
				}
				else if (tagInfo.value.equals(BookInfoKeys.AUTHOR)) {
					tagInfo = findTag(PlistTokens.STRING, start);
					if (tagInfo == null) break;
										
					Author[i] = tagInfo.value;
				}
				else if (tagInfo.value.equals(BookInfoKeys.PUBLISHER)) {
					tagInfo = findTag(PlistTokens.STRING, start);
					if (tagInfo == null) break;
										
					Publisher[i] = tagInfo.value;
				}
				else if (tagInfo.value.equals(BookInfoKeys.RATING)) {
					tagInfo = findTag(PlistTokens.STRING, start);
					if (tagInfo == null) break;
										
					Rating[i] = tagInfo.value;
				}
			}
		}
		
		// The raw text is released, since the getters read only the arrays.
		data = null;
		
		return true;
	}
	
	/**
	 * Selects the first language whose stored name equals the argument exactly. With no match, the
	 * selection is left unchanged.
	 */
	public boolean setLanguage(String language) {
		for (int i=0; i<numOfLanguages; i++) {
			if (Language[i] != null && Language[i].equals(language)) {
				languageSelector = i;
				return true;
			}
		}
		
		return false;
	}
	
	public boolean setLanguage(int n) {
		// Accepts 0 to numOfLanguages-1, so with two languages, 2 is refused.
		if (n < 0 || n >= numOfLanguages) return false;
		
		languageSelector = n;
		return true;
	}
	
	public void setXML(String path) {
		xmlPath = path;
	}
	
	public ContentXMLParser(String path) {
		xmlPath = path;
	}
}
