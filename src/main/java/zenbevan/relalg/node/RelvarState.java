/*
 * How a relvar's name and attributes match the database.
 */
package zenbevan.relalg.node;

public enum RelvarState {
	UNREAL,
	NAMEREAL,
	REAL
}
