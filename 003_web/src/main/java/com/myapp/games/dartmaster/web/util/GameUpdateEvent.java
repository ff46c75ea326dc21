package com.myapp.games.dartmaster.web.util;

import org.apache.wicket.ajax.AjaxRequestTarget;

/**
 * Payload broadcast by {@link DartsUtil#broadcast(org.apache.wicket.Component, String, AjaxRequestTarget)}:
 * what changed, and the Ajax target that listening components add themselves to.
 */
public class GameUpdateEvent {
	private final String key;
	private final AjaxRequestTarget target;

	public GameUpdateEvent(String key, AjaxRequestTarget target) {
		this.key = key;
		this.target = target;
	}

	public String getKey() {
		return key;
	}

	public AjaxRequestTarget getTarget() {
		return target;
	}
}
