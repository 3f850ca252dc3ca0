/*
 * Receives a finished Task; cancel sets a flag RequestTask checks before delivering.
 */
package cneb.app.net;

public abstract class RequestCallback {
	private boolean isCanceld ;
	public abstract void afterReq(Task task);
	public boolean isCanceld() {
		return isCanceld;
	}
	/**取消Callback*/
	public void cancel(){
		isCanceld=true;
	}
}
