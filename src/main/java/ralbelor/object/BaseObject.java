/*
 * Gives every subclass a toString built by TupParser.parseToString from the object itself.
 */
package ralbelor.object;

import ralbelor.sdk.TupParser;

public class BaseObject {
	@Override
	public String toString() {
		// Passes this, so the parser receives the runtime subclass instance, not a plain
		// BaseObject.
		return TupParser.parseToString(this);
	}
}
