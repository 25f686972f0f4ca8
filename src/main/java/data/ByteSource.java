/*
 * An interface with no members, so a class can implement it without adding methods.
 */
package data;

public interface ByteSource {
}
