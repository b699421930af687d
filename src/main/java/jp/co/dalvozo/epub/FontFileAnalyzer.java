/*
 * Parses an OpenType font held in memory into a FontFile tree of table objects. analyze loads the
 * whole asset into a byte array and checks its first four bytes, continuing only for the 'OTTO'
 * signature; the 0x00010000 sfnt version, 'ttcf' collections and anything else end in an
 * exception. It then walks the table directory into tableDirectoryMap, decodes the name and post
 * tables whenever they are present, and decodes cmap, head, maxp, hhea and hmtx only when
 * tableKind selects them. Every field read goes through copyBytes, which bounds-checks against the
 * array, and readUnsignedBigEndian, which assembles the bytes as an unsigned big-endian number.
 * Name strings are decoded with a charset chosen by resolveNameString from the static
 * sharedContext tables, so an analyzer must be constructed before that method is used.
 */
package jp.co.dalvozo.epub;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import unnamed.ContentSource;
import unnamed.BridgeFileUtils;
import unnamed.FontNameTables;

/**
 * Each analyze call replaces result with a new FontFile, so the field reflects only the latest
 * call, including a partly filled tree when that call threw.
 */
public final class FontFileAnalyzer
{
	/**
	 * Mutable container filled by analyze; a table field stays null when the directory lacks that
	 * table or, for the optional tables, when its tableKind bit was not set.
	 */
	public static final class FontFile
	{
		/**
		 * Set by analyze from the file signature: 1 for a 0x00010000 sfnt whose lowercased path
		 * contains '.ttf', 2 for other 0x00010000 files, 3 for 'OTTO', 4 for 'ttcf'; it stays 0
		 * when the signature matches none of these.
		 */
		public int fontFileFormat = 0;
		public String fontFile               = null;

		public CmapTable cmapTable   = null;
		public PostTable postTable   = null;
		public NameTable nameTable   = null;

		/**
		 * Keyed by the four-character tag decoded as ISO-8859-1, in directory order; a repeated
		 * tag keeps its first position but its record is replaced by the later one.
		 * Collections.synchronizedMap locks single calls only, so iterating still requires holding
		 * the map's lock.
		 */
		public final Map<String, TableRecord> tableDirectoryMap  = Collections.synchronizedMap(new LinkedHashMap<String, TableRecord>());
		public HeadTable headTable                               = null;
		public MaxpTable maxpTable                               = null;
		public HheaTable hheaTable                               = null;
		public HmtxTable hmtxTable                               = null;
		public OffsetTable offsetTable                           = null;

		public FontFile()
		{
			super();
		}

		@Override
		public final String toString()
		{
			StringBuilder builder = new StringBuilder();

			builder.append("FontFile [");
			builder.append("fontFile=").append(fontFile);
			builder.append(", fontFileFormat=").append(fontFileFormat);
			builder.append(", offsetTable=").append(offsetTable);
			builder.append(", tableDirectoryMap=").append(tableDirectoryMap);
			builder.append(", nameTable=").append(nameTable);
			builder.append(", postTable=").append(postTable);
			builder.append(", cmapTable=").append(cmapTable);
			builder.append(", headTable=").append(headTable);
			builder.append(", maxpTable=").append(maxpTable);
			builder.append(", hheaTable=").append(hheaTable);
			builder.append(", hmtxTable=").append(hmtxTable);
			builder.append("]");

			return builder.toString();
		}

		public static final class NameTable extends TableBase
		{
			public static final class NameRecord extends TableBase
			{
				public int     encodingID   = 0;
				public int       languageID   = 0;
				public int           length       = 0;
				public int           nameID       = 0;
				public int           offset       = 0;
				public int     platformID   = 0;
				/**
				 * Decoded string, or null when no charset resolves for the platform and encoding
				 * pair, the bytes lie outside the file, or decoding throws.
				 */
				public String           value     = null;

				public NameRecord()
				{
					super();
				}

				@Override
				public final String toString()
				{
					StringBuilder builder = new StringBuilder();

					builder.append("NameRecord [");
					builder.append("platformID=").append(platformID);
					builder.append(", encodingID=").append(encodingID);
					builder.append(", languageID=").append(languageID);
					builder.append(", nameID=").append(nameID);
					builder.append(", length=").append(length);
					builder.append(", offset=").append(offset);
					builder.append(", nameValue=").append(value);
					builder.append("]");

					return builder.toString();
				}
			}

			/**
			 * Count read from the table header, including records later dropped for lack of a
			 * decoded string, so it can exceed the total size of the lists in recordsByNameId.
			 */
			public int                                      recordCount    = 0;
			/**
			 * Records grouped by ascending nameID, with file order kept inside each list. Only
			 * records whose value decoded to a non-null string are stored, so an ID whose every
			 * record failed has no key at all.
			 */
			public final SortedMap<Integer, List<NameRecord>>  recordsByNameId = Collections.synchronizedSortedMap(new TreeMap<Integer, List<NameRecord>>());

			public NameTable()
			{
				super();
			}
		}

		public static final class CmapTable extends TableBase
		{
			public static final class CmapEncodingRecord extends TableBase
			{
				public int platformID = 0;
				public int     encodingID = 0;
				/**
				 * Read as unsigned 32 bits and cast to int, so values of 2^31 and above appear
				 * negative; it is stored as read and never followed by this parser.
				 */
				public int     offset     = 0;

				public CmapEncodingRecord()
				{
					super();
				}

				@Override
				public final String toString()
				{
					StringBuilder builder = new StringBuilder();

					builder.append("CmapEncodingRecord [");
					builder.append("platformID=").append(platformID);
					builder.append(", encodingID=").append(encodingID);
					builder.append(", offset=").append(offset);
					builder.append("]");

					return builder.toString();
				}
			}

			/**
			 * Number of encoding records read from the cmap header; the subtables they point at
			 * are not parsed.
			 */
			public int                     subtableCount = 0;
			/**
			 * Raw SortedMap from Integer platformID to a synchronized List of CmapEncodingRecord
			 * in file order; callers must cast the values, as analyze does when adding.
			 */
			public final SortedMap encodingRecordsByPlatform = Collections.synchronizedSortedMap(new TreeMap());

			public CmapTable()
			{
				super();
			}
		}

		public static final class OffsetTable extends TableBase
		{
			/**
			 * Table count from bytes 4-5 of the file; it sets how many 16-byte directory records
			 * analyze reads.
			 */
			public int numTables = 0;

			public OffsetTable()
			{
				super();
			}
		}

		/**
		 * Carries only tableLength; analyze reads the 32-byte header but keeps none of its values.
		 */
		public static final class PostTable extends TableBase
		{
			public PostTable()
			{
				super();
			}
		}

		/**
		 * Directory entry for one table. Its inherited tableLength holds the 16 bytes the
		 * directory record occupies, not the table's own length, which analyze reads and discards.
		 */
		public static final class TableRecord extends TableBase
		{
			/**
			 * Absolute byte position of the table in the file, taken from the directory record;
			 * each table parser starts reading here.
			 */
			public long offset = 0;
			public String tag    = null;

			public TableRecord()
			{
				super();
			}
		}

		/**
		 * Base whose tableLength is the byte span analyze accounts for while reading a structure;
		 * for most tables this is a fixed header size rather than the length recorded in the font.
		 */
		public static class TableBase
		{
			public int tableLength = 0;

			public TableBase()
			{
				super();
			}

			@Override
			public String toString()
			{
				StringBuilder builder = new StringBuilder();

				builder.append("TableBase [");
				builder.append("tableBytes=");
				builder.append(tableLength);
				builder.append("]");

				return builder.toString();
			}
		}

		public static final class HeadTable extends TableBase
		{
			public long  checkSumAdjustment = 0;
			public long  created                 = 0;
			public int   flags                   = 0;
			public short glyphDataFormat    = 0;
			public short indexToLocFormat   = 0;
			public short fontDirectionHint  = 0;
			public int   fontRevision       = 0;
			public int   lowestRecPpem      = 0;
			public int   macStyle                = 0;
			public long  magicNumber             = 0;
			public long  modified                = 0;
			public int   unitsPerEm              = 0;
			public int   version                 = 0;
			public short xMin                    = 0;
			public short xMax                    = 0;
			public short yMin                    = 0;
			public short yMax                    = 0;

			public HeadTable()
			{
				super();
			}

			@Override
			public final String toString()
			{
				StringBuilder builder = new StringBuilder();

				builder.append("FontHeader [");
				builder.append("version=").append(version);
				builder.append(", fontRevision=").append(fontRevision);
				builder.append(", checkSumAdjustment=").append(checkSumAdjustment);
				builder.append(", magicNumber=").append(magicNumber);
				builder.append(", flags=").append(flags);
				builder.append(", unitsPerEm=").append(unitsPerEm);
				builder.append(", created=").append(created);
				builder.append(", modified=").append(modified);
				builder.append(", xMin=").append(xMin);
				builder.append(", yMin=").append(yMin);
				builder.append(", xMax=").append(xMax);
				builder.append(", yMax=").append(yMax);
				builder.append(", macStyle=").append(macStyle);
				builder.append(", lowestRecPPEM=").append(lowestRecPpem);
				builder.append(", fontDirectionHint=").append(fontDirectionHint);
				builder.append(", indexToLocFormat=").append(indexToLocFormat);
				builder.append(", glyphDataFormat=").append(glyphDataFormat);
				builder.append("]");

				return builder.toString();
			}
		}

		/**
		 * Only version and numGlyphs are filled for version 0x00005000; the remaining counters are
		 * filled only for version 0x00010000 and stay 0 otherwise.
		 */
		public static final class MaxpTable extends TableBase
		{
			public int maxComponentDepth       = 0;
			public int maxComponentElements    = 0;
			public int maxContours             = 0;
			public int maxCompositeContours    = 0;
			public int maxCompositePoints      = 0;
			public int maxFunctionDefs         = 0;
			public int maxInstructionDefs      = 0;
			public int maxPoints               = 0;
			public int maxSizeOfInstructions   = 0;
			public int maxStackElements        = 0;
			public int maxStorage              = 0;
			public int maxTwilightPoints       = 0;
			public int maxZones                = 0;
			public int numGlyphs               = 0;
			public int version                 = 0;

			public MaxpTable()
			{
				super();
			}

			@Override
			public final String toString()
			{
				StringBuilder builder = new StringBuilder();

				builder.append("MaximumProfile [");
				builder.append("version=").append(version);
				builder.append(", numGlyphs=").append(numGlyphs);
				builder.append(", maxPoints=").append(maxPoints);
				builder.append(", maxContours=").append(maxContours);
				builder.append(", maxCompositePoints=").append(maxCompositePoints);
				builder.append(", maxCompositeContours=").append(maxCompositeContours);
				builder.append(", maxZones=").append(maxZones);
				builder.append(", maxTwilightPoints=").append(maxTwilightPoints);
				builder.append(", maxStorage=").append(maxStorage);
				builder.append(", maxFunctionDefs=").append(maxFunctionDefs);
				builder.append(", maxInstructionDefs=").append(maxInstructionDefs);
				builder.append(", maxStackElements=").append(maxStackElements);
				builder.append(", maxSizeOfInstructions=").append(maxSizeOfInstructions);
				builder.append(", maxComponentElements=").append(maxComponentElements);
				builder.append(", maxComponentDepth=").append(maxComponentDepth);
				builder.append("]");

				return builder.toString();
			}
		}

		/**
		 * numberOfHMetrics sizes hMetrics in analyze; the short fields are 16-bit values
		 * reinterpreted as signed, as in HeadTable.
		 */
		public static final class HheaTable extends TableBase
		{
			public short ascender              = 0;
			public int   advanceWidthMax       = 0;
			public short caretOffset           = 0;
			public short caretSlopeRise        = 0;
			public short caretSlopeRun         = 0;
			public short descender             = 0;
			public short lineGap               = 0;
			public short metricDataFormat      = 0;
			public short minLeftSideBearing    = 0;
			public short minRightSideBearing   = 0;
			public int   numberOfHMetrics      = 0;
			public int   version               = 0;
			public short xMaxExtent            = 0;

			public HheaTable()
			{
				super();
			}

			@Override
			public final String toString()
			{
				StringBuilder builder = new StringBuilder();

				builder.append("HorizontalHeader [");
				builder.append("version=").append(version);
				builder.append(", ascender=").append(ascender);
				builder.append(", descender=").append(descender);
				builder.append(", lineGap=").append(lineGap);
				builder.append(", advanceWidthMax=").append(advanceWidthMax);
				builder.append(", minLeftSideBearing=").append(minLeftSideBearing);
				builder.append(", minRightSideBearing=").append(minRightSideBearing);
				builder.append(", xMaxExtent=").append(xMaxExtent);
				builder.append(", caretSlopeRise=").append(caretSlopeRise);
				builder.append(", caretSlopeRun=").append(caretSlopeRun);
				builder.append(", caretOffset=").append(caretOffset);
				builder.append(", metricDataFormat=").append(metricDataFormat);
				builder.append(", numberOfHMetrics=").append(numberOfHMetrics);
				builder.append("]");

				return builder.toString();
			}
		}

		public static final class HmtxTable extends TableBase
		{
			/**
			 * One row per long metric: [0] is the unsigned advance width, [1] the left side
			 * bearing sign-extended from 16 bits; the row count equals hhea numberOfHMetrics.
			 */
			public int[][] hMetrics = null;
			/**
			 * Bearings for the glyphs beyond the long metrics, numGlyphs minus numberOfHMetrics
			 * entries; empty when the two counts are equal.
			 */
			public short[] leftSideBearing = null;

			public HmtxTable()
			{
				super();
			}

			@Override
			public final String toString()
			{
				StringBuilder builder = new StringBuilder();

				builder.append("HorizontalMetrics [");
				builder.append("hMetrics=").append(Arrays.toString(hMetrics));
				builder.append(", leftSideBearing=").append(Arrays.toString(leftSideBearing));
				builder.append("]");

				return builder.toString();
			}
		}
	}

	/**
	 * Lookup tables shared by every instance and by the static resolveNameString; created by the
	 * first constructor call and reused afterwards, so it stays null until some analyzer is
	 * constructed.
	 */
	public static FontNameTables sharedContext = null;

	public FontFile result                = null;

	public FontFileAnalyzer()
	{
		super();

		if(sharedContext == null)
			sharedContext = new FontNameTables();

		result = null;
	}

	/**
	 * tableKind is a bit set: 0x4 cmap, 0x8 head, 0x10 hhea, 0x40 maxp, and 0x20 hmtx, which also
	 * pulls in hhea and maxp because hmtx is sized from them. Zero is rejected; other nonzero
	 * values such as 0x1 pass but select no optional table, leaving only name and post. Read
	 * errors, unsupported formats, out-of-range reads and an inconsistent hmtx all surface as
	 * exceptions, with result keeping whatever was filled before.
	 */
	public final FontFile analyze(ContentSource assetSource, String assetPath, int tableKind) throws Exception
	{
		if(0 == tableKind)
			throw new Exception("Invalid table kind. - [" + tableKind + "]");

		// The whole asset is loaded at once; every later offset indexes into this array.
		byte[] fontBytes	= BridgeFileUtils.readBytes(assetSource, assetPath);
		if(fontBytes == null || fontBytes.length == 0)
			throw new Exception("Font data is null. - [" + assetPath + "]");

		if(ByteBuffer.wrap(fontBytes).order() != ByteOrder.BIG_ENDIAN)
			fontBytes = ByteBuffer.wrap(fontBytes).order(ByteOrder.BIG_ENDIAN).array();

		// A new FontFile replaces any earlier result before the signature is checked.
		result = new FontFile();
		result.fontFile = assetPath;

		FontFile.OffsetTable offt = new FontFile.OffsetTable();
		// The first four bytes are the sfnt version or signature; they are read as a number here
		// and as text below.
		byte[] b = copyBytes(fontBytes, 0, 0, 4);
		long t = FontFileAnalyzer.readUnsignedBigEndian(b);
		// 0x00010000 marks TrueType outlines. The format is recorded before throwing, so
		// result.fontFileFormat still tells a caller which kind was refused; the '.ttf' test looks
		// at the lowercased path, not the bytes.
		if(t == 65536L)
		{
			if(-1 != result.fontFile.toLowerCase().lastIndexOf(".ttf"))
			{
				result.fontFileFormat   = 1;
				throw new Exception("Not supported fontfile kind. - [" + toHexString(b) + "]");
			}

			result.fontFileFormat = 2;
			throw new Exception("Not supported fontfile kind. - [" + toHexString(b) + "]");
		}

		// ISO-8859-1 maps each byte to one char, so the four signature bytes become a
		// four-character string; the platform-default fallback runs only if that charset is
		// reported unsupported.
		String s = "";
		try
		{
			s = new String(b, "ISO-8859-1");
		}
		catch(Exception e)
		{
			s = new String(b);
		}

		// The comparison ignores case, so 'otto' is accepted too.
		if(s.equalsIgnoreCase("OTTO"))
		{
			result.fontFileFormat = 3;

			// Offset table: sfntVersion, numTables, searchRange, entrySelector, rangeShift
			FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, 0, 4));
			// Only numTables is kept; the other offset-table fields are read and dropped, but
			// those reads still throw if the file is shorter than 12 bytes.
			offt.numTables = (int)FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, 4, 2));
			FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, 6, 2));
			FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, 8, 2));
			FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, 10, 2));
			offt.tableLength = 12;

			result.offsetTable = offt;
			long l = 12;

			// Each directory record is 16 bytes starting at byte 12, so record i starts at 12 +
			// 16*i; with numTables 3 the loop reads bytes 12 to 59.
			for(int i = 0; i < offt.numTables; i++)
			{
				FontFile.TableRecord tr = new FontFile.TableRecord();
				b = copyBytes(fontBytes, 0, l, 4);
				tr.tag = new String(b, "ISO-8859-1");
				// checkSum
				FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, l + 4, 4));
				b = copyBytes(fontBytes, 0, l + 8, 4);
				// The unsigned 32-bit offset is cast to int; offsets of 2^31 or more turn negative
				// and make copyBytes throw if that table is read.
				tr.offset = (int)FontFileAnalyzer.readUnsignedBigEndian(b);
				// length
				FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, l + 12, 4));
				// Set to the 16-byte record size, which is also the step to the next record.
				tr.tableLength = (int)((l + 16) - l);

				result.tableDirectoryMap.put(tr.tag, tr);

				l = l + tr.tableLength;
			}

			// The name table is parsed whenever the directory has it, regardless of tableKind; a
			// missing table leaves nameTable null.
			FontFile.TableRecord nameEntry = result.tableDirectoryMap.get("name");
			FontFile.NameTable nt = null;

			if(nameEntry != null)
			{
				nt = new FontFile.NameTable();

				long tableStart = nameEntry.offset;
				// format
				FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, tableStart, 2));

				b = copyBytes(fontBytes, 0, tableStart + 2, 2);
				nt.recordCount = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

				// start of the string storage
				b = copyBytes(fontBytes, 0, tableStart + 4, 2);
				// t is reused for the absolute start of string storage, the storage offset plus
				// the table offset, e.g. 342 + 4096 = 4438; each record's string offset is
				// relative to it.
				t = (int)FontFileAnalyzer.readUnsignedBigEndian(b) + nameEntry.offset;

				// Name records are 12 bytes each, following the 6-byte header.
				l = tableStart + 6;
				for(int i = 0; i < nt.recordCount; i++)
				{
					FontFile.NameTable.NameRecord nr = new FontFile.NameTable.NameRecord();
					b = copyBytes(fontBytes, 0, l, 2);
					nr.platformID = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 2, 2);
					nr.encodingID = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 4, 2);
					nr.languageID = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 6, 2);
					nr.nameID = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 8, 2);
					nr.length = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 10, 2);
					nr.offset = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					long recordEnd = l + 12;
					try
					{
						// Charset name resolved from the platform and encoding IDs
						s = FontFileAnalyzer.resolveNameString(nr);
						// Reads nr.length bytes at t + nr.offset; a range past the end throws and
						// is caught below, leaving value null.
						b = copyBytes(fontBytes, t, nr.offset, nr.length);
						// A resolved name of 'java' decodes with the platform default charset; any
						// other name goes to String(byte[], String), and a null charset yields a
						// null value without an exception.
						nr.value = (s != null ? (s.equalsIgnoreCase("java") ? new String(b) : new String(b, s)) : null);
					}
					catch(Exception e)
					{
						nr.value = null;
					}

					// Always 12, the record size; it advances l to the next record.
					nr.tableLength = (int)(recordEnd - l);

					// Records without a decoded value are stored nowhere, though recordCount still
					// counts them.
					if(nr.value != null)
					{
						if(nt.recordsByNameId.get(nr.nameID) == null)
							nt.recordsByNameId.put(nr.nameID, Collections.synchronizedList(new ArrayList<FontFile.NameTable.NameRecord>()));

						nt.recordsByNameId.get(nr.nameID).add(nr);
					}

					l = l + nr.tableLength;
				}

				// tableLength becomes 6 + 12*recordCount plus the byte lengths of stored strings
				// only; e.g. 3 records of which two decoded with lengths 10 and 20 give 6 + 36 +
				// 30 = 72. Strings shared by several records are counted once per record.
				for(Map.Entry<Integer, List<FontFile.NameTable.NameRecord>> entry : nt.recordsByNameId.entrySet())
					for(FontFile.NameTable.NameRecord nr : entry.getValue())
						l += nr.length;

				nt.tableLength = (int)(l - tableStart);
			}

			result.nameTable = nt;

			// Bit 0x4 selects cmap; without it cmapTable stays null even if the font has one.
			if((tableKind & 0x00000004) != 0)
			{
				FontFile.CmapTable ctbl = null;
				if(result.tableDirectoryMap.get("cmap") == null)
					ctbl = null;
				else
				{
					ctbl = new FontFile.CmapTable();

					long tableStart = result.tableDirectoryMap.get("cmap").offset;
					// version
					FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, tableStart, 2));

					b = copyBytes(fontBytes, 0, tableStart + 2, 2);
					ctbl.subtableCount = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					// Encoding records are 8 bytes each after the 4-byte header, so tableLength
					// ends up 4 + 8*subtableCount and excludes the subtables.
					l = tableStart + 4;
					for(int i = 0; i < ctbl.subtableCount; i++)
					{
						FontFile.CmapTable.CmapEncodingRecord cr = new FontFile.CmapTable.CmapEncodingRecord();
						b = copyBytes(fontBytes, 0, l, 2);
						cr.platformID = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, l + 2, 2);
						cr.encodingID = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, l + 4, 4);
						cr.offset = (int)FontFileAnalyzer.readUnsignedBigEndian(b);
						cr.tableLength = (int)((l + 8) - l);
						// Records are bucketed per platformID, creating the list on first sight;
						// file order is kept inside a bucket.
						if(ctbl.encodingRecordsByPlatform.get(cr.platformID) == null)
							ctbl.encodingRecordsByPlatform.put(cr.platformID, Collections.synchronizedList(new ArrayList<FontFile.CmapTable.CmapEncodingRecord>()));

						((List)ctbl.encodingRecordsByPlatform.get(cr.platformID)).add(cr);

						l = l + cr.tableLength;
					}

					ctbl.tableLength = (int)((l - tableStart));
				}

				result.cmapTable = ctbl;
			}

			// Bit 0x8 selects head; its fields sit at fixed offsets and tableLength is fixed at
			// 54.
			if((tableKind & 0x00000008) != 0)
			{
				FontFile.HeadTable htbl = null;
				if(result.tableDirectoryMap.get("head") == null)
					htbl = null;
				else
				{
					htbl = new FontFile.HeadTable();

					l = result.tableDirectoryMap.get("head").offset;
					b = copyBytes(fontBytes, 0, l, 4);
					htbl.version = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 4, 4);
					htbl.fontRevision = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 8, 4);
					htbl.checkSumAdjustment = FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 12, 4);
					htbl.magicNumber = FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 16, 2);
					htbl.flags = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 18, 2);
					htbl.unitsPerEm = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					// created and modified are eight bytes each; readUnsignedBigEndian fills all
					// 64 bits, so a set top bit yields a negative long.
					b = copyBytes(fontBytes, 0, l + 20, 8);
					htbl.created = FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 28, 8);
					htbl.modified = FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 36, 2);
					// The (short) cast keeps the low 16 bits as a signed value: bytes ff f6 read
					// as 65526 become -10.
					htbl.xMin = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 38, 2);
					htbl.yMin = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 40, 2);
					htbl.xMax = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 42, 2);
					htbl.yMax = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 44, 2);
					htbl.macStyle = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 46, 2);
					htbl.lowestRecPpem = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 48, 2);
					htbl.fontDirectionHint = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 50, 2);
					htbl.indexToLocFormat = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 52, 2);
					htbl.glyphDataFormat = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					htbl.tableLength = (int)((l + 54) - l);
				}

				result.headTable = htbl;
			}

			// maxp is parsed for bit 0x40 or for 0x20, since hmtx needs numGlyphs.
			if((tableKind & 0x00000040) != 0 || (tableKind & 0x00000020) != 0)
			{
				FontFile.MaxpTable mtbl = null;
				if(result.tableDirectoryMap.get("maxp") == null)
					mtbl = null;
				else
				{
					mtbl = new FontFile.MaxpTable();

					long tableStart = result.tableDirectoryMap.get("maxp").offset;
					b = copyBytes(fontBytes, 0, tableStart, 4);
					mtbl.version = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, tableStart + 4, 2);
					mtbl.numGlyphs = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					l = tableStart + 6;
					// Version 0x00005000 holds only numGlyphs, so l stays at tableStart + 6 and
					// tableLength is 6; version 0x00010000 reads 13 more fields and gives 32; any
					// other version also stops at 6 with the counters left 0.
					if(mtbl.version == 20480)
						;
					else if(mtbl.version == 65536)
					{
						b = copyBytes(fontBytes, 0, l, 2);
						mtbl.maxPoints = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, tableStart + 8, 2);
						mtbl.maxContours = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, tableStart + 10, 2);
						mtbl.maxCompositePoints = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, tableStart + 12, 2);
						mtbl.maxCompositeContours = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, tableStart + 14, 2);
						mtbl.maxZones = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, tableStart + 16, 2);
						mtbl.maxTwilightPoints = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, tableStart + 18, 2);
						mtbl.maxStorage = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, tableStart + 20, 2);
						mtbl.maxFunctionDefs = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, tableStart + 22, 2);
						mtbl.maxInstructionDefs = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, tableStart + 24, 2);
						mtbl.maxStackElements = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, tableStart + 26, 2);
						mtbl.maxSizeOfInstructions = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, tableStart + 28, 2);
						mtbl.maxComponentElements = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, tableStart + 30, 2);
						mtbl.maxComponentDepth = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						l = tableStart + 32;
					}

					mtbl.tableLength = (int)(l - tableStart);
				}

				result.maxpTable = mtbl;
			}

			// hhea is parsed for bit 0x10 or for 0x20, since hmtx is sized by numberOfHMetrics.
			if((tableKind & 0x00000010) != 0 || (tableKind & 0x00000020) != 0)
			{
				FontFile.HheaTable htbl = null;
				if(result.tableDirectoryMap.get("hhea") == null)
					htbl = null;
				else
				{
					htbl = new FontFile.HheaTable();

					l = result.tableDirectoryMap.get("hhea").offset;
					b = copyBytes(fontBytes, 0, l, 4);
					htbl.version = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 4, 2);
					htbl.ascender = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 6, 2);
					htbl.descender = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 8, 2);
					htbl.lineGap = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 10, 2);
					htbl.advanceWidthMax = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 12, 2);
					htbl.minLeftSideBearing = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 14, 2);
					htbl.minRightSideBearing = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 16, 2);
					htbl.xMaxExtent = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 18, 2);
					htbl.caretSlopeRise = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 20, 2);
					htbl.caretSlopeRun = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 22, 2);
					htbl.caretOffset = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					// four reserved fields are skipped
					b = copyBytes(fontBytes, 0, l + 32, 2);
					htbl.metricDataFormat = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

					b = copyBytes(fontBytes, 0, l + 34, 2);
					// numberOfHMetrics is unsigned 16-bit, 0 to 65535; tableLength is fixed at 36.
					htbl.numberOfHMetrics = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

					htbl.tableLength = (int)((l + 36) - l);
				}

				result.hheaTable = htbl;
			}

			// Bit 0x20 selects hmtx. Because the same bit forced maxp and hhea above, a null there
			// here means the font lacks one of those tables, which is reported as an invalid hmtx.
			if((tableKind & 0x00000020) != 0)
			{
				FontFile.HmtxTable htbl = null;
				if(result.tableDirectoryMap.get("hmtx") == null)
					htbl = null;
				else
				{
					htbl = new FontFile.HmtxTable();

					if(result.hheaTable == null || result.maxpTable == null)
						throw new Exception("Invalid hmtx table. - [" + assetPath + "]");

					long tableStart = result.tableDirectoryMap.get("hmtx").offset;
					int metricCount = result.hheaTable.numberOfHMetrics;
					// numberOfHMetrics may not exceed numGlyphs, or bearingCount below would be
					// negative. Example: numGlyphs 100 and numberOfHMetrics 90 read 90 four-byte
					// metrics and 10 two-byte bearings, so tableLength is 360 + 20 = 380.
					if(metricCount < 0 || result.maxpTable.numGlyphs < metricCount)
						throw new Exception("Invalid hmtx table. - [" + assetPath + "]");

					htbl.hMetrics = new int[metricCount][2];
					l = tableStart;
					for(int i = 0; i < metricCount; i++)
					{
						b = copyBytes(fontBytes, 0, l, 2);
						htbl.hMetrics[i][0] = (int)FontFileAnalyzer.readUnsignedBigEndian(b);

						b = copyBytes(fontBytes, 0, l + 2, 2);
						// Cast to short before widening, so this column holds the signed bearing,
						// unlike the unsigned advance width in column 0.
						htbl.hMetrics[i][1] = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

						l = l + 4;
					}

					int bearingCount = result.maxpTable.numGlyphs - metricCount;
					htbl.leftSideBearing = new short[bearingCount];
					for(int i = 0; i < bearingCount; i++)
					{
						b = copyBytes(fontBytes, 0, l, 2);
						htbl.leftSideBearing[i] = (short)FontFileAnalyzer.readUnsignedBigEndian(b);

						l = l + 2;
					}

					htbl.tableLength = (int)((l - tableStart));
				}

				result.hmtxTable = htbl;
			}

			// post is parsed whenever present, independent of tableKind.
			FontFile.PostTable ptbl = null;
			if(result.tableDirectoryMap.get("post") == null)
				ptbl = null;
			else
			{
				ptbl = new FontFile.PostTable();

				l = result.tableDirectoryMap.get("post").offset;
				// Fields are read but not stored
				FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, l, 4));
				FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, l + 4, 4));
				FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, l + 8, 2));
				FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, l + 10, 2));
				FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, l + 12, 4));
				FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, l + 16, 4));
				FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, l + 20, 4));
				FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, l + 24, 4));
				FontFileAnalyzer.readUnsignedBigEndian(copyBytes(fontBytes, 0, l + 28, 4));

				// Fixed at 32 bytes; the reads above throw if the header runs past the end of the
				// file.
				ptbl.tableLength = (int)(l + 32 - l);
			}

			result.postTable = ptbl;
		}

		else if(s.equalsIgnoreCase("ttcf"))
		{
			// 'ttcf' marks a font collection; the format is recorded, then refused.
			result.fontFileFormat = 4;

			throw new Exception("Not supported fontfile kind. - [" + toHexString(b) + "]");
		}

		else
			throw new Exception("Invalid fontfile kind. - [" + toHexString(b) + "]");

		// Reached only on the 'OTTO' path; the same object stays in the result field.
		return result;
	}

	/**
	 * Returns a new array of size bytes starting at startPosition + length, the second parameter
	 * acting as an offset added to the first; copyBytes(data, 4438, 20, 10) copies
	 * data[4458..4467]. The range check runs before the int casts, so a passing check also makes
	 * both casts exact. Size 0 returns an empty array; a null array, a negative size or start, or
	 * an end past b.length throws IndexOutOfBoundsException.
	 */
	public static byte[] copyBytes(byte[] b, long startPosition, long length, long size)
	{
		long start = startPosition + length;
		if(b == null || size < 0 || start < 0 || start + size > b.length)
			throw new IndexOutOfBoundsException("Font data out of range. - [" + start + ", " + size + "]");

		int j = (int)start;
		int k = (int)size;

		byte[] result = new byte[k];
		for(int i = 0; i < k; i++)
			result[i] = b[j + i];

		return result;
	}

	/**
	 * Chooses one of four lookup maps by platformID 0-3, looks up encodingID, and returns element
	 * 2 of the stored String[] as the charset name. It returns null when the platform is above 3,
	 * no entry exists, the array has fewer than three elements, or element 2 is the text 'null' in
	 * any case. Requires sharedContext to be non-null, which holds once any analyzer has been
	 * constructed.
	 */
	public static String resolveNameString(FontFile.NameTable.NameRecord nameRecord)
	{
		int pid = nameRecord.platformID;
		int eid = nameRecord.encodingID;
		String[] s = null;

		if(pid == 0)
			s = (String[])sharedContext.unicodeEncodingMap.get(eid);
		else if(pid == 1)
			s = (String[])sharedContext.macScriptMap.get(eid);
		else if(pid == 2)
			s = (String[])sharedContext.isoEncodingMap.get(eid);
		else if(pid == 3)
			s = (String[])sharedContext.windowsEncodingMap.get(eid);

		String result = null;
		if(s != null && s.length >= 3)
		{
			if(s[2].equalsIgnoreCase("null"))
				result = null;
			else
				result = s[2];
		}

		return result;
	}

	/**
	 * Accumulates bytes most significant first; masking with 0xff keeps negative bytes from
	 * sign-extending. Example: 00 01 00 00 gives 65536. Eight bytes fill the whole long, so a
	 * leading byte of 0x80 or more gives a negative result; an empty array gives 0, and beyond
	 * eight bytes the leading ones are shifted out.
	 */
	public static long readUnsignedBigEndian(byte[] b)
	{
		long l = 0;

		for(int i = 0; i < b.length; i++)
		{
			l = l << 8;
			l = l | (b[i] & 0xff);
		}

		return l;
	}

	/**
	 * Two lowercase hex digits per byte separated by single spaces, e.g. {0x00, 0x01, 0xff} gives
	 * '00 01 ff'; an empty array gives an empty string. analyze uses it to show the refused
	 * signature in exception messages.
	 */
	public static String toHexString(byte[] b)
	{
		StringBuilder sb = new StringBuilder();

		for(int i = 0; i < b.length; i++)
		{
			sb.append(String.format("%02x", b[i] & 0xff));
			if(i != b.length - 1)
				sb.append(" ");
		}

		return sb.toString();
	}

	@Override
	public final String toString()
	{
		StringBuilder builder = new StringBuilder();

		builder.append("FontFileAnalyzer [");
		builder.append("result=").append(result);
		builder.append("]");

		return builder.toString();
	}
}
