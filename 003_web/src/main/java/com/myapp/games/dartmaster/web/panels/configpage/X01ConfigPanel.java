/*
 * Holds the settings for an X01 game: the starting score and the double-in and double-out flags.
 * Each setting sits in its own model, bound to a form component. `setup` writes the current model
 * values into the `X01Game` it is given and returns that object.
 */
package com.myapp.games.dartmaster.web.panels.configpage;

import com.myapp.games.dartmaster.x01.X01Game;

import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.form.NumberTextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class X01ConfigPanel extends Panel {

	/*
	 * Variable Declarations
	 */
	private final IModel<Integer> initialScoreModel = Model.of(501);
	/**
	 * Both double flags start as false, so the checkboxes are unchecked at first.
	 */
	private final IModel<Boolean> doubleInModel = Model.of(false);
	private final IModel<Boolean> doubleOutModel = Model.of(false);

	/*
	 * Constructor
	 */
	public X01ConfigPanel(String id) {
		super(id);

		// Accepts 1 to 5000 inclusive, as X01Game does, and starts at 501.
		add(new NumberTextField<Integer>("initialScore", initialScoreModel).setMinimum(1).setMaximum(5000));
		add(new CheckBox("doubleIn", doubleInModel));
		add(new CheckBox("doubleOut", doubleOutModel));
	}

	/*
	 * Public Methods
	 */
	public X01Game setup(X01Game x) {
		// The model values are read when `setup` is called, so they reflect the last form update.
		x.setInitialScore(initialScoreModel.getObject());
		x.setDoubleIn(doubleInModel.getObject());
		x.setDoubleOut(doubleOutModel.getObject());
		return x;
	}
}
