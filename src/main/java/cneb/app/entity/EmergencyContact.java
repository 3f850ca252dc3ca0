/*
 * Holds two person/num String pairs as public, unvalidated fields.
 */
package cneb.app.entity;

/**
 * 愹救联系人
 * 
 */
public class EmergencyContact {
	public String person1;
	public String num1;
	public String person2;
	public String num2;
}
