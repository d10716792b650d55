/*
 * An empty final class: it declares no fields, constructors or methods.
 */
package app.scene;

import app.annotation.MemberAlias;

@MemberAlias("at")
public final class ConfigSource {
}
