package zenbevan.relalg.node;

/**
 * An extension "expression AS attribute", giving a new attribute the value of an expression.
 */
public class Extension {
	private String expression;
	private String attribute;

	public Extension() {
	}

	public Extension(String expression, String attribute) {
		this.expression = expression;
		this.attribute = attribute;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	@Override
	public String toString() {
		return expression + " AS " + attribute;
	}
}
