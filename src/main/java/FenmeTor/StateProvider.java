package FenmeTor;

/**
 * Экран, сообщающий значение своего состояния, которое передаётся вместе с командой.
 */
public interface StateProvider {

	/**
	 * Sent as the second field of the ActionRequest for a server command.
	 */
	public int getState ();
};
