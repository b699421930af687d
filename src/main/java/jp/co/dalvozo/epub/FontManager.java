/*
 * Builds a catalogue of font files found under configured directories and maps the font names a
 * book's text asks for onto those fonts or onto fixed fallback families. The constructor scans
 * each directory for font files and analyzes each one through findFont. registerFont then indexes
 * every name-table name of the font in fontsByName, and the font itself by file path in
 * sortedFonts. mapFonts must run after construction: it resolves each requested font entry by
 * exact name, then by keyword guess, and records CSS local() source names for matching font faces.
 * buildName runs during indexing and picks each font's display name, preferring a FONT_TABLE row
 * when the name matches one.
 */
package jp.co.dalvozo.epub;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import unnamed.BridgeFileUtils;
import unnamed.FontEntry;
import unnamed.SharedHelpers;

public final class FontManager
{
	/**
	 * File suffixes handed to the directory scan in the constructor; only files the scan matches
	 * against these reach findFont.
	 */
	public static final String[] FONT_EXTENSIONS = new String[] { ".otf", ".ttf" };
	
	/**
	 * Each row is one known family; only columns 0 to 2 are read here, as keys of aliasTable, and
	 * buildName shows column 2 as the display name whenever any of the three matches a font name
	 * once runs of spaces are collapsed.
	 */
	public static final String[][] FONT_TABLE = new String[][]
	{
		// PostScript 名, 英字名, 日本語名
		{ "RyuminPr6N-Light", "A-OTF Ryumin Pr6N L-KL", "\u30ea\u30e5\u30a6\u30df\u30f3 L", "0", "2" },
		{ "FutoMinA101Pr6N-Bold", "A-OTF Futo Min A101 Pr6N Bold", "\u592a\u30df\u30f3A101 Bold", "0", "2" },
		{ "MidashiMinPr6N-MA31", "A-OTF Midashi Mi MA31 Pr6N MA31", "\u898b\u51fa\u30df\u30f3MA31", "0", "2" },
		{ "ShinGoPr6N-Light", "A-OTF Shin Go Pr6N L", "\u65b0\u30b4 L", "0", "2" },
		{ "GothicMB101Pr6N-Light", "A-OTF Gothic MB101 Pr6N L", "\u30b4\u30b7\u30c3\u30afMB101 L", "0", "2" },
		{ "GothicBBBPr6N-Medium", "A-OTF Gothic BBB Pr6N Medium", "\u4e2d\u30b4\u30b7\u30c3\u30afBBB Med", "0", "2" },
		{ "FutoGoB101Pr6N-Bold", "A-OTF Futo Go B101 Pr6N Bold", "\u592a\u30b4B101 Bold", "0", "2" },
		{ "MidashiGoPr6N-MB31", "A-OTF Midashi Go MB31 Pr6N MB31", "\u898b\u51fa\u30b4MB31", "0", "2" },
		{ "ShinMGoPr6N-Light", "A-OTF Shin Maru Go Pr6N L", "\u65b0\u4e38\u30b4 L", "0", "2" },
		{ "RyuminStd-Light-KS", "A-OTF Ryumin Std L-KS", "\u30ea\u30e5\u30a6\u30df\u30f3 \u5c0f\u304c\u306aL", "1", "2" },
		{ "RyuminStd-Light-KO", "A-OTF Ryumin Std L-KO", "\u30ea\u30e5\u30a6\u30df\u30f3 \u30aa\u30fc\u30eb\u30c9\u304c\u306aL", "1", "2" },
		{ "AntiqueStd-ANL", "A-OTF Antique Std AN L", "\u30a2\u30f3\u30c1\u30c3\u30af AN L", "1", "2" },
		{ "GotMB101Std-Lig-KS", "A-OTF Gothic MB101 Std L-KS", "\u30b4\u30b7\u30c3\u30afMB101 \u5c0f\u304c\u306aL", "1", "2" },
		{ "NtodayStd-Light-KL", "A-OTF Neotoday Std L-KL", "\u30cd\u30aa\u30c4\u30c7\u30a4 \u5927\u304c\u306a L", "1", "2" },
		{ "NtodayStd-Light-KS", "A-OTF Neotoday Std L-KS", "\u30cd\u30aa\u30c4\u30c7\u30a4 \u5c0f\u304c\u306a L", "1", "2" },
		{ "MaruTodayStd-Light", "A-OTF Maru Today Std L", "\u4e38\u30c4\u30c7\u30a4 L", "1", "2" },
		{ "MaruAntiStd-Light", "A-OTF Maru Antique Std L", "\u4e38\u30a2\u30f3\u30c1\u30c3\u30af L", "1", "2" },
		{ "LalapopStd-Light", "A-OTF LalapopStd L", "\u3089\u3089\u307d\u3063\u3077 L", "1", "2" },
	};
	
	/**
	 * Supplies contentSource, which findFont passes to the analyzer.
	 */
	public final EpubBook context;
	
	/**
	 * mapFonts calls getClass on it, so a null value makes mapFonts throw NullPointerException
	 * before any mapping is done.
	 */
	public final EpubBook.ConvertOptions listener;
	
	/**
	 * Directory path to location code; each value is passed to findFont for every file under that
	 * directory, where 3 changes how the path is resolved.
	 */
	public final Map<String, Integer> fontIndexes;
	
	/**
	 * Set by mapFonts to the importer it receives; null until then.
	 */
	public EpubTextImporter currentFont;
	
	/**
	 * The importer's textData, whose font maps mapFonts fills; null until mapFonts runs.
	 */
	public EpubMccData fontData;
	
	/**
	 * Font faces grouped under a key; mapFonts scans all lists in insertion order and uses the
	 * first face whose fontFamily equals a requested name.
	 */
	public final Map<String, List<CssFontFace>> familyEntries;
	
	/**
	 * Every name built from any registered font's name table, mapped to that font; a name shared
	 * by several fonts points to whichever was registered last.
	 */
	public final Map<String, MccFontData> fontsByName;
	
	/**
	 * Registered fonts keyed by file path in sorted order; findFont also reads it as a cache, and
	 * mapFonts hands it to the book data as availableFontMap.
	 */
	public final SortedMap<String, MccFontData> sortedFonts;
	
	/**
	 * Every path findFont has been called with, whether or not analysis succeeded.
	 */
	public final Set<String> missingNames;
	
	/**
	 * Built in the constructor from FONT_TABLE so that any of a row's three names leads back to
	 * the whole row.
	 */
	public Map<String, String[]> aliasTable;
	
	public final FontFileAnalyzer nameParser;
	
	/**
	 * Registration happens here, so all fonts are indexed before mapFonts can run. An exception
	 * while handling one directory ends that directory only; fonts already registered stay. A null
	 * or empty index map leaves the font maps empty, though the alias table is still built.
	 */
	public FontManager(EpubBook epubBook, Map<String, Integer> indexes, EpubBook.ConvertOptions options)
	{
		this.context = epubBook;
		this.listener = options;
		this.fontIndexes = indexes;
		
		this.currentFont = null;
		this.fontData = null;
		
		familyEntries = Collections.synchronizedMap(new LinkedHashMap<String, List<CssFontFace>>());
		fontsByName = Collections.synchronizedMap(new LinkedHashMap<String, MccFontData>());
		sortedFonts = Collections.synchronizedSortedMap(new TreeMap<String, MccFontData>());
		missingNames = Collections.synchronizedSet(new HashSet<String>());
		Collections.synchronizedSet(new HashSet<String>());
		Collections.synchronizedSet(new HashSet<String>());

		if (aliasTable == null)
		{
			aliasTable = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
			
			for (int i = 0; i < FONT_TABLE.length; i++)
			{
				final String postScriptFontName = FONT_TABLE[i][0];
				final String englishFontName = FONT_TABLE[i][1];
				final String japaneseFontName = FONT_TABLE[i][2];

				// Runs of spaces collapse to one, the same way buildName normalizes its lookup
				// key, so both sides agree; a name appearing in two rows keeps the later row.
				final String postScriptKey = postScriptFontName.replaceAll("[ ]+", " ");
				final String englishKey = englishFontName.replaceAll("[ ]+", " ");
				final String japaneseKey = japaneseFontName.replaceAll("[ ]+", " ");

				aliasTable.put(postScriptKey, FONT_TABLE[i]);
				aliasTable.put(englishKey, FONT_TABLE[i]);
				aliasTable.put(japaneseKey, FONT_TABLE[i]);
			}
		}
		
		nameParser = new FontFileAnalyzer();
		
		if (fontIndexes != null && fontIndexes.size() > 0)
		{
			for (final Iterator<Map.Entry<String, Integer>> i = fontIndexes.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry<String, Integer> entry = i.next();
				
				String path = entry.getKey();
				Integer location = entry.getValue();
				
				try
				{
					String[] extensions = FONT_EXTENSIONS;
					
					// Sorted map so files are visited in key order; values are read back as File
					// objects.
					Map fileMap = Collections.synchronizedSortedMap(new TreeMap());
					
					File rootDir = new File(path);
					
					// A missing directory leaves the map empty, so it registers nothing instead of
					// failing.
					if (rootDir.exists())
					{
						BridgeFileUtils.collectFilesMatching(rootDir, extensions, fileMap);
					}
					
					for (final Iterator q = fileMap.entrySet().iterator(); q.hasNext();)
					{
						Map.Entry fileEntry = (Map.Entry) q.next();
						
						File file = (File) fileEntry.getValue();
						
						// Directories among the matches are skipped.
						if (file.isFile())
						{
							int flags = location.intValue();
							
							// A null result means the file could not be analyzed or its path was
							// already tried, and nothing is registered for it.
							MccFontData mccFontData = findFont(file.getAbsolutePath(), flags);
							
							if (mccFontData != null)
							{
								registerFont(mccFontData);
							}
						}
					}
				}
				catch (Exception e)
				{
					// skip this font directory
				}
			}
		}
	}

	/**
	 * Fills the importer's font map with one font per requested entry and its family map with
	 * local() names, then assigns sortedFonts itself to availableFontMap. Because the same map
	 * object is shared, fonts registered later also appear there.
	 */
	public final void mapFonts(EpubContentAnalyzer.ContentResult.Manifest contentInfo,
	                      EpubTextImporter textImporter)
	{
		currentFont = textImporter;

		fontData = textImporter.textData;

		final EpubBook.ConvertOptions options = this.listener;
		// Calling getClass on a null reference throws, so a missing options object or importer
		// stops the method here.
		options.getClass();
				
		currentFont.importer.getClass();
		{
			final FontEntry[] items = currentFont.getFontList();
			
			if (items != null && items.length > 0)
			{
				// mccFontMap
				Map<Integer, MccFontData> mccFontMap = fontData.mccFontMap;
				// For each entry, names are tried left to right: the first exact registered match
				// wins, otherwise the first name guessFont recognizes; if no name works, a fixed
				// default name is guessed instead.
				for (FontEntry entry : items)
				{
					int index = entry.index;					
					MccFontData mccFontData = null;

					// The loop has no condition and ends only through its breaks, the last of
					// which fires when the names run out.
					for (final Iterator q = FontManager.splitNames(entry.names).iterator();;)
					{
						String name = null;
						
						if (q.hasNext())
						{
							name = (String) q.next();
							
							if (name != null)
							{
								mccFontData = fontsByName.get(name);
							}
						}
						else
						{
							// When every listed name fails, this fixed name is guessed; if that
							// guess is null too, the entry gets no mapping.
							name = "\u30ea\u30e5\u30a6\u30df\u30f3";
							mccFontData = guessFont(name);
							
							if (mccFontData != null)
							{
								mccFontMap.put(index, mccFontData);
							}
							
							break;
						}
						
						if (mccFontData != null)
						{
							// Only exact matches have the entry's index written into the shared
							// registered font, so a font matched by several entries keeps the last
							// index.
							mccFontData.index = index;
							mccFontMap.put(index, mccFontData);

							break;
						}

						// guessFont returns a fresh object each time, so a guessed font's index is
						// left unset.
						MccFontData mccGuessFontData = FontManager.guessFont(name);

						if (mccGuessFontData != null)
						{
							mccFontMap.put(index, mccGuessFontData);

							break;
						}
					}
				}

				// mccFontFamilyMap
				Map<Integer, String> mccFontFamilyMap = fontData.mccFontFamilyMap;
				// Second pass, independent of the first: for each entry, find the first face whose
				// family equals any of the entry's names, trying the names in order.
				for (FontEntry entry : items)
				{
					CssFontFace cssFontFace = null;
					int index = entry.index;

					for (final Iterator j = FontManager.splitNames(entry.names).iterator(); j.hasNext();)
					{
						String name = (String) j.next();
						
						cssFontFace = null;

						// familyEntries
						search:
						for (final Iterator k = familyEntries.entrySet().iterator(); k.hasNext();)
						{
							Map.Entry<String, List<CssFontFace>> faceEntry = (Map.Entry) k.next();
							if (faceEntry == null) continue;

							List<CssFontFace> faceList = faceEntry.getValue();
							if (faceList == null) continue;

							for (final Iterator l = faceList.iterator(); l.hasNext();)
							{
								CssFontFace face = (CssFontFace) l.next();
								
								if (face.fontFamily != null && face.fontFamily.equals(name))
								{
									cssFontFace = face;

									break search;
								}
							}
						}

						// Stop at the first name that matched a face.
						if (cssFontFace != null)
						{
							break;
						}
					}
					
					// An entry with no matching face gets no key at all in mccFontFamilyMap.
					if (cssFontFace == null)
					{
						continue;
					}
					
					// Each source's local name is wrapped in double quotes and joined with commas,
					// so local names A and B give "A","B" with the quote marks included. A face
					// with no local sources maps the entry to null, which still adds a key, unlike
					// an unmatched entry.
					String local = null;
					if (cssFontFace.srcList != null)
					{
						StringBuilder builder = new StringBuilder();
						
						for (final Iterator j = cssFontFace.srcList.iterator(); j.hasNext();)
						{
							CssFontFace.FontSrc fontSrc = (CssFontFace.FontSrc) j.next();
							
							if (fontSrc.local != null)
							{
								if (builder.length() > 0)
								{
									builder.append(",");
								}
								
								builder.append("\"" + fontSrc.local + "\"");
							}
						}
						
						if (builder.length() > 0)
						{
							local = builder.toString();
						}
					}
					
					mccFontFamilyMap.put(index, local);
				}
			}
		}
		
		// availableFonts
		fontData.availableFontMap = sortedFonts;
	}

	/**
	 * Splits a font-family list on commas, strips surrounding whitespace and one layer of quotes
	 * from each item, and drops empty items while keeping input order. For example 'A', "B" ,,
	 * gives [A, B]. A null argument throws NullPointerException.
	 */
	public static LinkedList splitNames(String names)
	{
		LinkedList list = new LinkedList();
		
		String[] tokens = names.split(",");
		if (tokens != null)
		{
			for (String token : tokens)
			{
				token = trimQuotes(token);
				
				if (token.length() > 0)
				{
					list.add(token);
				}
			}
		}
		else
		{
			String name = trimQuotes(names);
			
			if (name.length() > 0)
			{
				list.add(name);
			}
		}
		
		return list;
	}
	
	/**
	 * Maps a name to a fresh fallback font by keyword, comparing against the lowercased name.
	 * Families are tested in a fixed order and the first hit returns. For families with several
	 * weights, only the text after the family keyword is weighed: full weight words are tested
	 * first, then abbreviations that match anywhere in that suffix. Returns null when no keyword
	 * matches.
	 */
	public static MccFontData guessFont(String name)
	{
		String lowerCaseName = name.toLowerCase();
		String token = null;
		MccFontData font = null;

		int index = lowerCaseName.toLowerCase().indexOf("リュウミン".toLowerCase());
		// Moves the index past the keyword so that only the suffix is weighed; when the keyword is
		// absent the index stays -1.
		index += ((index >= 0) ? "リュウミン".length() : 0);
		if (index < 0)
		{
			index = lowerCaseName.toLowerCase().indexOf("Ryumin".toLowerCase());
			index += ((index >= 0) ? "Ryumin".length() : 0);
		}
		if (index >= 0)
		{
			token = lowerCaseName.substring(index);
			if (token.toLowerCase().indexOf("Ultra".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("ExHeavy".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("Heavy".toLowerCase()) >= 0)
			{
				font = new MccFontData(53, 2, "リュウミン U");
			}
			else if (token.toLowerCase().indexOf("ExBold".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("Bold".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("Medium".toLowerCase()) >= 0)
			{
				font = new MccFontData(51, 2, "リュウミン B");
			}
			else if (token.toLowerCase().indexOf("Regular".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("Light".toLowerCase()) >= 0)
			{
				font = new MccFontData(1, 0, "リュウミン L");
			}
			else
			{
				// Letter tests match any occurrence, so a suffix such as -w3, which contains none
				// of these letters, falls through to the light variant.
				if (token.toLowerCase().indexOf("U".toLowerCase()) >= 0 ||
						token.toLowerCase().indexOf("EH".toLowerCase()) >= 0 ||
						token.toLowerCase().indexOf("H".toLowerCase()) >= 0)
				{
					font = new MccFontData(53, 2, "リュウミン U");
				}
				else if (token.toLowerCase().indexOf("EB".toLowerCase()) >= 0 ||
						token.toLowerCase().indexOf("B".toLowerCase()) >= 0 ||
						token.toLowerCase().indexOf("M".toLowerCase()) >= 0)
				{
					font = new MccFontData(51, 2, "リュウミン B");
				}
				else
				{
					font = new MccFontData(1, 0, "リュウミン L");
				}
			}
			
			return font;
		}

		// Families with a fixed weight need both a style code and a family keyword, so the code
		// alone does not match here.
		if (lowerCaseName.toLowerCase().indexOf("A101".toLowerCase()) >= 0 &&
				(lowerCaseName.toLowerCase().indexOf("太ミン".toLowerCase()) >= 0 ||
				lowerCaseName.toLowerCase().indexOf("FutoMin".toLowerCase()) >= 0))
		{
			font = new MccFontData(2, 0, "太ミンA101");

			return font;
		}

		if (lowerCaseName.toLowerCase().indexOf("MA31".toLowerCase()) >= 0 &&
				(lowerCaseName.toLowerCase().indexOf("見出ミン".toLowerCase()) >= 0 ||
				lowerCaseName.toLowerCase().indexOf("MidashiMin".toLowerCase()) >= 0))
		{
			font = new MccFontData(3, 0, "見出ミンMA31");

			return font;
		}

		index = lowerCaseName.toLowerCase().indexOf("新ゴ".toLowerCase());
		index += ((index >= 0) ? "新ゴ".length() : 0);
		if (index < 0)
		{
			index = lowerCaseName.toLowerCase().indexOf("ShinGo".toLowerCase());
			index += ((index >= 0) ? "ShinGo".length() : 0);
		}
		if (index >= 0)
		{
			token = lowerCaseName.substring(index);
			if (token.toLowerCase().indexOf("Ultra".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("ExHeavy".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("Heavy".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("ExBold".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("Bold".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("Medium".toLowerCase()) >= 0)
			{
				font = new MccFontData(54, 2, "新ゴ M");
			}
			else if (token.toLowerCase().indexOf("Regular".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("Light".toLowerCase()) >= 0)
			{
				font = new MccFontData(4, 0, "新ゴ L");
			}
			else if (token.toLowerCase().indexOf("U".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("EH".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("H".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("EB".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("B".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("M".toLowerCase()) >= 0)
			{
				font = new MccFontData(54, 2, "新ゴ M");
			}
			else
			{
				font = new MccFontData(4, 0, "新ゴ L");
			}

			return font;
		}

		if (lowerCaseName.toLowerCase().indexOf("MB101".toLowerCase()) >= 0 &&
				(lowerCaseName.toLowerCase().indexOf("ゴシック".toLowerCase()) >= 0 ||
				lowerCaseName.toLowerCase().indexOf("Gothic".toLowerCase()) >= 0))
		{
			index = lowerCaseName.toLowerCase().indexOf("MB101".toLowerCase());
			index += ((index >= 0) ? "MB101".length() : 0);
			if (index >= 0)
			{
				token = lowerCaseName.substring(index);
				// Bold counts only when the suffix lacks debold, so a suffix containing debold
				// goes to the medium branch below.
				if (token.toLowerCase().indexOf("Ultra".toLowerCase()) >= 0 ||
						token.toLowerCase().indexOf("Heavy".toLowerCase()) >= 0 ||
						(token.toLowerCase().indexOf("Bold".toLowerCase()) >= 0 &&
						token.toLowerCase().indexOf("DeBold".toLowerCase()) < 0))
				{
					font = new MccFontData(58, 2, "ゴシックMB101 B");
				}
				else if (token.toLowerCase().indexOf("DeBold".toLowerCase()) >= 0 ||
						token.toLowerCase().indexOf("Medium".toLowerCase()) >= 0)
				{
					font = new MccFontData(55, 2, "ゴシックMB101 M");
				}
				else if (token.toLowerCase().indexOf("Regular".toLowerCase()) >= 0 ||
						token.toLowerCase().indexOf("Light".toLowerCase()) >= 0)
				{
					font = new MccFontData(5, 0, "ゴシックMB101 L");
				}
				else if (token.toLowerCase().indexOf("U".toLowerCase()) >= 0 ||
						token.toLowerCase().indexOf("H".toLowerCase()) >= 0 ||
						(token.toLowerCase().indexOf("B".toLowerCase()) >= 0 &&
						token.toLowerCase().indexOf("DB".toLowerCase()) < 0))
				{
					font = new MccFontData(58, 2, "ゴシックMB101 B");
				}
				else if (token.toLowerCase().indexOf("DB".toLowerCase()) >= 0 ||
						token.toLowerCase().indexOf("M".toLowerCase()) >= 0)
				{
					font = new MccFontData(55, 2, "ゴシックMB101 M");
				}
				else
				{
					font = new MccFontData(5, 0, "ゴシックMB101 L");
				}

				return font;
			}
		}

		// Because the keyword test accepts the generic Latin word gothic, any name containing both
		// bbb and gothic lands here, ahead of the generic fallback.
		if (lowerCaseName.toLowerCase().indexOf("BBB".toLowerCase()) >= 0 &&
				(lowerCaseName.toLowerCase().indexOf("中ゴシック".toLowerCase()) >= 0 ||
				lowerCaseName.toLowerCase().indexOf("Gothic".toLowerCase()) >= 0))
		{
			font = new MccFontData(6, 0, "中ゴシックBBB");

			return font;
		}

		if (lowerCaseName.toLowerCase().indexOf("B101".toLowerCase()) >= 0 &&
				(lowerCaseName.toLowerCase().indexOf("太ゴ".toLowerCase()) >= 0 ||
				lowerCaseName.toLowerCase().indexOf("FutoGo".toLowerCase()) >= 0))
		{
			font = new MccFontData(7, 0, "太ゴB101");

			return font;
		}

		if (lowerCaseName.toLowerCase().indexOf("MB31".toLowerCase()) >= 0 &&
				(lowerCaseName.toLowerCase().indexOf("見出ゴ".toLowerCase()) >= 0 ||
				lowerCaseName.toLowerCase().indexOf("MidashiGo".toLowerCase()) >= 0))
		{
			font = new MccFontData(8, 0, "見出ゴMB31");

			return font;
		}

		index = lowerCaseName.toLowerCase().indexOf("新丸ゴ".toLowerCase());
		index += ((index >= 0) ? "新丸ゴ".length() : 0);
		if (index < 0)
		{
			index = lowerCaseName.toLowerCase().indexOf("ShinMGo".toLowerCase());
			index += ((index >= 0) ? "ShinMGo".length() : 0);
		}
		if (index >= 0)
		{
			token = lowerCaseName.substring(index);
			if (token.toLowerCase().indexOf("Ultra".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("Heavy".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("Bold".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("DeBold".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("Medium".toLowerCase()) >= 0)
			{
				font = new MccFontData(59, 2, "新丸ゴ M");
			}
			else if (token.toLowerCase().indexOf("Regular".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("Light".toLowerCase()) >= 0)
			{
				font = new MccFontData(9, 0, "新丸ゴ L");
			}
			else if (token.toLowerCase().indexOf("U".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("H".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("B".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("DB".toLowerCase()) >= 0 ||
					token.toLowerCase().indexOf("M".toLowerCase()) >= 0)
			{
				font = new MccFontData(59, 2, "新丸ゴ M");
			}
			else
			{
				font = new MccFontData(9, 0, "新丸ゴ L");
			}

			return font;
		}

		// Generic fallbacks come last: sans-style keywords map to one fixed family and serif-style
		// keywords to another. A name such as Sans Serif contains sans and takes this branch
		// before the serif check.
		if (lowerCaseName.toLowerCase().indexOf("ゴシック".toLowerCase()) >= 0 ||
				lowerCaseName.toLowerCase().indexOf("Gothic".toLowerCase()) >= 0 ||
				lowerCaseName.toLowerCase().indexOf("sans".toLowerCase()) >= 0)
		{
			font = new MccFontData(6, 0, "中ゴシックBBB");

			return font;
		}

		if (lowerCaseName.toLowerCase().indexOf("明朝".toLowerCase()) >= 0 ||
				lowerCaseName.toLowerCase().indexOf("Mincho".toLowerCase()) >= 0 ||
				lowerCaseName.toLowerCase().indexOf("serif".toLowerCase()) >= 0)
		{
			font = new MccFontData(1, 0, "リュウミン L");

			return font;
		}

		return null;
	}

	/**
	 * Trims whitespace, then drops at most one leading and one trailing quote, of either kind and
	 * independently, so 'A" gives A. Spaces inside the quotes survive, so a quoted " A " gives A
	 * with its spaces, and a lone quote becomes empty. A null input throws NullPointerException.
	 */
	public static String trimQuotes(String input)
	{
		String output = input.trim().trim();
		
		if (output.startsWith("\"") || output.startsWith("'"))
		{
			output = output.substring(1, output.length());
		}
		
		if (output.endsWith("\"") || output.endsWith("'"))
		{
			output = output.substring(0, output.length() - 1);
		}
		
		return output;
	}
	
	/**
	 * Returns the registered font for this exact path, or analyzes the file and wraps the result
	 * in a new font object that is not yet registered. The path goes into missingNames on every
	 * call, so a repeat call for a path not yet in sortedFonts returns null without analyzing
	 * again. Analysis errors also yield null.
	 */
	public final MccFontData findFont(String fontPath, int fontLocation)
	{
	    String key = fontPath;
	    
		MccFontData mccFontData = (key != null) ? sortedFonts.get(key) : null;
		
		boolean containsKey = missingNames.contains(fontPath);
		
		if (mccFontData == null && !containsKey)
		{
			try
			{
				FontFileAnalyzer.FontFile fontFileData = null;
				
				// Location 3 resolves the path under "." via joinPath; any other location passes
				// the path unchanged.
				if (fontLocation == 3)
				{
					String rootIncluded = BridgeFileUtils.joinPath(".", fontPath);

					fontFileData = nameParser.analyze(context.contentSource, rootIncluded, 3);
				}
				else
				{
					fontFileData = nameParser.analyze(context.contentSource, fontPath, 3);
				}
				
				if (fontFileData != null)
				{
					// The new object is returned without being stored; the caller must pass it to
					// registerFont before name lookups or later findFont calls can find it.
					mccFontData = new MccFontData();
					
					mccFontData.fontFile = fontFileData.fontFile;
					mccFontData.fontFormat = fontFileData.fontFileFormat;
					mccFontData.namingTable = fontFileData.nameTable;
					mccFontData.glyphSetType = 11;
					mccFontData.location = fontLocation;
				}
			}
			catch (Exception e)
			{
				// font could not be analyzed
			}
		}
		
		missingNames.add(fontPath);
		
		return mccFontData;
	}
	
	/**
	 * Indexes a font under all names from its name table and stores it in sortedFonts by its
	 * fontFile. A font whose fontFile is already stored is ignored, so the names from its first
	 * registration stand.
	 */
	public final void registerFont(MccFontData mccFontData)
	{
		MccFontData fontInfo = null;
		FontFileAnalyzer.FontFile.NameTable names = null;

		fontInfo = mccFontData.fontFile != null ? sortedFonts.get(mccFontData.fontFile) : null;

		if (fontInfo != null)
		{
			return;
		}

		names = mccFontData.namingTable;
		
		// Name IDs follow the OpenType name table: 1 and 2 are family and subfamily, 4 the full
		// name, 6 the PostScript name, and 16 and 17 the typographic family and subfamily. The
		// call order matters because buildName replaces a display name only with one from a
		// higher-ranked record, and 16 with 17 runs last so it can override the earlier ones.
		if (names != null)
		{
			Map<Integer, List<FontFileAnalyzer.FontFile.NameTable.NameRecord>> nameRecords;
			
			List<FontFileAnalyzer.FontFile.NameTable.NameRecord> family1List;
			List<FontFileAnalyzer.FontFile.NameTable.NameRecord> family16List;
			
			List<FontFileAnalyzer.FontFile.NameTable.NameRecord> subfamily2List;
			List<FontFileAnalyzer.FontFile.NameTable.NameRecord> subfamily17List;

			nameRecords = names.recordsByNameId;
			
			family1List = nameRecords.get(1);
			subfamily2List = nameRecords.get(2);
			
			indexNames(mccFontData, family1List, subfamily2List);
			
			indexNames(mccFontData, nameRecords.get(4), null);
			indexNames(mccFontData, nameRecords.get(6), null);
			
			family16List = nameRecords.get(16);
			subfamily17List = nameRecords.get(17);
			
			indexNames(mccFontData, family16List, subfamily17List);
		}
		
		{
			String key = mccFontData.fontFile;
			
			sortedFonts.put(key, mccFontData);
		}
	}
	
	/**
	 * For each record in the first list, indexes its bare name, then its pairing with each record
	 * of the second list. A pairing is skipped when buildName returns null because the two records
	 * differ in platform, encoding or language. For example, family Foo with subfamily Bold in the
	 * same language, plus a Bold in another language, yields only Foo and Foo Bold.
	 */
	public final void indexNames(MccFontData fontInfo,
            List<FontFileAnalyzer.FontFile.NameTable.NameRecord> nameRecords1,
            List<FontFileAnalyzer.FontFile.NameTable.NameRecord> nameRecords2)
	{
		String fontName = null;
	
		if (nameRecords1 != null)
		{
			for (FontFileAnalyzer.FontFile.NameTable.NameRecord nameRecord1 : nameRecords1)
			{
				fontName = buildName(fontInfo, nameRecord1, null);
	
				fontInfo.fontDisplayAliasNameSet.add(fontName);
	
				fontsByName.put(fontName, fontInfo);
	
				if (nameRecords2 != null)
				{
					for (FontFileAnalyzer.FontFile.NameTable.NameRecord nameRecord2 : nameRecords2)
					{
						fontName = buildName(fontInfo, nameRecord1, nameRecord2);
	
						if (fontName != null)
						{
							fontInfo.fontDisplayAliasNameSet.add(fontName);
	
							fontsByName.put(fontName, fontInfo);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns record1's value, joined to record2's value by a space when record2 is given and
	 * matches it in platform, encoding and language, and null otherwise. As a side effect it may
	 * update the font's display name and the records that name came from.
	 */
	public final String buildName(MccFontData fontInfo,
            FontFileAnalyzer.FontFile.NameTable.NameRecord nameRecord1,
            FontFileAnalyzer.FontFile.NameTable.NameRecord nameRecord2)
	{
		String fontName = null;
		
		if (nameRecord1 != null)
		{
			fontName = nameRecord1.value;
			
			int nameId = nameRecord1.nameID;
			int platformId = nameRecord1.platformID;
			int encodingId = nameRecord1.encodingID;
			int languageId = nameRecord1.languageID;
			
			if (nameRecord2 != null)
			{
				if (platformId == nameRecord2.platformID &&
						encodingId == nameRecord2.encodingID &&
						languageId == nameRecord2.languageID)
				{
					fontName = SharedHelpers.concatStrings(fontName, " ", nameRecord2.value);
				}
				else
				{
					fontName = null;
				}
			}
			
			if (fontName != null)
			{
				boolean groupTwo = nameRecord2 != null;
				boolean updated = false;
	
				String key = fontName.replaceAll("[ ]+", " ");
				
				// A known family always takes column 2 of its FONT_TABLE row as the display name,
				// replacing whatever was there.
				String[] alias = aliasTable.get(key);
				String japaneseName = (alias != null) ? alias[2] : null;
				
				if (japaneseName == null)
				{
					String existing = fontInfo.fontDisplayName;
					
					// If the existing display name is itself a known family, it is applied again
					// below with this call's records stored, so a known name is never replaced by
					// an unknown one.
					if (existing != null)
					{
						key = existing.replaceAll("[ ]+", " ");
						
						alias = aliasTable.get(key);
						japaneseName = (alias != null) ? alias[2] : null;
						
						if (japaneseName == null)
						{
							// Slot 0 is filled together with the display name below; slot 1 is
							// null when that name came without a subfamily record.
							int nameId1 = fontInfo.fontDisplayNameRecords[0].nameID;
							int platformId1 = fontInfo.fontDisplayNameRecords[0].platformID;
							int languageId1 = fontInfo.fontDisplayNameRecords[0].languageID;
							
							// Rank check: a paired ID 16 name always wins; a bare ID 16 name wins
							// only over another bare ID 16 name; a paired ID 1 name wins unless
							// the current name came from ID 16; a bare ID 1 name wins only over a
							// bare ID 1 name. ID 4 wins only when the current name comes from none
							// of 16, 1 and 4, and ID 6 only when it comes from none of 16, 1, 4
							// and 6. For example, bare Foo from ID 1 is replaced by Foo Bold from
							// ID 1 with 2, and a later ID 4 record leaves it alone.
							boolean group1 = (nameId == 16 && groupTwo)
									|| (nameId == 16 && !groupTwo && nameId1 == 16 && fontInfo.fontDisplayNameRecords[1] == null)
									|| (nameId == 1 && groupTwo && nameId1 != 16)
									|| (nameId == 1 && !groupTwo && nameId1 != 16 && nameId1 == 1 && fontInfo.fontDisplayNameRecords[1] == null)
									|| (nameId == 4 && nameId1 != 16 && nameId1 != 1 && nameId1 != 4)
									|| (nameId == 6 && nameId1 != 16 && nameId1 != 1 && nameId1 != 4 && nameId1 != 6);
							
							boolean group2 = (platformId == 3 && languageId == 0x0411)
									? (platformId1 == 3 && languageId1 != 0x0411)
									: (platformId == 1 && languageId == 11)
									? (platformId1 == 3 && languageId1 != 0x0411 && platformId1 == 1 && languageId1 != 11)
									: (platformId1 == 3 && languageId1 != 0x0411 && platformId1 == 1 && languageId1 != 11);
							
							if ((group1 && group2) || (group1 && !group2))
							{
								updated = true;
							}
						}
					}
					else
					{
						// With no display name yet, the first name built for the font becomes the
						// display name.
						updated = true;
					}
				}
	
				// An unknown name is shown as built, so Foo Bold stays Foo Bold.
				if (japaneseName == null && updated == true)
				{
					japaneseName = fontName;
				}
	
				// fontDisplayName
				if (japaneseName != null)
				{
					fontInfo.fontDisplayName = japaneseName;
					fontInfo.fontDisplayNameRecords[0] = nameRecord1;
					fontInfo.fontDisplayNameRecords[1] = nameRecord2;
				}
			}
		}
		
		// The returned name does not depend on whether the display name changed; indexNames uses
		// it as a lookup key.
		return fontName;
	}
}
