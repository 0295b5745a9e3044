/*
 * Declares an empty subclass of BaseObject that adds no fields or methods.
 */
package ralbelor.object;

public class H261Cap extends BaseObject {
}
