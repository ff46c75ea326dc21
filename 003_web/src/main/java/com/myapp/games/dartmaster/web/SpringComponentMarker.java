package com.myapp.games.dartmaster.web;

/** marker class, not meant to be instantiated. */
public class SpringComponentMarker {

	/**
	 * A private constructor prevents instantiation from outside this class.
	 */
	private SpringComponentMarker() {}
}
