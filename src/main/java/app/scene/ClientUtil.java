/*
 * Gives callers one static entry point that sets the login screen state by passing the id straight
 * to NamePrefixFilter.setActiveGroup.
 */
package app.scene;

/** Client helpers. */
public final class ClientUtil {

	private ClientUtil() {
	}

	/**
	 * Shows login screen state id: its one caller (PriorityLevel.setSortMode, for the login
	 * responses 4, 18 and 32) stands where the other responses set LoginFields.loginState
	 * (NamePrefixFilter.setActiveGroup(3) for code 3, 24 for the server update).
	 */
	public static void refresh(int id) {
		NamePrefixFilter.setActiveGroup(id);
	}
}
