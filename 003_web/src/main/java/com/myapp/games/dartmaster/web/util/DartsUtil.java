package com.myapp.games.dartmaster.web.util;

import com.myapp.games.dartmaster.util.Field;

import java.util.Set;

import org.apache.wicket.ClassAttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.model.IModel;

public class DartsUtil {

	/**
	 * Adds the classes "field" and "field-NAME" (e.g. "field-f20", "field-bull"), so that the
	 * stylesheets can mark each field.
	 */
	public static void decorateWithFieldClasses(Component component, IModel<Field> fieldModel) {
		component.add(new ClassAttributeModifier() {
			@Override
			protected Set<String> update(Set<String> oldClasses) {
				oldClasses.add("field");
				oldClasses.add("field-" + fieldModel.getObject().name().toLowerCase());
				return oldClasses;
			}
		});
	}

	/**
	 * Sends a {@link GameUpdateEvent} with the key to every component of the page.
	 */
	public static void broadcast(Component component, String key, AjaxRequestTarget target) {
		component.send(component.getPage(), Broadcast.BREADTH, new GameUpdateEvent(key, target));
	}

	/**
	 * Asks the page to show the text, line by line, in its popup.
	 */
	public static void showTextPopup(Component component, String title, String text, AjaxRequestTarget target) {
		component.send(component.getPage(), Broadcast.EXACT, new PopupEvent(title, target,
				popup -> popup.setContent(new MultiLineLabel(popup.getContentId(), text))));
	}
}
