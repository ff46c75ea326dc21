package com.myapp.games.dartmaster.web.util;

import java.util.function.Consumer;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;

/**
 * Payload that asks the page to show its popup with the given title; the consumer fills it.
 */
public class PopupEvent {
	private final String popupTitle;
	private final AjaxRequestTarget target;
	private final Consumer<ModalWindow> popupConsumer;

	public PopupEvent(String popupTitle, AjaxRequestTarget target, Consumer<ModalWindow> popupConsumer) {
		this.popupTitle = popupTitle;
		this.target = target;
		this.popupConsumer = popupConsumer;
	}

	public String getPopupTitle() {
		return popupTitle;
	}

	public AjaxRequestTarget getTarget() {
		return target;
	}

	public Consumer<ModalWindow> getPopupConsumer() {
		return popupConsumer;
	}
}
