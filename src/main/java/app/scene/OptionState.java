/*
 * Wraps an integer id and offers two shared instances, OFF with 0 and ON with 2. isOn compares by
 * identity, so only the ON constant reports true, and another instance built with 2 does not.
 */
package app.scene;

@Obfuscation.MemberAlias("us")
public final class OptionState implements Prioritized {

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "Lus;")
	public static final OptionState OFF = new OptionState(0);
	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "Lus;")
	public static final OptionState ON = new OptionState(2);
	@Obfuscation.HashAnnotation(intValue = 1989572265)
	@Obfuscation.MemberAlias("ac")
	public final int value;

	public OptionState(int value) {
		this.value = value;
	}

	@Override
	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "(B)I")
	public final int getId() {
		return value;
	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(I)Z")
	public final boolean isOn() {
		return this == ON;
	}

}
