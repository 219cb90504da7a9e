/*
 * Tests of the PL/I outline: each test lexes source with Pl1Lexer, hands the stream to
 * Pl1OutlineParserDelegate and checks the nodes it returns. Most tests flatten the node tree into
 * a bracketed label string with tree and compare it whole. The others check a node's lines and
 * structural positions, the trace written for a null stream, and castList.
 */
package com.ibm.ftt.common.language.pl1.outline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ibm.systemz.pl1.editor.core.parser.Pl1Lexer;
import com.ibm.systemz.pl1.editor.core.parser.Pl1PrsStream;

import lpg.runtime.IToken;

public class Pl1OutlineParserDelegateTest {

	private static Pl1ParseNode[] outline(Pl1PrsStream stream) {
		return new Pl1OutlineParserDelegate().parse(stream);
	}

	/** The labels of the nodes, each followed by its children in brackets. */
	private static String tree(List<Pl1ParseNode> nodes) {
		StringBuilder b = new StringBuilder();
		for (Pl1ParseNode node : nodes) {
			// The separator goes only between siblings, because each recursive call starts its own
			// builder; labels are trimmed before comparing.
			b.append(b.length() > 0 ? ", " : "").append(node.getLabel().trim());
			if (!node.getChildren().isEmpty()) {
				// Recursion gives nested brackets, as "P [Q [Q1]]".
				b.append(" [").append(tree(node.getChildren())).append("]");
			}
		}
		return b.toString();
	}

	private static String tree(String source) {
		return tree(Arrays.asList(outline(Pl1Lexer.lex(source))));
	}

	@Test
	public void blocksNestAndEndsCloseTheirOwnBlock() {
		// DO and SELECT groups open no block, so their ENDs must not close a procedure; in the
		// expected tree, R stays under P although END NOSUCH names no open block.
		String source = "PK: PACKAGE;\n"
				+ " P: PROC;\n"
				+ "  Q: procedure;\n"
				+ "   DO I = 1 TO 2; END;\n"
				+ "   IF X THEN DO; X = 0; END; ELSE X = 1;\n"
				+ "   SELECT (X); WHEN (1) DO; END; OTHERWISE DO; END; END;\n"
				+ "   Q1: X = 3;\n"
				+ "  END Q;\n"
				+ "  begin; L1: X = 2; end;\n"
				+ "  END NOSUCH;\n"
				+ "  R: PROC; END;\n"
				+ " END P;\n"
				+ " T: PROC; END T;\n"
				+ "END PK;\n";
		assertEquals("PK : PACKAGE [P : PROC [Q : procedure [Q1], begin [L1], R : PROC], T : PROC]", tree(source));
	}

	@Test
	public void dataItemsNestByLevel() {
		// The comma inside 'A,B' lies within one string token, so it splits nothing; (I, J) gives
		// two items with no level, and Y(10) gives only Y.
		String source = "P: PROC;\n"
				+ " DCL 1 S, 2 A, 3 B, 2 C CHAR(2) INIT('A,B'), X FIXED, (I, J) FIXED;\n"
				+ " declare Y(10) FIXED;\n"
				+ "END;\n";
		assertEquals("P : PROC [1 S [2 A [3 B], 2 C], X, I, J, Y]", tree(source));
	}

	@Test
	public void labelsAndOnUnits() {
		String source = "P: PROC;\n"
				+ " L1: X = 1;\n"
				+ " ON ERROR BEGIN; DCL E FIXED; END;\n"
				+ " ON ENDFILE(SYSIN) EOF = 1;\n"
				+ " DCL Z FIXED;\n"
				+ " LOOP: DO I = 1 TO 2; END;\n"
				+ "END;\n";
		assertEquals("P : PROC [L1, ON ERROR [E], ON ENDFILE(SYSIN), Z, LOOP]", tree(source));
	}

	@Test
	public void includesAreNamedByTheirRegisteredSection() {
		String source = "P: PROC;\n"
				+ "/* a */\n" // adjunct 0
				+ "%INCLUDE ABC;\n"
				+ "++INCLUDE DEF\n" // adjunct 2, two after the comment
				+ "%INCLUDE XYZ;\n" // adjunct 3
				+ "%PAGE;\n"
				+ "L: ;\n"
				+ "END;\n";
		Pl1PrsStream stream = Pl1Lexer.lex(source);
		List<?> adjuncts = stream.getAdjuncts();
		// In the expected labels, the section put on adjunct 0 names the ++INCLUDE two after it,
		// while the one on adjunct 3 names that adjunct; %PAGE gives no node.
		stream.getRegisteredSections().put((IToken) adjuncts.get(0), "DEF SECTION");
		stream.getRegisteredSections().put((IToken) adjuncts.get(3), "XYZ SECTION");
		assertEquals("P : PROC [%INCLUDE ABC;, DEF SECTION, XYZ SECTION, L]", tree(Arrays.asList(outline(stream))));
	}

	@Test
	public void nodesCarryLinesAndStructuralPositions() {
		String source = "%INCLUDE A; /* before */\n"
				+ "P: PROC;\n"
				+ "  DCL X FIXED;\n"
				+ "  X = 1;\n"
				+ "END P;\n";
		// Index 1, because the leading %INCLUDE A is node 0 at the top level.
		Pl1ParseNode proc = outline(Pl1Lexer.lex(source))[1];
		assertEquals(2, proc.getLine());
		assertEquals(5, proc.getEndline());
		assertEquals(source.indexOf("P:"), proc.getStructuralOffset());
		// The length runs from "P:" through the ';' of END P, the last in the source.
		assertEquals(source.lastIndexOf(';') + 1 - source.indexOf("P:"), proc.getStructuralLength());
		Pl1ParseNode item = proc.getChildren().get(0);
		assertEquals(3, item.getLine());
		assertEquals(3, item.getEndline());
		assertEquals(source.indexOf("DCL"), item.getStructuralOffset());
		assertEquals("DCL X FIXED;".length(), item.getStructuralLength());
	}

	@Test
	public void noStreamTracesAndGivesNull() {
		PrintStream err = System.err;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		// Autoflush puts the trace text in the buffer at once; the finally block puts the real
		// stream back even when the assertion fails.
		System.setErr(new PrintStream(trace, true));
		try {
			assertNull(new Pl1OutlineParserDelegate().parse(null));
		} finally {
			System.setErr(err);
		}
		assertTrue(trace.toString(), trace.toString().contains("parse tree is null"));
	}

	@Test
	public void castListCastsAndRefusesOtherTypes() {
		List<Object> objects = Arrays.asList((Object) "a", "b");
		List<CharSequence> cast = Pl1OutlineParserDelegate.castList(CharSequence.class, objects);
		assertEquals(objects, cast);
		try {
			// The list holds an Integer, so the cast to String must throw.
			Pl1OutlineParserDelegate.castList(String.class, Arrays.asList("a", 1));
			throw new AssertionError("no ClassCastException");
		} catch (ClassCastException expected) {
		}
	}
}
