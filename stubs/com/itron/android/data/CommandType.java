/*
 * Stand-in for the Itron SDK's CommandType: how the audio reader talks over the headset jack.
 */
package com.itron.android.data;

public enum CommandType {
	F2FTYPE, FSKTYPE
}
