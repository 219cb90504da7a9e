package com.ibm.ftt.common.language.pl1.outline;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.language.pli.contentassist.ContentAssistParseTree;
import com.ibm.ftt.language.pli.outline.IncludeAdjunctEx;
import com.ibm.systemz.pl1.editor.core.parser.Pl1PrsStream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import lpg.runtime.IPrsStream;
import lpg.runtime.IToken;

public class Pl1OutlineParserDelegate implements IPL1ElementType {

	private Pl1ParseTree parseTree;
	private ContentAssistParseTree.Statement[] contentAssistStatements;
	private ContentAssistParseTree.Statement[] outlineViewStatements;
	private List<IToken> tokens;
	private int statementProcessingIndex = 0;
	private Stack<Pl1ParseNode> beginBlocks = new Stack<Pl1ParseNode>();
	private int lineNo;
	private int totalDocumentLines = 0;
	
	/**
	 * Returns null when the stream is not a Pl1PrsStream or nothing is registered for the token.
	 * Otherwise it returns the registered object's toString.
	 */
	private String getIncludeStatement(IPrsStream parser, IToken adjunct) {
		if (parser instanceof Pl1PrsStream) {
			Pl1PrsStream pl1PrsStream = (Pl1PrsStream)parser;
			Map<IToken, Object> includes = pl1PrsStream.getRegisteredSections();
			Object include = includes.get(adjunct);
			if (include == null) return null;
			return include.toString();
		}
		return null;
	}
	
	/**
	 * Cast the elements of a List to a different type.
	 *
	 * @param clazz the class to cast to
	 * @param c the list to cast
	 * @return the list with the new types
	 * @throws ClassCastException
	 * 			  if list can't be cast
	 * @throws NullPointerException
	 *             if the specified Class object is {@code null}
	 */
	public static <T> List<T> castList(Class<? extends T> clazz, Collection<?> c) {
	    // The new list is sized up front. The first element that is not an instance of clazz
	    // throws ClassCastException, and no partial list is returned.
	    List<T> r = new ArrayList<T>(c.size());
	    for(Object o: c)
	      r.add(clazz.cast(o));
	    return r;
	}
	
	public Pl1ParseNode[] parse(IPrsStream parser) {
		if(parser != null) 
		{		

			totalDocumentLines = parser.getLineCount();			
			
			// The copy is a new list, so removing token 0 and inserting adjuncts below never
			// touches the stream's own list. The stream must hold at least one token, because
			// removing the first entry of an empty list throws IndexOutOfBoundsException.
			tokens = castList(IToken.class, parser.getTokens());
			
			// Get rid of Token 0
			tokens.remove(0);
			{
				List<IToken> adjuncts = castList(IToken.class, parser.getAdjuncts());
				int adjunctsAdded = 0;
				for (IToken adjunct : adjuncts) {
					int kind = adjunct.getKind();
					// Only the adjunct kinds that may carry a code section are inserted into the token list
					if (kind == 392 || kind == 475 || kind == 391 || kind == 483 || kind == 484) {
						int tokenIndex = adjunct.getTokenIndex();
						
						String includeStatement = getIncludeStatement(parser, adjunct);
						if (includeStatement == null && kind == 392) {
							// If nothing is registered for this adjunct, look at the adjunct two positions before it.
							//   Skip if the statement is starting with %, we want % sections to always be included.
							String code = adjunct.toString();
							if (!code.startsWith("%")) {
								int index = adjunct.getAdjunctIndex();
								// The lookback happens only when the adjunct index is 2 or more.
								if (index - 2 >= 0) {
									// getAdjunctIndex is used as a position in the adjuncts list,
									// so the two must agree.
									IToken commentToken = adjuncts.get(index - 2);						
									if (commentToken.getKind() == 368) {
										includeStatement = getIncludeStatement(parser, commentToken);
									}
								}
							}
						}
						
						IncludeAdjunctEx adjunctEx = new IncludeAdjunctEx(adjunct, includeStatement);
						// Each earlier insertion shifts later positions right by one, so the index
						// is offset by the count inserted so far. This relies on adjuncts arriving
						// in ascending token order.
						tokens.add(tokenIndex+adjunctsAdded, adjunctEx);
						adjunctsAdded++;
					}
				}
			}
			
			// Get parse tree from content assist
			ContentAssistParseTree cat = new ContentAssistParseTree();
			// Statement begin and end values index this merged list, with token 0 removed and
			// adjuncts inserted. Every later tokens.get call must use the same list, or lines and
			// offsets come out shifted.
			contentAssistStatements = cat.parse(tokens, false);
			outlineViewStatements = getOutlineStatementList(contentAssistStatements);
			
			parseTree  = new Pl1ParseTree();
			// A value of -1 means no leveled structure is open. Otherwise it holds the level of
			// the last leveled item pushed, which may still be on the stack as parent.
			int dataItemLevelBeforeEnd = -1; // track the data level in case we are on an end structure.

			// The loop ends only when parseOutlineViewStatement returns null. Any branch that pops
			// without fetching the next statement must move toward a parent that accepts it, or
			// the loop repeats.
			Pl1ParseNode stmt = parseOutlineViewStatement();
			while (stmt != null) 
			{
				Pl1ParseNode parentStmt = parseTree.getCurrentParent();
				int parentType = parentStmt.getStatementType();

				// Statement types: 1 package, 2 procedure, 3 data item, 4 label, 5 on-unit,
				// 6 include, 7 begin block, 8 end, 13 top level.
				// A pop without reading the next statement makes the same statement be
				// processed again against the new parent.
				switch (stmt.getStatementType()) {

				case 1:
					dataItemLevelBeforeEnd = -1;
					switch(parentType) {
					case 13:
						parseTree.push(stmt);
						stmt = parseOutlineViewStatement();
						break;
					default:
						parseTree.pop();
					}
					break;
				case 2:
					dataItemLevelBeforeEnd = -1;
					switch (parentType) {
					case 1:
					case 2:
					case 7:
					case 13:
						parseTree.push(stmt);
						stmt = parseOutlineViewStatement();
						break;
					default:
						parseTree.pop();
					}
					break;
				case 3:
					ContentAssistParseTree.Statement s = stmt.getModelObject();
					if (s instanceof ContentAssistParseTree.DataItem) {
						ContentAssistParseTree.DataItem dataItem = (ContentAssistParseTree.DataItem) s;
						
						int dataItemLevel = dataItem.getLevel();
						// If dataItemLevel is -1, we are on a flat level, not nested data item level
						if (dataItemLevel == -1) {
							// If the last data item was in a data item hierarchy, pop the parseTree
							// until the parent is no longer a data item
							if(dataItemLevelBeforeEnd > -1) {
								while (parentStmt.getModelObject() instanceof ContentAssistParseTree.DataItem)
								{
									parseTree.pop();
									parentStmt = parseTree.getCurrentParent();
									parentType = parentStmt.getStatementType();
								}
							} 
							// This data item has no children, so it is pushed and popped at once
							switch(parentType) {
							case 1:
							case 2:
							case 3:
							case 7:
							case 13:
								parseTree.push(stmt);
								// Push followed by pop leaves the item attached as a leaf under
								// the current parent. The current parent stays unchanged.
								parseTree.pop();	
								stmt = parseOutlineViewStatement();
								dataItemLevelBeforeEnd = dataItemLevel;
								break;
							case 5:
								ContentAssistParseTree.Statement parentSt = parentStmt.getModelObject();
								if (parentSt instanceof ContentAssistParseTree.OnUnit)
								{
									ContentAssistParseTree.OnUnit parentUnit = (ContentAssistParseTree.OnUnit)parentSt;
									// With a begin block the on-unit stays open, so the item
									// belongs inside it. Without one, the item goes to the
									// on-unit's parent instead.
									if (parentUnit.containsBeginBlock())
									{
										parseTree.push(stmt);
										parseTree.pop();	
									}
									else
									{
										// On unit empty so the data item belongs to the on unit's parent
										parseTree.pop();
										parseTree.push(stmt);
										parseTree.pop();
									}
								}
								stmt = parseOutlineViewStatement();
								dataItemLevelBeforeEnd = dataItemLevel;
								break;
							// if parentType is not valid, pop until we hit a valid type
							default:
								parseTree.pop();
							}
						}
						else if (dataItemLevel > dataItemLevelBeforeEnd) {
							// A deeper level opens a child, and the item stays pushed so the next
							// deeper items nest under it. For example, after "1 A", the item "2 B"
							// is pushed beneath A.
							switch(parentType) {
							case 1:
							case 2:
							case 3:
							case 5:
							case 7:
							case 13:
								parseTree.push(stmt);
								stmt = parseOutlineViewStatement();
								dataItemLevelBeforeEnd = dataItemLevel;
								break;
							default:
								parseTree.pop();
							}
						}
						else if (dataItemLevel == dataItemLevelBeforeEnd) {
							// For example, in "1 A, 2 B, 2 C", C pops B and is pushed under A, so
							// B and C become siblings.
							switch(parentType) {
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 13:
								// replace the previous item of the same level by this one
								parseTree.pop();
								parseTree.push(stmt);
								stmt = parseOutlineViewStatement();
								dataItemLevelBeforeEnd = dataItemLevel;
								break;
							default:
								parseTree.pop();
							}
						}
						else if (dataItemLevel < dataItemLevelBeforeEnd) {
							Object parentObject = parentStmt.getModelObject();
							int parentDataItemLevel = -1;
							if (parentObject instanceof ContentAssistParseTree.DataItem) {
								ContentAssistParseTree.DataItem parentDataItem = (ContentAssistParseTree.DataItem) parentObject;
								parentDataItemLevel = parentDataItem.getLevel();
							}
							// Pop every data-item parent whose level is not lower than this one.
							// For example, with "1 A, 2 B, 3 C" open, "2 D" pops C and B and stops
							// at A, so D becomes A's child. A non-data-item parent (level -1)
							// stops the walk.
							while (parentDataItemLevel != -1 && dataItemLevel <= parentDataItemLevel) {
								parseTree.pop();
								parentStmt = parseTree.getCurrentParent();
								parentType = parentStmt.getStatementType();
								parentObject = parentStmt.getModelObject();
								if (parentObject instanceof ContentAssistParseTree.DataItem) {
									ContentAssistParseTree.DataItem parentDataItem = (ContentAssistParseTree.DataItem) parentObject;
									parentDataItemLevel = parentDataItem.getLevel();
								} else {
									parentDataItemLevel = -1;
								}
							}
							switch(parentType) {
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 13:
								parseTree.push(stmt);
								stmt = parseOutlineViewStatement();
								dataItemLevelBeforeEnd = dataItemLevel;
								break;
							default:
								parseTree.pop();
							}						
						}
					}
					break;
				case 4:
					dataItemLevelBeforeEnd = -1;
					switch(parentType) {
					case 1:
					case 2:
					case 5:
					case 7:
					case 13:
						parseTree.push(stmt);
						stmt = parseOutlineViewStatement();
						break;
					default:
						parseTree.pop();
					}					
					break;
				case 5:
					dataItemLevelBeforeEnd = -1;
					switch (parentType) {
					case 1:
					case 2:
					case 5:
					case 7:
					case 13:
						ContentAssistParseTree.Statement stmtObject = stmt.getModelObject();
						if (stmtObject instanceof ContentAssistParseTree.OnUnit)
						{
							ContentAssistParseTree.OnUnit onUnit = (ContentAssistParseTree.OnUnit)stmtObject;
							if (onUnit.containsBeginBlock())
							{
								parseTree.push(stmt);
								stmt = parseOutlineViewStatement();
							}
							else
							{
								// If the on-unit is an empty statement, the parent of the on-unit should be the same
								// as the previous item.
								parseTree.push(stmt);
								parseTree.pop();
								stmt = parseOutlineViewStatement();
							}
						}
						else {
							parseTree.push(stmt);
							stmt = parseOutlineViewStatement();							
						}
						break;
					default:
						parseTree.pop();
					}
					break;
				case 6:
					dataItemLevelBeforeEnd = -1;
					switch (parentType) {
					case 1:
					case 2:
					case 5:
					case 7:
					case 13:
						parseTree.push(stmt);
						stmt = parseOutlineViewStatement();
						break;
					default:
						parseTree.pop();
					}					
					break;
				case 7: 
					dataItemLevelBeforeEnd = -1;
					switch (parentType) {
					case 1:
					case 2:
					case 5:
					case 7:
					case 13:
						parseTree.push(stmt);
						stmt = parseOutlineViewStatement();
						break;
					default:
						parseTree.pop();
					}
					
					break;
				case 8:	
					// After a data item, an end block statement pops the stack until a procedure or begin block is reached.
					// For procedures, the end block name must be equal to one of the procedure names or empty
					String endBlockName = stmt.getLabel();		
					boolean emptyStack = false;
					if (dataItemLevelBeforeEnd > -1) {
						ContentAssistParseTree.Statement parent = parentStmt.getModelObject();
						List<String> procNames = new ArrayList<String>();
						if (parent instanceof ContentAssistParseTree.Procedure)
						{
							// try to find one of the procedure names within the end block
							ContentAssistParseTree.Procedure p = (ContentAssistParseTree.Procedure) parent;
							procNames = p.getProcedureNames();
						}
						// The walk stops at a BeginBlock, or at a Procedure named by the end label
						// or closed by an unlabeled end. A null end label never matches a name.
						while (	   !(parent instanceof ContentAssistParseTree.Procedure && 
								   (arrayContainsEqualsIgnoreCase(procNames, endBlockName) || 
									endBlockName.equalsIgnoreCase(""))) &&
								   !(parent instanceof ContentAssistParseTree.BeginBlock)){
								Pl1ParseNode parseNode = parseTree.pop();
								
								// if the pop was on the top level node, then leave
								if(parseNode == parseTree.getRoot()) {
									// Popping the root means nothing is left to close. A null stmt
									// then ends the outer loop once the switch is left.
									stmt = null;
									emptyStack = true;
									break;
								}
								
								parentStmt = parseTree.getCurrentParent();
								parentType = parentStmt.getStatementType();
								parent = parentStmt.getModelObject();
								if (parent instanceof ContentAssistParseTree.Procedure) {
									ContentAssistParseTree.Procedure p = (ContentAssistParseTree.Procedure) parent;
									procNames = p.getProcedureNames();
								}
						}
					}
					// if we left because the pop was on the top level node, stop processing
					if(emptyStack) {
						break;
					}
					// if we left because we found a valid end, the dataItemlevel
					// is cleared and the end is matched against the current parent
					dataItemLevelBeforeEnd = -1;
					switch (parentType) {
						// An end at top level has nothing to close, so it is consumed without a
						// pop.
						case 13:
							stmt = parseOutlineViewStatement();
							break;
						// A package is popped only on a matching or empty end label, but the end
						// statement is consumed either way.
						case 1:
							ContentAssistParseTree.Statement pkg = parentStmt.getModelObject();
							String pkgName = "";
							if (pkg instanceof ContentAssistParseTree.Package)
							{
								ContentAssistParseTree.Package p = (ContentAssistParseTree.Package) pkg;	
								pkgName = p.getPackageName();					
								if (pkgName.equalsIgnoreCase(endBlockName)
										|| endBlockName.equalsIgnoreCase(""))
								{
									parseTree.pop();
								}
							}
							stmt = parseOutlineViewStatement();
							break;						
						case 2:
							ContentAssistParseTree.Statement proc = parentStmt.getModelObject();
							List<String> procNames = new ArrayList<String>();
							if (proc instanceof ContentAssistParseTree.Procedure)
							{
								ContentAssistParseTree.Procedure p = (ContentAssistParseTree.Procedure) proc;	
								procNames = p.getProcedureNames();					
								if (this.arrayContainsEqualsIgnoreCase(procNames, endBlockName)
										|| endBlockName.equalsIgnoreCase(""))
								{
									parseTree.pop();
								}
							}
							stmt = parseOutlineViewStatement();
							break;
						case 3: 
							// An end whose parent is a data item closes that item.
							parseTree.pop();
							stmt = parseOutlineViewStatement();
							break;
						case 5:
						case 7:
							// When we are in ON UNIT or BEGIN,
							// backtrack up the parse tree to Procedure or Begin node
							parseTree.pop();
							parentStmt = parseTree.getCurrentParent();
							ContentAssistParseTree.Statement parentObj = parentStmt.getModelObject();							
							// A parent with no model object also stops the walk, so it cannot
							// climb past such a node.
							while (parentObj != null &&
									   !(parentObj instanceof ContentAssistParseTree.Procedure) &&
									   !(parentObj instanceof ContentAssistParseTree.BeginBlock))
							{
								parseTree.pop();
								parentStmt = parseTree.getCurrentParent();
								parentObj = parentStmt.getModelObject();							
							}
							stmt = parseOutlineViewStatement();
							break;
						default:
							parseTree.pop();
							break;
					}
					break;
				default:
					throw new RuntimeException("Unknown Statement Type: " + stmt.getStatementType());
				}

			} 

		}
		else 
		{
			Trace.trace(this, "com.ibm.ftt.common.tracing", 0, "PliOutlineParser#parse - parse tree is null");
		}

		Pl1ParseNode[] parseNode = null;
		if (parseTree != null &&
				parseTree.getRoot() != null &&
				parseTree.getRoot().getChildren() != null)
		{
			this.addEndlineDataToParseNodes(parseTree.getRoot());
			parseNode = new Pl1ParseNode[parseTree.getRoot().getChildren().size()];
			parseTree.getRoot().getChildren().copyInto(parseNode);
		}
		return parseNode;
	}

	protected Pl1ParseNode parseOutlineViewStatement() 
	{
		ContentAssistParseTree.Statement s;
		// Past the last statement, null is returned, which ends the parse loop.
		if(statementProcessingIndex < outlineViewStatements.length) {
			s  = outlineViewStatements[statementProcessingIndex];
		} else {
			return null;
		}
		Pl1ParseNode statement = null;
		
		if (s instanceof ContentAssistParseTree.Package)
		{
			statement = createPackageElement(s);
			statementProcessingIndex++;
			// Store structural offset only, the length is set at the end block
			copyStructuralOffset(statement, s);
			beginBlocks.push(statement);
			return statement;
		}
		else if (s instanceof ContentAssistParseTree.Procedure)
		{
			statement = createProcedureElement(s);
			statementProcessingIndex++;
			// Store structural offset only, the length is set at the end block
			copyStructuralOffset(statement, s);
			beginBlocks.push(statement);
			return statement;
		}
		else if (s instanceof ContentAssistParseTree.DataItem)
		{
			statement = createDataItem(s);
			statementProcessingIndex++;
			// Store structural offset and length
			copyStructuralOffset(statement, s);
			copyStructuralLength(statement, s);
			return statement;
		}
		else if (s instanceof ContentAssistParseTree.Label)
		{
			statement = createLabelElement(s);
			statementProcessingIndex++;
			// Store structural offset and length
			copyStructuralOffset(statement, s);
			copyStructuralLength(statement, s);
			
			return statement;
		} 
		else if (s instanceof ContentAssistParseTree.OnUnit)
		{
			statement = createOnUnitElement(s);
			statementProcessingIndex++;
			copyStructuralOffset(statement, s);
			ContentAssistParseTree.OnUnit onUnit = (ContentAssistParseTree.OnUnit) s;
			// If it is an on unit with a begin block, store as a begin block
			// otherwise the on-unit token is also the end of the on-unit, so calculate
			// its length here.
			if (onUnit.containsBeginBlock())
			{
				beginBlocks.push(statement);
			}
			else
			{
				copyStructuralLength(statement, s);
			}
			return statement;
		}
		else if (s instanceof ContentAssistParseTree.Include)
		{
			statement = createIncludeElement(s);
			statementProcessingIndex++;
			// Store structural offset and length
			copyStructuralOffset(statement, s);
			copyStructuralLength(statement, s);
			return statement;
		}
		else if (s instanceof ContentAssistParseTree.BeginBlock)
		{
			statement = createBeginBlockElement(s);
			statementProcessingIndex++;
			// Store structural offset only, the length is set at the end block
			copyStructuralOffset(statement, s);
			beginBlocks.push(statement);
			return statement;
		}
		else if (s instanceof ContentAssistParseTree.EndBlock)
		{
			statement = createEndBlockElement(s);
			statementProcessingIndex++;
			if (!beginBlocks.isEmpty()) {
				// Begin blocks pair with ends by this separate stack, whatever the tree popping
				// did. An end with nothing open sets no length on anything. The line count
				// includes both ends: begin line 10 and end line 14 give 5 lines.
				Pl1ParseNode begin = beginBlocks.pop();

				// Store structural length
				begin.setNumberOfLines(statement.line - begin.line + 1);
				// Length runs from the opener's start offset to the end offset of the end
				// statement's last token.
				copyStructuralLength(begin, s);
			}
			return statement;
		}		
		// Any other statement class returns null, which ends the loop in parse, so no later
		// statement reaches the tree.
		return null;
		
	}
	
	protected Pl1ParseNode createEndBlockElement(
			ContentAssistParseTree.Statement s) {
		// Calculate the line from the offset
		int begin = s.getBegin();
		lineNo = tokens.get(begin).getLine();
		String heading = ((ContentAssistParseTree.EndBlock) s).getName();
		
		Pl1ParseNode statement = new Pl1ParseNode(heading, 8, lineNo);
		
		statement.setModelObject(s);
		
		return statement;
	}

	protected Pl1ParseNode createBeginBlockElement(
			ContentAssistParseTree.Statement s) {
		// Calculate the line from the offset
		int begin = s.getBegin();
		lineNo = tokens.get(begin).getLine();
		String heading = null;
		IToken[] labels = s.getLabels();
		StringBuffer b = new StringBuffer();
		if (labels != null && labels.length > 0)
		{
			if (labels.length != 1)
			{
				for (int i=0; i<labels.length; i++)
				{
					IToken label = labels[i];
					b.append(label.toString());
					if (i+1 < labels.length)
					{
						b.append(" : ");
					}
				}
			}
			else
			{
				IToken label = labels[0];
				b.append(label.toString());
			}
			// Several labels are joined by " : ", then ": " and the block's first text follow.
			// Labels A and B give "A : B: " plus that text.
			heading = b.toString() + ": " + ((ContentAssistParseTree.BeginBlock) s).getFirst();
		}
		else
		{
			heading = ((ContentAssistParseTree.BeginBlock) s).getFirst();
		}
		
		Pl1ParseNode statement = new Pl1ParseNode(heading, 7, lineNo);
		
		statement.setModelObject(s);
		
		return statement;
	}

	protected Pl1ParseNode createIncludeElement(
			ContentAssistParseTree.Statement s) {
		
		ContentAssistParseTree.Include include = (ContentAssistParseTree.Include) s;
		
		// Calculate the line from the offset
		int begin = include.getBegin();
		lineNo = tokens.get(begin).getLine();
		String heading = include.getName();
		
		Pl1ParseNode statement = new Pl1ParseNode(heading, 6, lineNo);
		statement.setModelObject(s);
		
		return statement;
	}

	protected Pl1ParseNode createOnUnitElement(
			ContentAssistParseTree.Statement s) {
		ContentAssistParseTree.OnUnit onUnit = (ContentAssistParseTree.OnUnit) s;
		// Calculate the line from the offset
		int begin = onUnit.getBegin();
		lineNo = tokens.get(begin).getLine();
		String heading = onUnit.getName();
		
		Pl1ParseNode statement = new Pl1ParseNode(heading, 5, lineNo);
	
		statement.setModelObject(s);
		
		return statement;
	}

	protected Pl1ParseNode createLabelElement(
			ContentAssistParseTree.Statement s) {
		// Calculate the line from the offset
		int begin = s.getBegin();
		lineNo = tokens.get(begin).getLine();
		String heading = null;
		IToken[] labels = s.getLabels();
		StringBuffer b = new StringBuffer();
		// An empty array skips the loop and yields an empty heading. A null array throws
		// NullPointerException.
		if (labels.length != 1)
		{
			for (int i=0; i<labels.length; i++)
			{
				IToken label = labels[i];
				b.append(label.toString());
				if (i+1 < labels.length)
				{
					b.append(" : ");
				}
			}
		}
		else
		{
			IToken label = labels[0];
			b.append(label.toString());
		}
		heading = b.toString();
		
		Pl1ParseNode statement = new Pl1ParseNode(heading, 4, lineNo);
		statement.setModelObject(s);
		return statement;
	}
	

	
	protected Pl1ParseNode createDataItem(
			ContentAssistParseTree.Statement s) {
		
		ContentAssistParseTree.DataItem item = (ContentAssistParseTree.DataItem) s;
		// Put the level in the name itself so the user knows the level
		// even if it is hidden in the tree by collapsing parent node
		int level = item.getLevel();
		String heading = null;
		if (level == -1) {
			heading = item.getName();
		} 
		else 
		{
			StringBuilder builder = new StringBuilder();
			// Level 3 with name X gives the heading "3 X". Level -1 shows the name alone.
			builder.append(level);
			builder.append(" ");
			builder.append(item.getName());
			heading = builder.toString();
		}

		// Calculate the line from the token
		lineNo = item.getToken().getLine();
		
		// The line comes from the item's own token, not from a begin index, because items split
		// out of one declare share that declare's statement.
		Pl1ParseNode statement = new Pl1ParseNode(heading, 3, lineNo);
		
		statement.setModelObject(s);
		return statement;
	}

	protected Pl1ParseNode createProcedureElement(
			ContentAssistParseTree.Statement s) {

		// Calculate the line from the offset
		int begin = s.getBegin();
		int end = s.getEnd();
		lineNo = tokens.get(begin).getLine();
		StringBuffer b = new StringBuffer();
		for (int i=begin; i<=end; i++)
		{
			// The heading is every token from begin to end inclusive, each followed by a space.
			// Tokens "P", ":", "PROC" give "P : PROC " with a trailing space.
			b.append(tokens.get(i));
			b.append(" ");
		}
		String heading = b.toString();
		
		Pl1ParseNode statement = new Pl1ParseNode(heading, 2, lineNo);
		statement.setModelObject(s);
		return statement;
	}

	protected Pl1ParseNode createPackageElement(
			ContentAssistParseTree.Statement s) {
		
		// Calculate the line from the offset
		int begin = s.getBegin();
		int end = s.getEnd();
		lineNo = tokens.get(begin).getLine();
		StringBuffer b = new StringBuffer();
		for (int i=begin; i<=end; i++)
		{
			b.append(tokens.get(i));
			b.append(" ");
		}
		String heading = b.toString();
		
		Pl1ParseNode statement = new Pl1ParseNode(heading, 1, lineNo);
		
		statement.setModelObject(s);
		return statement;
	}

	
	protected ContentAssistParseTree.Statement[] getOutlineStatementList(
			ContentAssistParseTree.Statement[] contentAssistStatements) {
		Vector<ContentAssistParseTree.Statement> newStatementList = new Vector<ContentAssistParseTree.Statement>();
		// convert from Content Assist to Outline
		// This involved transforming Declare statements into multiple separate DataItem
		// statements
		for (ContentAssistParseTree.Statement s : contentAssistStatements)
		{
			// Each Declare is replaced in place by its data items, in order. A declare with no
			// items contributes nothing.
			if (s instanceof ContentAssistParseTree.Declare)
			{
				ContentAssistParseTree.Declare decl = (ContentAssistParseTree.Declare) s;
				ContentAssistParseTree.DataItem items[] = decl.getDataItems();
				for (ContentAssistParseTree.DataItem item : items)
				{
					newStatementList.addElement(item);
				}
			}
			else
			{
				newStatementList.addElement(s);
			}
		}
		ContentAssistParseTree.Statement[] resultStatementList = new ContentAssistParseTree.Statement[newStatementList.size()];
		newStatementList.copyInto(resultStatementList);
		return resultStatementList;
	}

	private void copyStructuralOffset(Pl1ParseNode element, ContentAssistParseTree.Statement statement)
	{
		element.setStructuralOffset(tokens.get(statement.getBegin()).getStartOffset());
	}

	private void copyStructuralLength(Pl1ParseNode element, ContentAssistParseTree.Statement statement)
	{
		// The offset must already be set. For example, offset 100 and an end-token end offset of
		// 139 give a length of 40, since end offsets are inclusive.
		element.setStructuralLength(tokens.get(statement.getEnd()).getEndOffset() + 1 - element.getStructuralOffset());
	}	
	
	protected boolean arrayContainsEqualsIgnoreCase(List<String> array, String value)
	{
		for (int i=0;i<array.size(); i++)
		{
			String item = array.get(i).toString();
			// A null value never matches.
			if (item != null && value != null)
			{
				if (item.equalsIgnoreCase(value)) return true;
			}
		}
		return false;
	}
	private void addEndlineDataToParseNodes(Pl1ParseNode node)
	{
		List<Pl1ParseNode> childNodes  = node.getChildren();
		int beginline = node.getLine();
		int endLineNumber = -1;
		// Top level nodes (statement type 13) need to be handled differently
		// since they can have many children with different end lines
		if (node.getStatementType() == 13)
		{
			// A top-level node spans the whole document, whatever its children cover.
			endLineNumber = totalDocumentLines;
		}
		// Otherwise, the ending line number is calculated by adding the
		// number of lines to the starting line.  The "-1" accounts for the "+1"
		// otherwise added extra for the first line (which makes numberOfLines the
		// correct number of lines)
		else
		{
			// For example, begin line 10 with 5 lines gives end line 14.
			endLineNumber = beginline+node.getNumberOfLines()-1;
		}
		node.setEndline(endLineNumber);
		if(childNodes != null) {
			for (Pl1ParseNode tNode : childNodes) {
				addEndlineDataToParseNodes(tNode);	
			}
		} else {
			return;
		}
	}
}
