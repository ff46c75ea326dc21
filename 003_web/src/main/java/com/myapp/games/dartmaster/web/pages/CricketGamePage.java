/*
 * Renders a Cricket game. It shows a caption row of target fields, a scoreboard with one row per
 * player taken from the rankings model, and a panel for entering the current move, all fed by one
 * CricketModels instance. Each scoreboard row nests a list of fields, and each field holds a list
 * of hit slots that HitsModel derives from the player's hit count. The board container repaints
 * itself over Ajax when a GameUpdateEvent reports a submitted or undone move or a new game.
 * Components are added in onInitialize, after the superclass check that redirects when no game
 * exists.
 */
package com.myapp.games.dartmaster.web.pages;

import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.cricket.Cricket;
import com.myapp.games.dartmaster.cricket.CricketScore;
import com.myapp.games.dartmaster.util.Field;
import com.myapp.games.dartmaster.web.models.CricketModels;
import com.myapp.games.dartmaster.web.models.CricketPlayer;
import com.myapp.games.dartmaster.web.panels.BoardPlayerNamePanel;
import com.myapp.games.dartmaster.web.panels.CurrentMovePanel;
import com.myapp.games.dartmaster.web.util.BoardClassAttributeModifier;
import com.myapp.games.dartmaster.web.util.DartsUtil;
import com.myapp.games.dartmaster.web.util.GameUpdateEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.wicket.ClassAttributeModifier;
import org.apache.wicket.event.IEvent;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class CricketGamePage extends AbstractGamePage {
	/**
	 * These are the keys carried by GameUpdateEvent; both game pages compare against them to
	 * decide whether to repaint their scoreboard.
	 */
	public static final String GAMEUPDATE_NEW_GAME_STARTED = "newGameStarted";
	public static final String GAMEUPDATE_DART_ADDED = "dartAddedToCurrentMove";
	public static final String GAMEUPDATE_DART_REMOVED = "dartRemovedFromCurrentMove";
	public static final String GAMEUPDATE_MOVE_SUBMITTED = "moveSubmitted";
	public static final String GAMEUPDATE_MOVE_UNDONE = "moveUndone";
	
	private final CricketModels models = new CricketModels();
	
	public CricketGamePage(PageParameters parameters) {
		super(parameters);
		pageTitleModel.setObject("Cricket");
	}
	
	@Override
	protected void onInitialize() {
		super.onInitialize();
		// Built only after super.onInitialize, so a request without a game is redirected before
		// any of these components are created.
		createScoreBoard();
		add(new CurrentMovePanel("move", models, models.aimingAt()));
	}
	
	@Override
	public String getMessage() {
		return "Cricket";
	}
	
	/**
	 * Turns a player's hit count on one field into a fixed-length list with one flag per required
	 * hit. For example, a hit target of 3 and 2 hits gives [true, true, false]. A count above the
	 * target still yields only target-many entries, all true.
	 */
	private class HitsModel extends LoadableDetachableModel<List<Boolean>> {
		private final IModel<Field> fieldModel;
		private final IModel<CricketPlayer> playerModel;
		
		public HitsModel(IModel<Field> fieldModel, IModel<CricketPlayer> playerModel) {
			this.fieldModel = fieldModel;
			this.playerModel = playerModel;
		}
		
		@Override
		public List<Boolean> load() {
			Field field = fieldModel.getObject();
			CricketPlayer player = playerModel.getObject();
			int hitCount = player.getScore().getHitCount(field);
			int hitCountTarget = models.cricket().getObject().getHitCountTarget();
			List<Boolean> result = new ArrayList<>(hitCountTarget);
			for (int i=0; i<hitCountTarget; ++i) {
				boolean full = (i<hitCount);
				result.add(full);
			}
			return result;
		}
	}
	
	private void createScoreBoard() {
		add(new ListView<Field>("caption", models.aimingAt()) {
			@Override
			protected void populateItem(ListItem<Field> item) {
				Field field = item.getModelObject();
				item.add(new Label("name", field.toString()));
				DartsUtil.decorateWithFieldClasses(item, item.getModel());
			}
		});
		// Repaints only on move submit, undo and new game; adding or removing a single dart leaves
		// the board as it is.
		WebMarkupContainer scoreBoardContainer = new WebMarkupContainer("board") {
			@Override
			public void onEvent(IEvent<?> event) {
				Object payload = event.getPayload();
				if (payload instanceof GameUpdateEvent) {
					GameUpdateEvent gue = (GameUpdateEvent)payload;
					switch (gue.getKey()) {
					case CricketGamePage.GAMEUPDATE_MOVE_SUBMITTED:
					case CricketGamePage.GAMEUPDATE_MOVE_UNDONE:
					case CricketGamePage.GAMEUPDATE_NEW_GAME_STARTED:
						gue.getTarget().add(this);
						break;
					}
				}
			}
		};
		add(scoreBoardContainer);
		// Required so the Ajax target in onEvent can locate this container by its markup id and
		// replace it.
		scoreBoardContainer.setOutputMarkupId(true);
		scoreBoardContainer.add(new ListView<CricketPlayer>("player", models.rankings()) {
			@Override
			protected void populateItem(ListItem<CricketPlayer> playerItem) {
				IModel<CricketPlayer> cricketPlayerModel = playerItem.getModel();
				// This is a read-through model, so each render uses whichever player the list item
				// currently holds.
				IModel<Player> playerModel = ()->cricketPlayerModel.getObject().getPlayer();
				playerItem.add(new BoardPlayerNamePanel("playerName", playerModel, models));
				// Points are read through the models at render time, so a board repaint shows
				// updated totals.
				playerItem.add(new Label("score", ()->""+models.cricketPlayerScore(playerModel).getObject().getPoints()));
				playerItem.add(new ListView<Field>("field", models.aimingAt()) {
					@Override
					protected void populateItem(ListItem<Field> field) {
						// Each field cell gets one item per hit slot, styled with either hit or
						// notHit.
						field.add(new ListView<Boolean>("hit", new HitsModel(field.getModel(), cricketPlayerModel)) {
							@Override
							protected void populateItem(ListItem<Boolean> item) {
								item.add(new ClassAttributeModifier() {
									@Override
									protected Set<String> update(Set<String> oldClasses) {
										// The unboxing always has a value because HitsModel fills
										// only true or false.
										oldClasses.add(item.getModelObject() ? "hit" : "notHit");
										return oldClasses;
									}
								});
							}
						});
						DartsUtil.decorateWithFieldClasses(field, field.getModel());
					}
				});
				playerItem.add(new BoardClassAttributeModifier(playerModel, models));
			}
		});
	}
}
