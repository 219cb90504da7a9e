/*
 * Stand-in for the editor's PL/I parser, which cannot be had here: a small PL/I lexer that fills
 * a Pl1PrsStream from source text. Token 0 comes first, then identifiers, numbers, strings and
 * punctuation as tokens; comments are adjuncts of kind 368, and a % statement through its ';',
 * or a ++INCLUDE or -INC line, an adjunct of kind 392.
 */
package com.ibm.systemz.pl1.editor.core.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lpg.runtime.LexStream;

public class Pl1Lexer {

	public static final int IDENTIFIER = 1, NUMBER = 2, STRING = 3, PUNCTUATION = 4;
	public static final int COMMENT = 368, PREPROCESSOR = 392;

	private static final Pattern INCLUDE_LINE = Pattern.compile("(\\+\\+INCLUDE|-INC)\\b", Pattern.CASE_INSENSITIVE);

	public static Pl1PrsStream lex(String source) {
		char[] chars = source.toCharArray();
		int n = chars.length;
		Pl1PrsStream stream = new Pl1PrsStream(new LexStream(chars, null));
		stream.makeToken(0, -1, 0);
		Matcher includeLine = INCLUDE_LINE.matcher(source);
		int i = 0;
		while (i < n) {
			char c = chars[i];
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (source.startsWith("/*", i)) {
				int close = source.indexOf("*/", i + 2);
				i = close < 0 ? n : close + 2;
				stream.makeAdjunct(start, i - 1, COMMENT);
			} else if (c == '%') {
				int semicolon = source.indexOf(';', i);
				i = semicolon < 0 ? n : semicolon + 1;
				stream.makeAdjunct(start, i - 1, PREPROCESSOR);
			} else if (atLineStart(chars, i) && includeLine.region(i, n).lookingAt()) {
				int newline = source.indexOf('\n', i);
				i = newline < 0 ? n : newline;
				while (Character.isWhitespace(chars[i - 1])) i--;
				stream.makeAdjunct(start, i - 1, PREPROCESSOR);
			} else if (isNameChar(c) && !Character.isDigit(c)) {
				while (i < n && isNameChar(chars[i])) i++;
				stream.makeToken(start, i - 1, IDENTIFIER);
			} else if (Character.isDigit(c)) {
				while (i < n && (Character.isLetterOrDigit(chars[i]) || chars[i] == '.')) i++;
				stream.makeToken(start, i - 1, NUMBER);
			} else if (c == '\'' || c == '"') {
				// a doubled quote stands for one; letters after the closing quote (B, X) belong to it
				for (i++; i < n; i++) {
					if (chars[i] == c && (++i >= n || chars[i] != c)) break;
				}
				while (i < n && Character.isLetter(chars[i])) i++;
				stream.makeToken(start, i - 1, STRING);
			} else {
				i++;
				stream.makeToken(start, start, PUNCTUATION);
			}
		}
		return stream;
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || "_@#$".indexOf(c) >= 0;
	}

	private static boolean atLineStart(char[] chars, int i) {
		while (i > 0 && (chars[i - 1] == ' ' || chars[i - 1] == '\t')) i--;
		return i == 0 || chars[i - 1] == '\n';
	}
}
