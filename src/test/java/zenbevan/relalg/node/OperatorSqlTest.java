/*
 * Creates five small tables in an in-memory embedded Derby database once for the class, and reads
 * their headings into the RelvarManager singleton. Each test then builds operator nodes over
 * relvar nodes named after those tables. result runs a node's SQL and its count SQL on the shared
 * connection. assertResult then compares the header and the sorted rows with the relational
 * algebra result. The manager's relvars are cleared after all tests.
 */
package zenbevan.relalg.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zenbevan.relalg.RelvarManager;

/**
 * Each operator's SQL, run on an in-memory Derby database, gives the relational algebra result.
 */
class OperatorSqlTest {
	/**
	 * Opened in createDatabase and closed in close, and shared by every test.
	 */
	private static Connection connection;

	@BeforeAll
	static void createDatabase() throws SQLException {
		// create=true makes the database on first connect. A memory: database lasts only while the
		// JVM runs.
		connection = DriverManager.getConnection("jdbc:derby:memory:operators;create=true");
		Statement s = connection.createStatement();
		s.execute("CREATE TABLE R (A INT, B VARCHAR(5))");
		s.execute("INSERT INTO R VALUES (1, 'x'), (2, 'y'), (3, 'z')");
		s.execute("CREATE TABLE S (B VARCHAR(5), C INT)");
		s.execute("INSERT INTO S VALUES ('x', 10), ('y', 20), ('w', 30)");
		s.execute("CREATE TABLE T (A INT, B VARCHAR(5))");
		s.execute("INSERT INTO T VALUES (1, 'x'), (4, 'q')");
		s.execute("CREATE TABLE U (C INT, D INT)");
		s.execute("INSERT INTO U VALUES (10, 1), (30, 1), (20, 2)");
		// Quoted lower-case names keep their case in Derby, and specialCases uses them to check
		// that generated SQL quotes such names.
		s.execute("CREATE TABLE \"low\" (\"e\" INT)");
		s.execute("INSERT INTO \"low\" VALUES (1), (5)");
		s.close();
		// APP is Derby's default schema for a connection made without a user, so it is the schema
		// that holds the tables created above.
		RelvarManager.getInstance().readRelvars(connection, null, "APP");
	}

	@AfterAll
	static void close() throws SQLException {
		RelvarManager.getInstance().clearRelvars();
		connection.close();
	}

	private static <N extends Node> N op(N node, Node... inputs) {
		for (Node input : inputs) node.addParent(input);
		return node;
	}

	private static Node rel(String name) {
		return new RelvarNode(name);
	}

	/** Runs the node's SQL and returns the column names, then the sorted rows, as text. */
	private static List<String> result(Node node) throws SQLException {
		// The message names the node's class, so a failure shows which operator could not run.
		assertTrue(node.isExecutable(), node.getClass().getSimpleName());
		Statement s = connection.createStatement();
		ResultSet rs = s.executeQuery(node.getSQL());
		ResultSetMetaData meta = rs.getMetaData();
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			// Values are joined with commas, and sorting afterwards makes the comparison
			// independent of the row order the SQL returns.
			for (int i = 1; i <= meta.getColumnCount(); i++) row.append(i > 1 ? "," : "").append(rs.getString(i));
			rows.add(row.toString());
		}
		Collections.sort(rows);
		StringBuilder header = new StringBuilder();
		for (int i = 1; i <= meta.getColumnCount(); i++) header.append(i > 1 ? "," : "").append(meta.getColumnLabel(i));
		// The header is inserted after sorting, so it stays first and does not take part in the
		// sort.
		rows.add(0, header.toString());
		// The count SQL must give the same number of rows, so the header is subtracted. For
		// example, Select A > 1 on R returns 2 rows, so its count must be 2.
		ResultSet count = s.executeQuery(node.createCountSQL());
		count.next();
		assertEquals(rows.size() - 1, count.getInt(1), "count of " + node.getClass().getSimpleName());
		s.close();
		return rows;
	}

	private static void assertResult(Node node, String... expected) throws SQLException {
		assertEquals(Arrays.asList(expected), result(node));
	}

	@Test
	void unaryOperators() throws SQLException {
		assertResult(rel("R"), "A,B", "1,x", "2,y", "3,z");

		SelectNode select = op(new SelectNode(), rel("R"));
		select.setCondition("A > 1");
		assertResult(select, "A,B", "2,y", "3,z");

		ProjectNode project = op(new ProjectNode(), rel("U"));
		project.setAttributes(Collections.singleton("D"));
		// U's D values are 1, 1 and 2, so the projection removes the duplicate and keeps two rows.
		assertResult(project, "D", "1", "2");

		ExtendNode extend = op(new ExtendNode(), rel("R"));
		extend.setExtensions(Arrays.asList(new Extension("A * 2", "DOUBLE_A")));
		assertResult(extend, "A,B,DOUBLE_A", "1,x,2", "2,y,4", "3,z,6");

		RenameNode rename = op(new RenameNode(), rel("R"));
		rename.setRenaming(Map.of("A", "N"));
		// The renamed column keeps its position ahead of B.
		assertResult(rename, "N,B", "1,x", "2,y", "3,z");
	}

	@Test
	void functionWithAndWithoutGrouping() throws SQLException {
		FunctionNode count = op(new FunctionNode(), rel("U"));
		count.setFunctionAttributes(Arrays.asList(FunctionInvocation.createFunctionInvocation("COUNT", null)),
				Collections.<String>emptySet());
		// Without grouping, COUNT gives one row, which counts the three rows of U.
		assertResult(count, "COUNT", "3");

		FunctionNode grouped = op(new FunctionNode(), rel("U"));
		grouped.setFunctionAttributes(Arrays.asList(FunctionInvocation.createFunctionInvocation("SUM", "C"),
				FunctionInvocation.createFunctionInvocation("MAX", "C")), Collections.singleton("D"));
		// Grouping by D: the rows with D=1 have C 10 and 30, giving SUM 40 and MAX 30; D=2 has
		// only C=20. The column names join each function with its attribute.
		assertResult(grouped, "D,SUM_C,MAX_C", "1,40,30", "2,20,20");
	}

	@Test
	void joins() throws SQLException {
		// R and S match on B for x and y, while z and w have no partner.
		assertResult(op(new JoinNode(), rel("R"), rel("S")), "A,B,C", "1,x,10", "2,y,20");
		// The three inputs join in turn. (1,x,10) then meets U's C=10 with D=1, and (2,y,20) meets
		// C=20 with D=2.
		assertResult(op(new JoinNode(), rel("R"), rel("S"), rel("U")), "A,B,C,D", "1,x,10,1", "2,y,20,2");
		assertResult(op(new SemijoinNode(), rel("R"), rel("S")), "A,B", "1,x", "2,y");
		// Only R's row z has no B in S.
		assertResult(op(new AntijoinNode(), rel("R"), rel("S")), "A,B", "3,z");
		// Both inputs are cut to the shared attribute B and then unioned: x, y and z from R plus w
		// from S.
		assertResult(op(new InnerUnionNode(), rel("R"), rel("S")), "B", "w", "x", "y", "z");

		ThetajoinNode theta = op(new ThetajoinNode(), rel("R"), rel("U"));
		theta.setCondition("A = D");
		// A=1 matches the two U rows with D=1 (C 10 and 30), A=2 matches D=2, and A=3 matches
		// none.
		assertResult(theta, "A,B,C,D", "1,x,10,1", "1,x,30,1", "2,y,20,2");
	}

	@Test
	void setOperators() throws SQLException {
		// The row 1,x appears in both R and T but only once in the result.
		assertResult(op(new UnionNode(), rel("R"), rel("T")), "A,B", "1,x", "2,y", "3,z", "4,q");
		assertResult(op(new IntersectNode(), rel("R"), rel("T")), "A,B", "1,x");
		assertResult(op(new MinusNode(), rel("R"), rel("T")), "A,B", "2,y", "3,z");
		// T's two rows times U's three rows give six rows.
		assertResult(op(new TimesNode(), rel("T"), rel("U")), "A,B,C,D",
				"1,x,10,1", "1,x,20,2", "1,x,30,1", "4,q,10,1", "4,q,20,2", "4,q,30,1");
	}

	@Test
	void specialCases() throws SQLException {
		// one input passes it through
		assertResult(op(new JoinNode(), rel("T")), "A,B", "1,x", "4,q");
		assertResult(op(new UnionNode(), rel("T")), "A,B", "1,x", "4,q");
		// no shared attributes: a join is a product
		assertResult(op(new JoinNode(), rel("T"), rel("low")), "A,B,e", "1,x,1", "1,x,5", "4,q,1", "4,q,5");
		// lower-case names are quoted
		SelectNode select = op(new SelectNode(), rel("low"));
		select.setCondition("\"e\" > 1");
		assertResult(select, "e", "5");
		FunctionNode sum = op(new FunctionNode(), rel("low"));
		sum.setFunctionAttributes(Arrays.asList(FunctionInvocation.createFunctionInvocation("SUM", "e")),
				Collections.<String>emptySet());
		RenameNode rename = op(new RenameNode(), sum);
		// The function's column name SUM_e keeps the lower-case attribute, and the rename refers
		// to it by that name. The sum is 1 + 5 = 6.
		rename.setRenaming(Map.of("SUM_e", "TOTAL"));
		assertResult(rename, "TOTAL", "6");
	}
}
