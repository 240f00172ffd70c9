package com.vallanor.impay.scheme.data;

/**
 * The answer to an authorization; data: request_token, handed to the partner's redirect link.
 */
public class OauthTokenInfo extends OauthAnswer {
	private static final long serialVersionUID = 1L;
}
