package com.ibm.ftt.common.language.pl1.outline;

import java.util.Vector;

import com.ibm.ftt.language.pli.contentassist.ContentAssistParseTree;

/**
 * A node of the PL/I outline tree: its heading, statement type and lines, the statement it
 * stands for, its children, and the structural offset and length of its source.
 */
public class Pl1ParseNode {

	private String label;
	private int statementType;
	int line;
	private ContentAssistParseTree.Statement modelObject;
	private Vector<Pl1ParseNode> children = new Vector<Pl1ParseNode>();
	// 1 until an END sets it, so that a leaf ends on its own line
	private int numberOfLines = 1;
	private int endline;
	private int structuralOffset;
	private int structuralLength;

	public Pl1ParseNode(String label, int statementType, int line) {
		this.label = label;
		this.statementType = statementType;
		this.line = line;
	}

	public String getLabel() {
		return label;
	}

	public int getStatementType() {
		return statementType;
	}

	public int getLine() {
		return line;
	}

	public ContentAssistParseTree.Statement getModelObject() {
		return modelObject;
	}

	public void setModelObject(ContentAssistParseTree.Statement modelObject) {
		this.modelObject = modelObject;
	}

	public Vector<Pl1ParseNode> getChildren() {
		return children;
	}

	public int getNumberOfLines() {
		return numberOfLines;
	}

	public void setNumberOfLines(int numberOfLines) {
		this.numberOfLines = numberOfLines;
	}

	public int getEndline() {
		return endline;
	}

	public void setEndline(int endline) {
		this.endline = endline;
	}

	public int getStructuralOffset() {
		return structuralOffset;
	}

	public void setStructuralOffset(int structuralOffset) {
		this.structuralOffset = structuralOffset;
	}

	public int getStructuralLength() {
		return structuralLength;
	}

	public void setStructuralLength(int structuralLength) {
		this.structuralLength = structuralLength;
	}
}
