package com.vallanor.impay.volleynetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * The name/value pairs of one request, in the order they were put.
 */
public class JMap {
	public List<String[]> list = new ArrayList<String[]>();

	public void putValues(String name, String value) {
		list.add(new String[] { name, value });
	}
}
