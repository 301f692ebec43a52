/*
 * Declares the operations of an XMPP session: login by JID and password, logout, server ping,
 * sending messages, authentication check.
 */
package net.drariria.smack;

import net.drariria.exception.CustomException;

import org.jivesoftware.smack.packet.Message;

public interface Smack {
	public boolean login(String jid, String password) throws CustomException;

	public boolean logout();

	public void sendServerPing();

	public void sendMessage(Message message);

	public boolean isAuthenticated();
}
