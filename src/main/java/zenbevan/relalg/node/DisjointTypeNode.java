package zenbevan.relalg.node;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Superclass for type-restricted nodes combining any number of parent relations whose
 * attribute sets must be disjoint. The attributes of the node are the union of the
 * parents' attributes.
 */
abstract class DisjointTypeNode extends TypeRestrictionNode {
	private final Set<String> attributes = new LinkedHashSet<String>();

	protected DisjointTypeNode() {
		super(Integer.MAX_VALUE);
	}

	public Set<String> getAttributes() {
		return attributes;
	}

	protected void checkIntegrity() {
		attributes.clear();
		int attrCount = 0;
		for (int i = 0; i < getParentCount(); i++) {
			Set<String> parentAttributes = getParent(i).getAttributes();
			attrCount += parentAttributes.size();
			attributes.addAll(parentAttributes);
		}
		setTypeOK(attrCount == attributes.size());
	}
}
