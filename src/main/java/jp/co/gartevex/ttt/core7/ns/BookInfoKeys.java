/*
 * Defines package-visible string constants for the keys of book information entries, such as
 * title, author, rating and language, so that other classes in this package use one spelling.
 */
package jp.co.gartevex.ttt.core7.ns;

public class BookInfoKeys {
	static String	TITLE						= "title";
	static String	SUBTITLE					= "subtitle";
	static String	COPYLIGHT					= "copyright";
	static String	AUTHOR						= "author";
	static String	PUBLISHER					= "publisher";
	static String	RATING						= "rating";
	static String	INTRODUCTION				= "introduction";
	static String	LAUNGUAGE					= "language";
	static String	TITLEINDEX					= "titleIndex";
	static String	USERINTERFACEITEM			= "userinterfaceItems";
}
