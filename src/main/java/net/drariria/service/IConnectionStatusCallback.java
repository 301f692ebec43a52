/*
 * Callback that receives a connection state code and a reason text.
 */
package net.drariria.service;

public interface IConnectionStatusCallback {

	public void connectionStatusChanged(int connectedState, String reason);

}
