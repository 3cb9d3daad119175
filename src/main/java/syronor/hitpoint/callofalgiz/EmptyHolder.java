/*
 * A class with no state or behaviour beyond a public no-argument constructor.
 */
package syronor.hitpoint.callofalgiz;

public class EmptyHolder {
	public EmptyHolder() {
		super();
	}
}
