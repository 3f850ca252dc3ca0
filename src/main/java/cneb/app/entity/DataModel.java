/*
 * Holds two int type constants: TYPE_ONE as 1, TYPE_TWO as 2.
 */
package cneb.app.entity;

public class DataModel {

	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
}
