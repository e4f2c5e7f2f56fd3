/*
 * Single-method hook reporting a success flag and an optional message.
 */
package dorlarex.demo;

public interface Callback {
	public abstract void callback(boolean issuccess, String msg);
}
