package com.ibm.ftt.language.pli.contentassist;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

import com.ibm.ftt.language.pli.outline.IncludeAdjunctEx;

import lpg.runtime.IToken;

/**
 * Splits a PL/I token list into statements at ';' and returns, in source order, the statements
 * that open, close or name something: packages, procedures, declarations, labels, ON-units,
 * includes, BEGIN blocks and the ENDs of blocks. Begin and end are indexes into the list given.
 */
public class ContentAssistParseTree {

	private static final Pattern INCLUDE = Pattern.compile("(%\\s*INCLUDE|\\+\\+INCLUDE|-INC)\\b", Pattern.CASE_INSENSITIVE);

	public static class Statement {
		private int begin;
		private int end;
		private IToken[] labels;

		Statement(int begin, int end, IToken[] labels) {
			this.begin = begin;
			this.end = end;
			this.labels = labels;
		}

		public int getBegin() {
			return begin;
		}

		public int getEnd() {
			return end;
		}

		/** The "name :" prefixes of the statement. */
		public IToken[] getLabels() {
			return labels;
		}
	}

	/** Ends at its PACKAGE keyword. */
	public static class Package extends Statement {
		Package(int begin, int end, IToken[] labels) {
			super(begin, end, labels);
		}

		public String getPackageName() {
			return getLabels().length > 0 ? getLabels()[0].toString() : "";
		}
	}

	/** Ends at its PROC or PROCEDURE keyword. */
	public static class Procedure extends Statement {
		Procedure(int begin, int end, IToken[] labels) {
			super(begin, end, labels);
		}

		public List<String> getProcedureNames() {
			List<String> names = new ArrayList<String>();
			for (IToken label : getLabels()) {
				names.add(label.toString());
			}
			return names;
		}
	}

	public static class Declare extends Statement {
		private DataItem[] dataItems;

		Declare(int begin, int end, IToken[] labels, DataItem[] dataItems) {
			super(begin, end, labels);
			this.dataItems = dataItems;
		}

		public DataItem[] getDataItems() {
			return dataItems;
		}
	}

	/** A name that a declaration declares; it shares the declaration's begin and end. */
	public static class DataItem extends Statement {
		private int level;
		private IToken token;

		DataItem(int begin, int end, IToken[] labels, int level, IToken token) {
			super(begin, end, labels);
			this.level = level;
			this.token = token;
		}

		/** The structure level, or -1 when the item has none. */
		public int getLevel() {
			return level;
		}

		public String getName() {
			return token.toString();
		}

		public IToken getToken() {
			return token;
		}
	}

	public static class Label extends Statement {
		Label(int begin, int end, IToken[] labels) {
			super(begin, end, labels);
		}
	}

	public static class OnUnit extends Statement {
		private String name;
		private boolean beginBlock;

		OnUnit(int begin, int end, IToken[] labels, String name, boolean beginBlock) {
			super(begin, end, labels);
			this.name = name;
			this.beginBlock = beginBlock;
		}

		/** ON and its condition, as "ON ENDFILE(SYSIN)". */
		public String getName() {
			return name;
		}

		public boolean containsBeginBlock() {
			return beginBlock;
		}
	}

	/** Begins and ends at its own token. */
	public static class Include extends Statement {
		private String name;

		Include(int index, String name) {
			super(index, index, new IToken[0]);
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public static class BeginBlock extends Statement {
		private String first;

		BeginBlock(int begin, int end, IToken[] labels, String first) {
			super(begin, end, labels);
			this.first = first;
		}

		/** The BEGIN keyword as written. */
		public String getFirst() {
			return first;
		}
	}

	public static class EndBlock extends Statement {
		private String name;

		EndBlock(int begin, int end, IToken[] labels, String name) {
			super(begin, end, labels);
			this.name = name;
		}

		/** The name after END, or "" when there is none. */
		public String getName() {
			return name;
		}
	}

	private List<IToken> tokens;
	// the positions in tokens of the statement being read
	private List<Integer> statement;
	// one entry for each open block (true) or DO or SELECT group (false)
	private Stack<Boolean> open;

	/**
	 * @param allStatements when true, the statements of other kinds come back too, as plain Statements
	 */
	public Statement[] parse(List<IToken> tokens, boolean allStatements) {
		this.tokens = tokens;
		this.open = new Stack<Boolean>();
		List<Statement> result = new ArrayList<Statement>();
		statement = new ArrayList<Integer>();
		for (int i = 0; i <= tokens.size(); i++) {
			boolean atEnd = i == tokens.size();
			if (!atEnd && tokens.get(i) instanceof IncludeAdjunctEx) {
				IncludeAdjunctEx adjunct = (IncludeAdjunctEx) tokens.get(i);
				String includeStatement = adjunct.getIncludeStatement();
				if (includeStatement != null || INCLUDE.matcher(adjunct.toString()).lookingAt()) {
					result.add(new Include(i, includeStatement != null ? includeStatement : adjunct.toString()));
				}
				continue;
			}
			if (!atEnd) {
				statement.add(i);
			}
			if (!statement.isEmpty() && (atEnd || tokens.get(i).toString().equals(";"))) {
				Statement s = readStatement(allStatements);
				if (s != null) {
					result.add(s);
				}
				statement = new ArrayList<Integer>();
			}
		}
		return result.toArray(new Statement[result.size()]);
	}

	private Statement readStatement(boolean allStatements) {
		int begin = statement.get(0);
		int end = statement.get(statement.size() - 1);
		List<IToken> labelTokens = new ArrayList<IToken>();
		// the keyword comes after the labels and after a leading IF ... THEN, ELSE, WHEN (...) or OTHERWISE
		int k = 0;
		while (k < statement.size()) {
			int then = is(k, "IF") ? indexOf(k, "THEN") : -1;
			if (is(k + 1, ":")) {
				labelTokens.add(tokens.get(statement.get(k)));
				k += 2;
			} else if (then >= 0) {
				k = then + 1;
			} else if (is(k, "ELSE") || is(k, "OTHERWISE")) {
				k++;
			} else if (is(k, "WHEN") && is(k + 1, "(")) {
				k = close(k + 1) + 1;
			} else {
				break;
			}
		}
		IToken[] labels = labelTokens.toArray(new IToken[labelTokens.size()]);
		String keyword = k < statement.size() ? text(k).toUpperCase() : "";
		switch (keyword) {
		case "PACKAGE":
			open.push(true);
			return new Package(begin, statement.get(k), labels);
		case "PROC":
		case "PROCEDURE":
			open.push(true);
			return new Procedure(begin, statement.get(k), labels);
		case "BEGIN":
			open.push(true);
			return new BeginBlock(begin, end, labels, text(k));
		case "ON":
			int c = is(k + 2, "(") ? close(k + 2) + 1 : Math.min(k + 2, statement.size());
			StringBuilder name = new StringBuilder("ON ");
			for (int i = k + 1; i < c; i++) {
				name.append(text(i));
			}
			boolean beginBlock = is(is(c, "SNAP") ? c + 1 : c, "BEGIN");
			if (beginBlock) {
				open.push(true);
			}
			return new OnUnit(begin, end, labels, name.toString(), beginBlock);
		case "DCL":
		case "DECLARE":
			return new Declare(begin, end, labels, dataItems(k + 1, begin, end, labels));
		case "END":
			if (open.isEmpty() || open.pop()) {
				return new EndBlock(begin, end, labels, k + 1 < statement.size() && !is(k + 1, ";") ? text(k + 1) : "");
			}
			break;
		case "DO":
		case "SELECT":
			open.push(false);
			break;
		}
		if (labels.length > 0) {
			return new Label(begin, end, labels);
		}
		return allStatements ? new Statement(begin, end, labels) : null;
	}

	/**
	 * The items of a declaration from position k: its comma-separated parts at depth 0, each an
	 * optional level number and a name, or a parenthesised list of names at that level.
	 */
	private DataItem[] dataItems(int k, int begin, int end, IToken[] labels) {
		List<DataItem> items = new ArrayList<DataItem>();
		int stop = is(statement.size() - 1, ";") ? statement.size() - 1 : statement.size();
		while (k < stop) {
			int level = -1;
			if (Character.isDigit(text(k).charAt(0))) {
				level = Integer.parseInt(text(k++));
			}
			if (is(k, "(")) {
				int close = close(k);
				for (int i = k + 1; i < close; i = nextComma(i, close) + 1) {
					items.add(new DataItem(begin, end, labels, level, tokens.get(statement.get(i))));
				}
			} else if (k < stop) {
				items.add(new DataItem(begin, end, labels, level, tokens.get(statement.get(k))));
			}
			k = nextComma(k, stop) + 1;
		}
		return items.toArray(new DataItem[items.size()]);
	}

	private String text(int k) {
		return tokens.get(statement.get(k)).toString();
	}

	private boolean is(int k, String word) {
		return k < statement.size() && text(k).equalsIgnoreCase(word);
	}

	private int indexOf(int k, String word) {
		for (; k < statement.size(); k++) {
			if (is(k, word)) return k;
		}
		return -1;
	}

	/** The position of the ')' that closes the '(' at k, or the last position when none does. */
	private int close(int k) {
		for (int depth = 0; k < statement.size(); k++) {
			if (is(k, "(")) depth++;
			else if (is(k, ")") && --depth == 0) return k;
		}
		return statement.size() - 1;
	}

	/** The position of the next ',' at parenthesis depth 0 from k, or limit when there is none before it. */
	private int nextComma(int k, int limit) {
		for (int depth = 0; k < limit; k++) {
			if (is(k, ",") && depth == 0) return k;
			if (is(k, "(")) depth++;
			else if (is(k, ")")) depth--;
		}
		return limit;
	}
}
