/*
 * Declares a single boolean readiness query for implementing classes to answer.
 */
package unnamed;

public interface Activatable {
	public abstract boolean isReady();
}
