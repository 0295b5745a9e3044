/*
 * Adds nothing to BaseObject, so all its state and behaviour come from BaseObject.
 */
package ralbelor.object;

public class AuthInfo extends BaseObject {
}
