package com.vallanor.impay.scheme.data;

/**
 * The partner (OAuth client) an oauth link names; data: client_id, client_name, client_logo (the icon's address).
 */
public class ParenterInfo extends OauthAnswer {
	private static final long serialVersionUID = 1L;
}
