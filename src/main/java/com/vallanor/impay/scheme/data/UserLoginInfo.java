package com.vallanor.impay.scheme.data;

/**
 * The answer to a login on the OAuth server; data: session_id.
 */
public class UserLoginInfo extends OauthAnswer {
	private static final long serialVersionUID = 1L;
}
