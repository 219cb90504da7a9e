package com.ibm.ftt.common.language.pl1.outline;

import java.util.Stack;

/**
 * The outline tree under construction: a root node of statement type 13 and the path from it
 * to the current parent.
 */
public class Pl1ParseTree {

	private Pl1ParseNode root = new Pl1ParseNode("", 13, 1);
	private Stack<Pl1ParseNode> path = new Stack<Pl1ParseNode>();

	public Pl1ParseTree() {
		path.push(root);
	}

	/** Adds the node as the last child of the current parent and makes it the current parent. */
	public void push(Pl1ParseNode node) {
		getCurrentParent().getChildren().add(node);
		path.push(node);
	}

	/** Returns the current parent and makes its parent current; at the root, returns the root and stays. */
	public Pl1ParseNode pop() {
		return path.size() > 1 ? path.pop() : root;
	}

	public Pl1ParseNode getCurrentParent() {
		return path.peek();
	}

	public Pl1ParseNode getRoot() {
		return root;
	}
}
