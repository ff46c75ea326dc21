/*
 * Collects the settings for a Cricket game: which fields are aimed at, whether cut-throat scoring
 * applies, and the hit count target. One list item is rendered per `Field` value, and clicking its
 * link flips that field's membership in `selectedFields` through a `ChoiceModel`. The click then
 * repaints the item over Ajax, so its "active" or "inactive" class follows the set. The checkbox
 * and number field write straight into the panel's own fields. `setup` copies all three values
 * into the `Cricket` it is given and returns that same object.
 */
package com.myapp.games.dartmaster.web.panels.configpage;

import com.myapp.games.dartmaster.Defaults;
import com.myapp.games.dartmaster.cricket.Cricket;
import com.myapp.games.dartmaster.util.Field;
import com.myapp.games.dartmaster.web.util.DartsUtil;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.wicket.ClassAttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.ajax.markup.html.form.AjaxCheckBox;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.NumberTextField;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LambdaModel;

public class CricketConfigPanel extends Panel {

	/*
	 * Variable Declarations
	 */
	private static final Logger logger = Logger.getLogger(CricketConfigPanel.class);
	/**
	 * Starts as a sorted copy of the default fields and is changed only through `ChoiceModel`.
	 */
	private final Set<Field> selectedFields = new TreeSet<>(Defaults.DEFAULT_FIELDS);
	private boolean cutThroat = true;
	private Integer hitCountTarget = Defaults.DEFAULT_HITCOUNT_TARGET;

	/*
	 * Constructor
	 */
	public CricketConfigPanel(String id) {
		super(id);

		final WebMarkupContainer container = new WebMarkupContainer("fields");
		add(container);
		container.add(new ListView<Field>("field", Arrays.asList(Field.values())) {
			@Override
			protected void populateItem(final ListItem<Field> item) {
				// The item needs a markup id, or `target.add(item)` in the link could not repaint
				// it.
				item.setOutputMarkupId(true);
				final IModel<Boolean> choiceModel = new ChoiceModel(item.getModel());
				AjaxLink<Void> toggleLink = new AjaxLink<Void>("link") {
					@Override
					public void onClick(AjaxRequestTarget target) {
						// A null model value counts as not selected, so the first click selects
						// the field.
						boolean selected = Boolean.TRUE.equals(choiceModel.getObject());
						choiceModel.setObject(!selected);
						target.add(item);
						if (logger.isDebugEnabled()) {
							logger.debug("Selection of " + item.getModelObject() + " is now: " + !selected);
						}
					}
				};
				// The class is worked out again on each render, so the repaint after a click picks
				// up the new selection.
				item.add(new ClassAttributeModifier() {
					@Override
					protected Set<String> update(Set<String> oldClasses) {
						if (Boolean.TRUE.equals(choiceModel.getObject())) {
							oldClasses.add("active");
						} else {
							oldClasses.add("inactive");
						}
						return oldClasses;
					}
				});
				toggleLink.setOutputMarkupId(true);
				item.add(toggleLink);
				// The text is fixed from the field's `toString()` when the item is populated.
				toggleLink.add(new Label("text", item.getModelObject().toString()));
				DartsUtil.decorateWithFieldClasses(item, item.getModel());
			}
		});

		// `LambdaModel` reads and writes `cutThroat` directly, so `onUpdate` already sees and logs
		// the new value.
		add(new AjaxCheckBox("cutThroat", LambdaModel.of(() -> cutThroat, value -> cutThroat = value)) {
			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				logger.debug("cutThroat changed to " + cutThroat);
			}
		}

		);

		add(new NumberTextField<>("hitCountTarget", LambdaModel.of(() -> hitCountTarget, value -> hitCountTarget = value)));
	}

	/*
	 * Public Methods
	 */
	public Cricket setup(Cricket c) {
		// Hands the panel's own set object to the game.
		c.setAimingAt(selectedFields);
		c.setCutThroat(cutThroat);
		c.setHitCountTarget(hitCountTarget);
		return c;
	}

	/*
	 * Inner Classes
	 */
	private class ChoiceModel implements IModel<Boolean> {
		/**
		 * Gives the `Field` of the list item this choice belongs to.
		 */
		private final IModel<Field> fieldModel;

		private ChoiceModel(IModel<Field> fieldModel) {
			this.fieldModel = fieldModel;
		}

		@Override
		public Boolean getObject() {
			// The answer is whether that field is in the panel's shared selection set.
			return selectedFields.contains(this.fieldModel.getObject());
		}

		@Override
		public void setObject(Boolean object) {
			Field field = this.fieldModel.getObject();
			if (Boolean.TRUE.equals(object)) {
				selectedFields.add(field);
			} else {
				selectedFields.remove(field);
			}
		}
	}
}
