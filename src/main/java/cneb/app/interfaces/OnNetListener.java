/*
 * Single no-argument callback; implementers get no details and must look up any state themselves.
 */
package cneb.app.interfaces;

public interface OnNetListener {
    public void onNetChange();
}
