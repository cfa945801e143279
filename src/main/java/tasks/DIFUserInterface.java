/*
 * What the pipeline asks of a request's user: login, suspension, groups and id.
 */
package tasks;

public interface DIFUserInterface {

	public boolean isUserLogged();

	public boolean isSuspended();

	public boolean hasGroup(Short groupId);

	public Object getId();
}
