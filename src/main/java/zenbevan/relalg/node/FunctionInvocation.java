/*
 * Represents an aggregate call such as SUM(X) used as an extension. The expression and result
 * attribute are derived from the function and argument, and getSQL produces the column for a
 * SELECT list. The factory creates COUNT as a subclass that counts all rows under the fixed name
 * COUNT.
 */
package zenbevan.relalg.node;

public class FunctionInvocation extends Extension {
	private static final String[] FUNCTION_NAMES = new String[]{"AVG", "COUNT", "MAX", "MIN", "SUM"};

	private final String function;
	private final String argument;

	public static String[] getFunctionNames() {
		return FUNCTION_NAMES;
	}

	public static FunctionInvocation createFunctionInvocation(String function, String arg) {
		return function.equals("COUNT") ? new Count() : new FunctionInvocation(function, arg);
	}

	private FunctionInvocation(String function, String argument) {
		this.function = function;
		this.argument = argument;
		setExpression(function+'('+argument+')');
		setAttribute(function+'_'+argument);
	}

	public String getArgument() {
		return argument;
	}

	public String getFunction() {
		return function;
	}

	public String getSQL() {
		// An argument containing lowercase letters is quoted: SUM of price becomes SUM("price") AS
		// followed by the attribute name, written through Node.appendAttribute.
		if (Node.containsLowerCase(argument)) {
			StringBuilder buf = new StringBuilder(function.length()+argument.length()+getAttribute().length()+8);
			buf.append(function).append("(\"").append(argument).append("\") AS ");
			Node.appendAttribute(buf, getAttribute());
			return buf.toString();
		}
		else {
			return toString();
		}
	}

	private static class Count extends FunctionInvocation {
		public Count() {
			super("COUNT", "");
			setAttribute("COUNT");
		}

		@Override
		public String getSQL() {
			return "COUNT(*) AS "+getAttribute();
		}

	}
}
