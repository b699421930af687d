/*
 * Builds lookup tables that turn the numeric codes found in font naming data (font kinds, name
 * IDs, platform IDs, per-platform encoding IDs, and Windows and Mac language IDs) into readable
 * text. Static two-dimensional string arrays hold the rows, each starting with its code written as
 * a string. The static initializer fills them once. Each constructor call then parses that first
 * column into an Integer key and stores the whole row in one of nine synchronized sorted maps.
 * Callers look a code up with get on the matching map and read index 1, and index 2 where the row
 * has a third entry.
 */
package unnamed;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Each instance owns its own nine maps, but the maps hold references to the same String[] row
 * objects as the static arrays and every other instance, not copies. Writing into a row obtained
 * from any map therefore changes it everywhere.
 */
public final class FontNameTables
{
    /**
     * Keys are Integer codes 1 to 4 and values are fontTypes rows, so get(2) yields {"2",
     * "OpenType(TrueType Outlines)"}. The map is declared raw, so callers must cast values to
     * String[]. A code with no row gives null.
     */
    public final SortedMap fontTypeMap = Collections.synchronizedSortedMap(new TreeMap());
    
    /**
     * Keys run 0 to 22, one per name ID. Single calls lock the map, but iterating keySet or
     * entrySet needs an explicit synchronized block on the map itself, as
     * Collections.synchronizedSortedMap requires.
     */
    public final SortedMap nameIdMap = Collections.synchronizedSortedMap(new TreeMap());
    
    /**
     * Keys run 0 to 4. Nothing here links a platform code to one of the encoding maps below;
     * picking the map that fits a platform is left to callers.
     */
    public final SortedMap platformMap = Collections.synchronizedSortedMap(new TreeMap());
    
    /**
     * Keys run 0 to 6. Rows carry a third entry such as "UTF-16" or "UTF-32", but for codes 0 and
     * 1 that entry is "Java" rather than a character-set name, so it cannot be passed on blindly
     * as one.
     */
    public final SortedMap unicodeEncodingMap = Collections.synchronizedSortedMap(new TreeMap());
    
    /**
     * Keys run 0 to 32. Only codes 0, 1 and 8 carry a non-null third entry, so get(3) returns
     * {"3", "Korean", null} and callers reading index 2 must handle null.
     */
    public final SortedMap macScriptMap = Collections.synchronizedSortedMap(new TreeMap());
    
    /**
     * Keys run 0 to 2, and every row has a non-null third entry.
     */
    public final SortedMap isoEncodingMap = Collections.synchronizedSortedMap(new TreeMap());
    
    /**
     * Keys run 0 to 10. Codes 3, 7, 8 and 9 have a null third entry.
     */
    public final SortedMap windowsEncodingMap = Collections.synchronizedSortedMap(new TreeMap());
    
    /**
     * Keys are the numeric values of the hex codes, not their digits read as decimal: row "0409"
     * is stored under 1033, so get(1033) finds {"0409", "English", "United States"} while get(409)
     * finds nothing. Iteration therefore follows numeric value. Index 1 is the language and index
     * 2 the region.
     */
    public final SortedMap windowsLanguageMap = Collections.synchronizedSortedMap(new TreeMap());
    
    /**
     * Keys cover 0 to 94 and 128 to 150 with nothing in between, so get(100) returns null while
     * get(128) returns {"128", "Welsh"}.
     */
    public final SortedMap macLanguageMap = Collections.synchronizedSortedMap(new TreeMap());
    
    /**
     * Rows are {code, description}. The first element of every row in these arrays must parse with
     * Integer.parseInt, or the constructor throws NumberFormatException. final fixes only the
     * array reference: replacing a row before an instance is built changes that instance's map,
     * while maps built earlier keep the old row object.
     */
    public static final String[][] fontTypes;
    
    /**
     * Rows appear in code order 0 through 22, so each row's index equals its code.
     */
    public static final String[][] nameIds;
    
    /**
     * Rows are {code, description} for the five platform codes 0 to 4.
     */
    public static final String[][] platformIds;
    
    /**
     * Rows are {code, description, name}, three elements each.
     */
    public static final String[][] unicodeEncodings;
    
    /**
     * Rows are {code, script, name}, where the name is null in all but three rows.
     */
    public static final String[][] macScripts;
    
    /**
     * Rows are {code, description, name}, each name non-null.
     */
    public static final String[][] isoEncodings;
    
    /**
     * Rows are {code, description, name}. Codes 7 to 9 are rows described as reserved, and their
     * name is null.
     */
    public static final String[][] windowsEncodings;
    
    /**
     * Rows are {hex code, language, region}. The codes are four hex digits parsed with radix 16,
     * which accepts either letter case, so "140c" works as well as "140C".
     */
    public static final String[][] windowsLanguages;
    
    /**
     * Rows are {code, language} with decimal codes, and they skip from 94 to 128.
     */
    public static final String[][] macLanguages;
    
    /**
     * The static initializer has always run before this point, because class initialization
     * precedes any constructor, so the arrays read here are filled. If two rows ever shared a key,
     * put would keep only the later row, and the map would hold fewer entries than the loop count.
     */
    public FontNameTables() {
        // Each loop bound is a fixed count rather than the array's length. Rows appended to an
        // array stay out of its map until the count is raised, and a count above the length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; ++i) {
            // Integer.parseInt("3") gives 3, which is autoboxed to the Integer key. The value
            // stored is the row itself, code included.
            this.fontTypeMap.put(Integer.parseInt(FontNameTables.fontTypes[i][0]), FontNameTables.fontTypes[i]);
        }
        // The count 23 covers name IDs 0 through 22.
        for (int i = 0; i < 23; ++i) {
            this.nameIdMap.put(Integer.parseInt(FontNameTables.nameIds[i][0]), FontNameTables.nameIds[i]);
        }
        for (int i = 0; i < 5; ++i) {
            this.platformMap.put(Integer.parseInt(FontNameTables.platformIds[i][0]), FontNameTables.platformIds[i]);
        }
        for (int i = 0; i < 7; ++i) {
            this.unicodeEncodingMap.put(Integer.parseInt(FontNameTables.unicodeEncodings[i][0]), FontNameTables.unicodeEncodings[i]);
        }
        // The count 33 covers script codes 0 through 32.
        for (int i = 0; i < 33; ++i) {
            this.macScriptMap.put(Integer.parseInt(FontNameTables.macScripts[i][0]), FontNameTables.macScripts[i]);
        }
        for (int i = 0; i < 3; ++i) {
            this.isoEncodingMap.put(Integer.parseInt(FontNameTables.isoEncodings[i][0]), FontNameTables.isoEncodings[i]);
        }
        for (int i = 0; i < 11; ++i) {
            // The count 11 covers encoding codes 0 through 10.
            this.windowsEncodingMap.put(Integer.parseInt(FontNameTables.windowsEncodings[i][0]), FontNameTables.windowsEncodings[i]);
        }
        // Windows language IDs are hexadecimal
        for (int i = 0; i < 205; ++i) {
            // Example: "0C09" parses to 12 * 256 + 9 = 3081, which becomes the key for {"0C09",
            // "English", "Australia"}.
            this.windowsLanguageMap.put(Integer.parseInt(FontNameTables.windowsLanguages[i][0], 16), FontNameTables.windowsLanguages[i]);
        }
        for (int i = 0; i < 118; ++i) {
            // The count 118 is 95 codes from 0 to 94 plus 23 codes from 128 to 150.
            this.macLanguageMap.put(Integer.parseInt(FontNameTables.macLanguages[i][0]), FontNameTables.macLanguages[i]);
        }
    }
    
    static {
        // These assignments run once at class initialization, so every instance's maps are built
        // from the same filled arrays.
        fontTypes = new String[][] { { "1", "TrueType" }, { "2", "OpenType(TrueType Outlines)" }, { "3", "OpenType(PostScript Outlines)" }, { "4", "TrueType Collections" } };
        nameIds = new String[][] { { "0", "Copyright notice" }, { "1", "Font Family name" }, { "2", "Font Subfamily name" }, { "3", "Unique font identifier" }, { "4", "Full font name" }, { "5", "Version string" }, { "6", "Postscript name" }, { "7", "Trademark" }, { "8", "Manufacturer Name" }, { "9", "Designer name" }, { "10", "Description" }, { "11", "URL Vendor" }, { "12", "URL Designer" }, { "13", "License Description" }, { "14", "License Info URL" }, { "15", "Reserved" }, { "16", "Preferred Family" }, { "17", "Preferred Subfamily" }, { "18", "Compatible Full (Macintosh only)" }, { "19", "Sample text" }, { "20", "PostScript CID findfont name" }, { "21", "WWS Family Name" }, { "22", "WWS Subfamily Name" } };
        platformIds = new String[][] { { "0", "Unicode" }, { "1", "Macintosh" }, { "2", "ISO [deprecated]" }, { "3", "Windows" }, { "4", "Custom" } };
        // The third column holds "UTF-16" for codes 3 and 5 and "UTF-32" for codes 4 and 6.
        unicodeEncodings = new String[][] { { "0", "Unicode 1.0 semantics", "Java" }, { "1", "Unicode 1.1 semantics", "Java" }, { "2", "ISO/IEC 10646 semantics", "ISO-10646-UCS-2" }, { "3", "Unicode 2.0 and onwards semantics; Unicode BMP only (cmap subtable formats 0-4-6).", "UTF-16" }, { "4", "Unicode 2.0 and onwards semantics; Unicode full repertoire (cmap subtable formats 0-4-6-10-12).", "UTF-32" }, { "5", "Unicode Variation Sequences (cmap subtable format 14).", "UTF-16" }, { "6", "Unicode full repertoire (cmap subtable formats 0-4-6-10-12-13).", "UTF-32" } };
        // The third column is filled only for Roman, Japanese and RSymbol.
        macScripts = new String[][] { { "0", "Roman", "MacRoman" }, { "1", "Japanese", "Shift_JIS" }, { "2", "Chinese (Traditional)", null }, { "3", "Korean", null }, { "4", "Arabic", null }, { "5", "Hebrew", null }, { "6", "Greek", null }, { "7", "Russian", null }, { "8", "RSymbol", "MacSymbol" }, { "9", "Devanagari", null }, { "10", "Gurmukhi", null }, { "11", "Gujarati", null }, { "12", "Oriya", null }, { "13", "Bengali", null }, { "14", "Tamil", null }, { "15", "Telugu", null }, { "16", "Kannada", null }, { "17", "Malayalam", null }, { "18", "Sinhalese", null }, { "19", "Burmese", null }, { "20", "Khmer", null }, { "21", "Thai", null }, { "22", "Laotian", null }, { "23", "Georgian", null }, { "24", "Armenian", null }, { "25", "Chinese (Simplified)", null }, { "26", "Tibetan", null }, { "27", "Mongolian", null }, { "28", "Geez", null }, { "29", "Slavic", null }, { "30", "Vietnamese", null }, { "31", "Sindhi", null }, { "32", "Uninterpreted", null } };
        isoEncodings = new String[][] { { "0", "7-bit ASCII", "US-ASCII" }, { "1", "ISO 10646", "ISO-10646-UCS-2" }, { "2", "ISO 8859-1", "ISO-8859-1" } };
        // Code 0, described as Symbol, maps to "ISO-8859-1", and code 3, described as PRC, has no
        // name.
        windowsEncodings = new String[][] { { "0", "Symbol", "ISO-8859-1" }, { "1", "Unicode BMP (UCS-2)", "UTF-16" }, { "2", "ShiftJIS", "Shift_JIS" }, { "3", "PRC", null }, { "4", "Big5", "Big5_HKSCS" }, { "5", "Wansung", "EUC-KR" }, { "6", "Johab", "x-Johab" }, { "7", "Reserved", null }, { "8", "Reserved", null }, { "9", "Reserved", null }, { "10", "Unicode UCS-4", "UTF-32" } };
        // Several languages repeat with different regions, each under its own code; Arabic, for
        // example, appears with sixteen regions.
        windowsLanguages = new String[][] { { "0436", "Afrikaans", "South Africa" }, { "041C", "Albanian", "Albania" }, { "0484", "Alsatian", "France" }, { "045E", "Amharic", "Ethiopia" }, { "1401", "Arabic", "Algeria" }, { "3C01", "Arabic", "Bahrain" }, { "0C01", "Arabic", "Egypt" }, { "0801", "Arabic", "Iraq" }, { "2C01", "Arabic", "Jordan" }, { "3401", "Arabic", "Kuwait" }, { "3001", "Arabic", "Lebanon" }, { "1001", "Arabic", "Libya" }, { "1801", "Arabic", "Morocco" }, { "2001", "Arabic", "Oman" }, { "4001", "Arabic", "Qatar" }, { "0401", "Arabic", "Saudi Arabia" }, { "2801", "Arabic", "Syria" }, { "1C01", "Arabic", "Tunisia" }, { "3801", "Arabic", "U.A.E." }, { "2401", "Arabic", "Yemen" }, { "042B", "Armenian", "Armenia" }, { "044D", "Assamese", "India" }, { "082C", "Azeri (Cyrillic)", "Azerbaijan" }, { "042C", "Azeri (Latin)", "Azerbaijan" }, { "046D", "Bashkir", "Russia" }, { "042D", "Basque", "Basque" }, { "0423", "Belarusian", "Belarus" }, { "0845", "Bengali", "Bangladesh" }, { "0445", "Bengali", "India" }, { "201A", "Bosnian (Cyrillic)", "Bosnia and Herzegovina" }, { "141A", "Bosnian (Latin)", "Bosnia and Herzegovina" }, { "047E", "Breton", "France" }, { "0402", "Bulgarian", "Bulgaria" }, { "0403", "Catalan", "Catalan" }, { "0C04", "Chinese", "Hong Kong S.A.R." }, { "1404", "Chinese", "Macao S.A.R." }, { "0804", "Chinese", "People's Republic of China" }, { "1004", "Chinese", "Singapore" }, { "0404", "Chinese", "Taiwan" }, { "0483", "Corsican", "France" }, { "041A", "Croatian", "Croatia" }, { "101A", "Croatian (Latin)", "Bosnia and Herzegovina" }, { "0405", "Czech", "Czech Republic" }, { "0406", "Danish", "Denmark" }, { "048C", "Dari", "Afghanistan" }, { "0465", "Divehi", "Maldives" }, { "0813", "Dutch", "Belgium" }, { "0413", "Dutch", "Netherlands" }, { "0C09", "English", "Australia" }, { "2809", "English", "Belize" }, { "1009", "English", "Canada" }, { "2409", "English", "Caribbean" }, { "4009", "English", "India" }, { "1809", "English", "Ireland" }, { "2009", "English", "Jamaica" }, { "4409", "English", "Malaysia" }, { "1409", "English", "New Zealand" }, { "3409", "English", "Republic of the Philippines" }, { "4809", "English", "Singapore" }, { "1C09", "English", "South Africa" }, { "2C09", "English", "Trinidad and Tobago" }, { "0809", "English", "United Kingdom" }, { "0409", "English", "United States" }, { "3009", "English", "Zimbabwe" }, { "0425", "Estonian", "Estonia" }, { "0438", "Faroese", "Faroe Islands" }, { "0464", "Filipino", "Philippines" }, { "040B", "Finnish", "Finland" }, { "080C", "French", "Belgium" }, { "0C0C", "French", "Canada" }, { "040C", "French", "France" }, { "140c", "French", "Luxembourg" }, { "180C", "French", "Principality of Monoco" }, { "100C", "French", "Switzerland" }, { "0462", "Frisian", "Netherlands" }, { "0456", "Galician", "Galician" }, { "0437", "Georgian", "Georgia" }, { "0C07", "German", "Austria" }, { "0407", "German", "Germany" }, { "1407", "German", "Liechtenstein" }, { "1007", "German", "Luxembourg" }, { "0807", "German", "Switzerland" }, { "0408", "Greek", "Greece" }, { "046F", "Greenlandic", "Greenland" }, { "0447", "Gujarati", "India" }, { "0468", "Hausa (Latin)", "Nigeria" }, { "040D", "Hebrew", "Israel" }, { "0439", "Hindi", "India" }, { "040E", "Hungarian", "Hungary" }, { "040F", "Icelandic", "Iceland" }, { "0470", "Igbo", "Nigeria" }, { "0421", "Indonesian", "Indonesia" }, { "045D", "Inuktitut", "Canada" }, { "085D", "Inuktitut (Latin)", "Canada" }, { "083C", "Irish", "Ireland" }, { "0434", "isiXhosa", "South Africa" }, { "0435", "isiZulu", "South Africa" }, { "0410", "Italian", "Italy" }, { "0810", "Italian", "Switzerland" }, { "0411", "Japanese", "Japan" }, { "044B", "Kannada", "India" }, { "043F", "Kazakh", "Kazakhstan" }, { "0453", "Khmer", "Cambodia" }, { "0486", "K'iche", "Guatemala" }, { "0487", "Kinyarwanda", "Rwanda" }, { "0441", "Kiswahili", "Kenya" }, { "0457", "Konkani", "India" }, { "0412", "Korean", "Korea" }, { "0440", "Kyrgyz", "Kyrgyzstan" }, { "0454", "Lao", "Lao P.D.R." }, { "0426", "Latvian", "Latvia" }, { "0427", "Lithuanian", "Lithuania" }, { "082E", "Lower Sorbian", "Germany" }, { "046E", "Luxembourgish", "Luxembourg" }, { "042F", "Macedonian (FYROM)", "Former Yugoslav Republic of Macedonia" }, { "083E", "Malay", "Brunei Darussalam" }, { "043E", "Malay", "Malaysia" }, { "044C", "Malayalam", "India" }, { "043A", "Maltese", "Malta" }, { "0481", "Maori", "New Zealand" }, { "047A", "Mapudungun", "Chile" }, { "044E", "Marathi", "India" }, { "047C", "Mohawk", "Mohawk" }, { "0450", "Mongolian (Cyrillic)", "Mongolia" }, { "0850", "Mongolian (Traditional)", "People's Republic of China" }, { "0461", "Nepali", "Nepal" }, { "0414", "Norwegian (Bokmal)", "Norway" }, { "0814", "Norwegian (Nynorsk)", "Norway" }, { "0482", "Occitan", "France" }, { "0448", "Odia (formerly Oriya)", "India" }, { "0463", "Pashto", "Afghanistan" }, { "0415", "Polish", "Poland" }, { "0416", "Portuguese", "Brazil" }, { "0816", "Portuguese", "Portugal" }, { "0446", "Punjabi", "India" }, { "046B", "Quechua", "Bolivia" }, { "086B", "Quechua", "Ecuador" }, { "0C6B", "Quechua", "Peru" }, { "0418", "Romanian", "Romania" }, { "0417", "Romansh", "Switzerland" }, { "0419", "Russian", "Russia" }, { "243B", "Sami (Inari)", "Finland" }, { "103B", "Sami (Lule)", "Norway" }, { "143B", "Sami (Lule)", "Sweden" }, { "0C3B", "Sami (Northern)", "Finland" }, { "043B", "Sami (Northern)", "Norway" }, { "083B", "Sami (Northern)", "Sweden" }, { "203B", "Sami (Skolt)", "Finland" }, { "183B", "Sami (Southern)", "Norway" }, { "1C3B", "Sami (Southern)", "Sweden" }, { "044F", "Sanskrit", "India" }, { "1C1A", "Serbian (Cyrillic)", "Bosnia and Herzegovina" }, { "0C1A", "Serbian (Cyrillic)", "Serbia" }, { "181A", "Serbian (Latin)", "Bosnia and Herzegovina" }, { "081A", "Serbian (Latin)", "Serbia" }, { "046C", "Sesotho sa Leboa", "South Africa" }, { "0432", "Setswana", "South Africa" }, { "045B", "Sinhala", "Sri Lanka" }, { "041B", "Slovak", "Slovakia" }, { "0424", "Slovenian", "Slovenia" }, { "2C0A", "Spanish", "Argentina" }, { "400A", "Spanish", "Bolivia" }, { "340A", "Spanish", "Chile" }, { "240A", "Spanish", "Colombia" }, { "140A", "Spanish", "Costa Rica" }, { "1C0A", "Spanish", "Dominican Republic" }, { "300A", "Spanish", "Ecuador" }, { "440A", "Spanish", "El Salvador" }, { "100A", "Spanish", "Guatemala" }, { "480A", "Spanish", "Honduras" }, { "080A", "Spanish", "Mexico" }, { "4C0A", "Spanish", "Nicaragua" }, { "180A", "Spanish", "Panama" }, { "3C0A", "Spanish", "Paraguay" }, { "280A", "Spanish", "Peru" }, { "500A", "Spanish", "Puerto Rico" }, { "0C0A", "Spanish (Modern Sort)", "Spain" }, { "040A", "Spanish (Traditional Sort)", "Spain" }, { "540A", "Spanish", "United States" }, { "380A", "Spanish", "Uruguay" }, { "200A", "Spanish", "Venezuela" }, { "081D", "Sweden", "Finland" }, { "041D", "Swedish", "Sweden" }, { "045A", "Syriac", "Syria" }, { "0428", "Tajik (Cyrillic)", "Tajikistan" }, { "085F", "Tamazight (Latin)", "Algeria" }, { "0449", "Tamil", "India" }, { "0444", "Tatar", "Russia" }, { "044A", "Telugu", "India" }, { "041E", "Thai", "Thailand" }, { "0451", "Tibetan", "PRC" }, { "041F", "Turkish", "Turkey" }, { "0442", "Turkmen", "Turkmenistan" }, { "0480", "Uighur", "PRC" }, { "0422", "Ukrainian", "Ukraine" }, { "042E", "Upper Sorbian", "Germany" }, { "0420", "Urdu", "Islamic Republic of Pakistan" }, { "0843", "Uzbek (Cyrillic)", "Uzbekistan" }, { "0443", "Uzbek (Latin)", "Uzbekistan" }, { "042A", "Vietnamese", "Vietnam" }, { "0452", "Welsh", "United Kingdom" }, { "0488", "Wolof", "Senegal" }, { "0485", "Yakut", "Russia" }, { "0478", "Yi", "PRC" }, { "046A", "Yoruba", "Nigeria" } };
        // The codes skip from 94 to 128, so the row count is smaller than the largest code plus
        // one.
        macLanguages = new String[][] { { "0", "English" }, { "1", "French" }, { "2", "German" }, { "3", "Italian" }, { "4", "Dutch" }, { "5", "Swedish" }, { "6", "Spanish" }, { "7", "Danish" }, { "8", "Portuguese" }, { "9", "Norwegian" }, { "10", "Hebrew" }, { "11", "Japanese" }, { "12", "Arabic" }, { "13", "Finnish" }, { "14", "Greek" }, { "15", "Icelandic" }, { "16", "Maltese" }, { "17", "Turkish" }, { "18", "Croatian" }, { "19", "Chinese (Traditional)" }, { "20", "Urdu" }, { "21", "Hindi" }, { "22", "Thai" }, { "23", "Korean" }, { "24", "Lithuanian" }, { "25", "Polish" }, { "26", "Hungarian" }, { "27", "Estonian" }, { "28", "Latvian" }, { "29", "Sami" }, { "30", "Faroese" }, { "31", "Farsi/Persian" }, { "32", "Russian" }, { "33", "Chinese (Simplified)" }, { "34", "Flemish" }, { "35", "Irish Gaelic" }, { "36", "Albanian" }, { "37", "Romanian" }, { "38", "Czech" }, { "39", "Slovak" }, { "40", "Slovenian" }, { "41", "Yiddish" }, { "42", "Serbian" }, { "43", "Macedonian" }, { "44", "Bulgarian" }, { "45", "Ukrainian" }, { "46", "Byelorussian" }, { "47", "Uzbek" }, { "48", "Kazakh" }, { "49", "Azerbaijani (Cyrillic script)" }, { "50", "Azerbaijani (Arabic script)" }, { "51", "Armenian" }, { "52", "Georgian" }, { "53", "Moldavian" }, { "54", "Kirghiz" }, { "55", "Tajiki" }, { "56", "Turkmen" }, { "57", "Mongolian (Mongolian script)" }, { "58", "Mongolian (Cyrillic script)" }, { "59", "Pashto" }, { "60", "Kurdish" }, { "61", "Kashmiri" }, { "62", "Sindhi" }, { "63", "Tibetan" }, { "64", "Nepali" }, { "65", "Sanskrit" }, { "66", "Marathi" }, { "67", "Bengali" }, { "68", "Assamese" }, { "69", "Gujarati" }, { "70", "Punjabi" }, { "71", "Oriya" }, { "72", "Malayalam" }, { "73", "Kannada" }, { "74", "Tamil" }, { "75", "Telugu" }, { "76", "Sinhalese" }, { "77", "Burmese" }, { "78", "Khmer" }, { "79", "Lao" }, { "80", "Vietnamese" }, { "81", "Indonesian" }, { "82", "Tagalong" }, { "83", "Malay (Roman script)" }, { "84", "Malay (Arabic script)" }, { "85", "Amharic" }, { "86", "Tigrinya" }, { "87", "Galla" }, { "88", "Somali" }, { "89", "Swahili" }, { "90", "Kinyarwanda/Ruanda" }, { "91", "Rundi" }, { "92", "Nyanja/Chewa" }, { "93", "Malagasy" }, { "94", "Esperanto" }, { "128", "Welsh" }, { "129", "Basque" }, { "130", "Catalan" }, { "131", "Latin" }, { "132", "Quenchua" }, { "133", "Guarani" }, { "134", "Aymara" }, { "135", "Tatar" }, { "136", "Uighur" }, { "137", "Dzongkha" }, { "138", "Javanese (Roman script)" }, { "139", "Sundanese (Roman script)" }, { "140", "Galician" }, { "141", "Afrikaans" }, { "142", "Breton" }, { "143", "Inuktitut" }, { "144", "Scottish Gaelic" }, { "145", "Manx Gaelic" }, { "146", "Irish Gaelic (with dot above)" }, { "147", "Tongan" }, { "148", "Greek (polytonic)" }, { "149", "Greenlandic" }, { "150", "Azerbaijani (Roman script)" } };
    }
}
