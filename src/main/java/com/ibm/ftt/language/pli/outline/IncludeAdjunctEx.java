package com.ibm.ftt.language.pli.outline;

import lpg.runtime.Adjunct;
import lpg.runtime.IToken;

/**
 * An adjunct that may carry a code section, placed among the tokens with the include
 * statement registered for it (null when none).
 */
public class IncludeAdjunctEx extends Adjunct {

	private String includeStatement;

	public IncludeAdjunctEx(IToken adjunct, String includeStatement) {
		super(adjunct.getIPrsStream(), adjunct.getStartOffset(), adjunct.getEndOffset(), adjunct.getKind());
		this.includeStatement = includeStatement;
	}

	public String getIncludeStatement() {
		return includeStatement;
	}
}
