/*
 * Drives one move of the current game over Ajax. Dart links append to the shared current-move list
 * and remove links take from it by row index. Submit wraps the list in a Move, hands it to the
 * game and clears the list; undo, redo and restart call the game directly. Every handler ends in
 * update, which repaints this panel and broadcasts a key to the whole page. Each link's
 * onConfigure re-reads the game on every render, so visibility and enablement follow its state.
 */
package com.myapp.games.dartmaster.web.panels;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Move;
import com.myapp.games.dartmaster.util.Dart;
import com.myapp.games.dartmaster.util.Field;
import com.myapp.games.dartmaster.web.models.AbstractGameModels;
import com.myapp.games.dartmaster.web.pages.CricketGamePage;
import com.myapp.games.dartmaster.web.util.DartsUtil;

import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

/**
 * The move being thrown: darts are picked from the offered fields and dropped again, then the move
 * is submitted. Also undo, redo and, once the game is over, restart. Every action broadcasts its
 * CricketGamePage.GAMEUPDATE_* key, on which the boards repaint.
 */
public class CurrentMovePanel extends Panel {
	/**
	 * Shared model holder. game(), currentMove() and allowedToThrowDarts() are read through it on
	 * every use and never cached here.
	 */
	private final AbstractGameModels models;

	public CurrentMovePanel(String id, AbstractGameModels models, IModel<List<Field>> fields) {
		super(id);
		this.models = models;
		// Needed so that target.add(this) in update can replace the panel in the Ajax response.
		setOutputMarkupId(true);
		add(new Label("state", models.currentState()));
		add(new Label("round", models.currentRound()));
		add(new ListView<Field>("field", fields) {
			@Override
			protected void populateItem(ListItem<Field> item) {
				// Only the single link carries the field's name label; the double and triple links
				// add no text of their own.
				item.add(newDartLink("single", item.getModel(), 1).add(new Label("name", item.getModelObject().toString())));
				item.add(newDartLink("double", item.getModel(), 2));
				// there is no triple bull
				item.add(newDartLink("triple", item.getModel(), 3).setVisible(item.getModelObject() != Field.BULL));
				DartsUtil.decorateWithFieldClasses(item, item.getModel());
			}
		});
		add(new ListView<Dart>("dart", models.currentMove()) {
			@Override
			protected void populateItem(ListItem<Dart> item) {
				item.add(new AjaxLink<Void>("remove") {
					@Override
					public void onClick(AjaxRequestTarget target) {
						// Removes by the row's position in the current-move list. The Cricket test
						// removes the dart at index 1 and then sees the following dart shift into
						// that row.
						models.currentMove().getObject().remove(item.getIndex());
						update(target, CricketGamePage.GAMEUPDATE_DART_REMOVED);
					}
				}.add(new Label("text", item.getModelObject().toString())));
			}
		});
		add(new AjaxLink<Void>("submit") {
			@Override
			public void onClick(AjaxRequestTarget target) {
				// Clearing after makeMove leaves the list empty for the next player's darts.
				List<Dart> darts = models.currentMove().getObject();
				game().makeMove(new Move(darts));
				darts.clear();
				update(target, CricketGamePage.GAMEUPDATE_MOVE_SUBMITTED);
			}

			@Override
			protected void onConfigure() {
				super.onConfigure();
				setVisible(!game().isGameOver());
			}
		});
		add(new AjaxLink<Void>("undo") {
			@Override
			public void onClick(AjaxRequestTarget target) {
				game().undoMove();
				update(target, CricketGamePage.GAMEUPDATE_MOVE_UNDONE);
			}

			@Override
			protected void onConfigure() {
				super.onConfigure();
				setEnabled(game().isUndoPossible());
			}
		});
		add(new AjaxLink<Void>("redo") {
			@Override
			public void onClick(AjaxRequestTarget target) {
				// Redo replays the last undone move as a fresh makeMove and reuses the submitted
				// key, so listeners treat it like a normal submission.
				game().makeMove(game().getLastUndoneMove());
				update(target, CricketGamePage.GAMEUPDATE_MOVE_SUBMITTED);
			}

			@Override
			protected void onConfigure() {
				super.onConfigure();
				// Disabled when nothing has been undone or when the game has ended; the undo/redo
				// test sees it disabled once every undone move is redone.
				setEnabled(game().getLastUndoneMove() != null && !game().isGameOver());
			}
		});
		add(new AjaxLink<Void>("restart") {
			@Override
			public void onClick(AjaxRequestTarget target) {
				game().restartGame();
				update(target, CricketGamePage.GAMEUPDATE_NEW_GAME_STARTED);
			}

			@Override
			protected void onConfigure() {
				super.onConfigure();
				setVisible(game().isGameOver());
			}
		});
	}

	/**
	 * Factor 1, 2 or 3 gives a single, double or triple of the row's field. Enablement follows
	 * allowedToThrowDarts, and in the Cricket test the links are disabled once three darts are
	 * picked.
	 */
	private AjaxLink<Void> newDartLink(String id, IModel<Field> fieldModel, int factor) {
		return new AjaxLink<Void>(id) {
			@Override
			public void onClick(AjaxRequestTarget target) {
				models.currentMove().getObject().add(new Dart(fieldModel.getObject(), factor));
				update(target, CricketGamePage.GAMEUPDATE_DART_ADDED);
			}

			@Override
			protected void onConfigure() {
				super.onConfigure();
				setEnabled(models.allowedToThrowDarts().getObject());
			}
		};
	}

	private AbstractGame game() {
		return models.game().getObject();
	}

	/**
	 * Repaints this panel, then broadcasts breadth-first to the page with the same target, so
	 * listening components such as the board can add themselves to the same Ajax response.
	 */
	private void update(AjaxRequestTarget target, String key) {
		target.add(this);
		DartsUtil.broadcast(this, key, target);
	}
}
