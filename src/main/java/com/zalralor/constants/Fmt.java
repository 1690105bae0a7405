/*
 * Punctuation and spacing tokens for building strings. PERIOD and DECIMAL hold the same dot,
 * SLASH_B is a single escaped backslash, and NL is a bare line feed.
 */
package com.zalralor.constants;

public interface Fmt {
	String R_PAREN		= ")";
	String ONE_SP 		= " ";
	String TWO_SP 		= "  ";
	String ZERO 		= "0";
	String SLASH_F		= "/";
	String SLASH_B		= "\\";
	String DASH 		= "-";
	String NL			= "\n";
	String AT 			= "@";
	String PERIOD 		= ".";
	String EQ			= "=";
	String UNDER 		= "_";
	String DASH_SPACED 	= " - ";
	String ARROW		= "->";
	String ARROW_SPACED = " -> ";
	String COMMA_SPACE	= ", ";
	String COMMA		= ",";
	String HTML_BREAK	= "<br />";
	String PLUS			= "+";
	String L_PAREN		= "(";
	String HASH 		= "#";
	String COLON		= ":";
	String DECIMAL		= ".";
	
}
