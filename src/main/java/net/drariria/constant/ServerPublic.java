/*
 * Base URL of the mobile API; endpoint URLs are built by appending a path to it.
 */
package net.drariria.constant;

interface ServerPublic extends HostDomain {
	String baseUrl = "http://mobile.portal-host.example:8081/school/1.2/";
	String Url_getErrInfo = baseUrl + "postErrInfo";
}
