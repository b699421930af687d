/*
 * Defines package-visible constants for the plist element tags dict, array, key and string.
 */
package jp.co.gartevex.ttt.core7.ns;

public class PlistTokens {
	static String	DICT	= "dict";
	static String	ARRAY	= "array";
	static String	KEY		= "key";
	static String	STRING	= "string";
}
