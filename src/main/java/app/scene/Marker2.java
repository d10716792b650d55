/*
 * Declares Marker2 as an empty interface with no members.
 */
package app.scene;

@Obfuscation.MemberAlias("qz")
public interface Marker2 {}
