/*
 * Stand-in for the editor's PL/I parser, which cannot be had here: its parse stream, a PrsStream
 * that keeps the sections the editor registers for its adjuncts.
 */
package com.ibm.systemz.pl1.editor.core.parser;

import java.util.HashMap;
import java.util.Map;

import lpg.runtime.ILexStream;
import lpg.runtime.IToken;
import lpg.runtime.PrsStream;

public class Pl1PrsStream extends PrsStream {

	private Map<IToken, Object> registeredSections = new HashMap<IToken, Object>();

	public Pl1PrsStream(ILexStream lexStream) {
		super(lexStream);
	}

	/** The live map of the sections registered for adjuncts; the editor, or a caller standing in for it, fills it. */
	public Map<IToken, Object> getRegisteredSections() {
		return registeredSections;
	}
}
