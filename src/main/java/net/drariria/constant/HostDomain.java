/*
 * XMPP service name, host and the standard client port 5222.
 */
package net.drariria.constant;

interface HostDomain {
	String xmpp_service_name = "im.portal-host.example";
	String xmpp_host = "im.portal-host.example";
	int xmpp_port = 5222;
}
