/*
 * Checks node rules that need no database: the spec strings shown for type errors and for joins,
 * validity, and a JSON encode and decode round trip through a chain of operator nodes. Relvar
 * nodes are built from JSON that lists their attributes, so their headings are given directly. op
 * attaches inputs in argument order.
 */
package zenbevan.relalg.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Type rules, spec strings and the JSON form of the nodes. */
class NodeRulesTest {

	/**
	 * The JSON carries "name" and "attributes", so the heading comes from the arguments rather
	 * than from a database.
	 */
	private static RelvarNode relvar(String name, String... attributes) {
		return new RelvarNode(new JSONObject().put("name", name).put("attributes", new JSONArray(Arrays.asList(attributes))));
	}

	/**
	 * Returns the node typed as its own class, so a test can call its setters next.
	 */
	private static <N extends Node> N op(N node, Node... inputs) {
		for (Node input : inputs) node.addParent(input);
		return node;
	}

	@Test
	void typeErrorsAreShownAndBlockExecution() {
		// R(A) and S(A,B) share A, so their product has no disjoint headings.
		TimesNode product = op(new TimesNode(), relvar("R", "A"), relvar("S", "A", "B"));
		assertEquals("not disjoint", product.getSpecString());
		assertFalse(product.isValid());

		// A union needs equal headings, and {A} differs from {B}.
		UnionNode union = op(new UnionNode(), relvar("R", "A"), relvar("S", "B"));
		assertEquals("not equal", union.getSpecString());
		assertFalse(union.isValid());

		RenameNode rename = op(new RenameNode(), relvar("R", "A", "B"));
		// Renaming A to B in R(A,B) would leave two attributes named B.
		rename.setRenaming(Map.of("A", "B"));
		assertEquals("attributes not unique", rename.getSpecString());
		assertFalse(rename.isValid());

		ExtendNode extend = op(new ExtendNode(), relvar("R", "A"));
		// An extension named A clashes with R's existing attribute A.
		extend.setExtensions(List.of(new Extension("1", "A")));
		assertEquals("attributes not unique", extend.getSpecString());

		// a relvar that the database does not hold cannot be executed
		assertFalse(op(new SelectNode(), relvar("NOWHERE", "A")).isExecutable());
	}

	@Test
	void joinSpecStringsNameTheSharedAttributes() {
		// The spec string names the attribute the inputs share, here B.
		assertEquals("B", op(new JoinNode(), relvar("R", "A", "B"), relvar("S", "B", "C")).getSpecString());
		// With no shared attribute the join shows the multiplication sign.
		assertEquals("\u00d7", op(new JoinNode(), relvar("R", "A"), relvar("S", "C")).getSpecString());
		assertEquals("B", op(new SemijoinNode(), relvar("R", "A", "B"), relvar("S", "B", "C")).getSpecString());
		// For an antijoin of inputs with equal headings, the expected spec string is the set-minus
		// sign.
		assertEquals("\u2216", op(new AntijoinNode(), relvar("R", "A"), relvar("S", "A")).getSpecString());
		assertEquals("B", op(new InnerUnionNode(), relvar("R", "A", "B"), relvar("S", "B", "C")).getSpecString());
	}

	@Test
	void encodeAndDecodeKeepSettingsInputsAndPositions() {
		SelectNode select = op(new SelectNode(), relvar("R", "A", "B"));
		select.setCondition("A > 1");
		ProjectNode project = op(new ProjectNode(), select);
		project.setAttributes(Set.of("A"));
		RenameNode rename = op(new RenameNode(), project);
		rename.setRenaming(Map.of("A", "C"));
		ExtendNode extend = op(new ExtendNode(), rename);
		extend.setExtensions(List.of(new Extension("C * 2", "D")));
		FunctionNode function = op(new FunctionNode(), extend);
		function.setFunctionAttributes(List.of(FunctionInvocation.createFunctionInvocation("COUNT", null),
				FunctionInvocation.createFunctionInvocation("SUM", "D")), List.of("C"));
		ThetajoinNode theta = op(new ThetajoinNode(), function);
		theta.setCondition("C < 5");
		theta.getGUI().setLocation(120, 80);

		// Reparsing the encoded text makes the round trip go through JSON text rather than the
		// same object.
		Node decoded = Node.decode(new JSONObject(theta.encode().toString()));
		assertEquals(120, decoded.getGUI().getX());
		assertEquals(80, decoded.getGUI().getY());
		// Equal SQL shows that every setting along the chain survived decoding.
		assertEquals(theta.getSQL(), decoded.getSQL());
		String specs = "";
		// The walk follows the first parent and stops at the relvar, which has no parents, so the
		// relvar adds nothing to the joined string.
		for (Node n = decoded; n.getParentCount() > 0; n = n.getParent(0)) specs += n.getSpecString() + "|";
		// The function's spec string puts the grouping C first, then one invocation per line.
		assertEquals("C < 5|C\nCOUNT() AS COUNT\nSUM(D) AS SUM_D|C * 2 AS D|A AS C|A|A > 1|", specs);
		// Six steps down lead from theta through function, extend, rename, project and select to
		// the relvar.
		assertTrue(decoded.getParent(0).getParent(0).getParent(0).getParent(0).getParent(0).getParent(0) instanceof RelvarNode);
	}
}
