import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import com.ibm.ftt.common.language.pl1.outline.Pl1OutlineParserDelegate;
import com.ibm.ftt.common.language.pl1.outline.Pl1ParseNode;
import com.ibm.systemz.pl1.editor.core.parser.Pl1Lexer;

/**
 * The example, the editor's part and no more: lexes a PL/I file with the stand-in lexer, builds
 * its outline and prints one line a node, indented two spaces a level.
 */
public class PrintOutline {

	public static void main(String[] args) throws Exception {
		String source = new String(Files.readAllBytes(Paths.get(args[0])));
		print(Arrays.asList(new Pl1OutlineParserDelegate().parse(Pl1Lexer.lex(source))), "");
	}

	private static void print(List<Pl1ParseNode> nodes, String indent) {
		for (Pl1ParseNode node : nodes) {
			System.out.println(indent + node.getLabel() + " [type " + node.getStatementType() + ", lines " + node.getLine() + "-"
					+ node.getEndline() + ", offset " + node.getStructuralOffset() + ", length " + node.getStructuralLength() + "]");
			print(node.getChildren(), indent + "  ");
		}
	}
}
