/*
 * Collects the setup for a new game: player names, game mode, darts per move, round limit and
 * mode-specific options, and starts the game when the form is submitted. The constructor takes the
 * round limit and mode defaults from AbstractGameModels whenever they hold a usable value. The
 * mode buttons are Ajax links. Each one sets modeModel, repaints the button bar when the mode
 * actually changes, and broadcasts a mode-changed event, which both config panels answer by
 * repainting; each panel is visible only in its own mode. On submit, startNewGame lets the
 * selected mode's panel configure a fresh game, applies the common settings, resolves the players
 * through the session, stores the game and opens the page class DartApplication returns for the
 * game's class.
 */
package com.myapp.games.dartmaster.web.pages;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Defaults;
import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.cricket.Cricket;
import com.myapp.games.dartmaster.web.DartApplication;
import com.myapp.games.dartmaster.web.DartSession;
import com.myapp.games.dartmaster.web.models.AbstractGameModels;
import com.myapp.games.dartmaster.web.panels.configpage.CricketConfigPanel;
import com.myapp.games.dartmaster.web.panels.configpage.PlayerNamesListPanel;
import com.myapp.games.dartmaster.web.panels.configpage.X01ConfigPanel;
import com.myapp.games.dartmaster.web.util.DartsUtil;
import com.myapp.games.dartmaster.web.util.GameUpdateEvent;
import com.myapp.games.dartmaster.x01.X01Game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.apache.wicket.ClassAttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.event.IEvent;
import org.apache.wicket.feedback.FeedbackMessages;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.NumberTextField;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LambdaModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class GameConfigPage extends AbstractGamePage {
	public static final int MAX_PLAYER_COUNT = 20;
	public static final List<String> DEFAULT_INITIAL_PLAYER_NAMES = Collections.unmodifiableList(Arrays.asList("Alice", "Bob", "Carol"));
	private static final Logger logger = Logger.getLogger(GameConfigPage.class);
	public static final String GAMEEVENT_CONFIG_MODE_CHANGED = "gameModeConfigChanged";
	
	public enum Mode { Cricket, X01 }
	
	private CricketConfigPanel cricketConfigPanel;
	private X01ConfigPanel x01ConfigPanel;
	/**
	 * Starts at Cricket; the constructor may switch it to X01 according to the stored game type.
	 */
	private final IModel<Mode> modeModel = Model.of(Mode.Cricket);
	
	private final List<String> playerNames = new ArrayList<>();
	private int roundLimit = Defaults.DEFAULT_ROUND_LIMIT;
	private int dartsPerMove = Defaults.DEFAULT_ARROWS_PER_MOVE;
	
	public GameConfigPage(PageParameters parameters) {
		super(parameters);
		pageTitleModel.setObject("New Game");
		AbstractGameModels models = new AbstractGameModels();
		Integer limit = models.roundLimit().getObject();
		// A null or non-positive limit is ignored and the Defaults value is kept. For example, 0
		// leaves the default in place, while 15 replaces it.
		if ((limit != null) && (limit>0)) {
			roundLimit = limit;
		}
		Class<? extends AbstractGame> gameType = models.gameType().getObject();
		// With no stored type the mode is Cricket. A type that is neither Cricket nor X01Game also
		// leaves the initial Cricket value.
		if (gameType == null) {
			modeModel.setObject(Mode.Cricket);
		} else if (Cricket.class.isAssignableFrom(gameType)) {
			modeModel.setObject(Mode.Cricket);
		} else if (X01Game.class.isAssignableFrom(gameType)) {
			modeModel.setObject(Mode.X01);
		}
	}
	
	@Override
	public void onInitialize() {
		super.onInitialize();
		FeedbackPanel feedback = new FeedbackPanel("feedback");
		feedback.setOutputMarkupPlaceholderTag(true);
		Form<Void> form = new Form<Void>("form") {
			@Override
			public void onSubmit() {
				logger.debug("Form submitted with player names: " + playerNames);
				startNewGame();
			}

			@Override
			public void onError() {
				FeedbackMessages feedbackMessages = getFeedbackMessages();
				feedback.getFeedbackMessagesModel().setObject(feedbackMessages.toList());
			}
		};
		form.add(feedback);
		add(form);
		
		// The getter returns the page's own list instance, so any change to its contents is what
		// startNewGame later streams over.
		IModel<List<String>> playerNamesModel = LambdaModel.of(()->playerNames);
		// These setter-backed models write converted field input straight into the fields that
		// startNewGame reads.
		IModel<Integer> roundLimitModel = LambdaModel.of(
				()->roundLimit,
				value->roundLimit = value);
		IModel<Integer> dartsPerMoveModel = LambdaModel.of(
				()->dartsPerMove,
				value->dartsPerMove = value);
		AbstractGameModels models = new AbstractGameModels();
		
		form.add(new PlayerNamesListPanel("playerNames", playerNamesModel, models.playerNames(), models.sessionPlayerName()));

		WebMarkupContainer gtbContainer = new WebMarkupContainer("modes");
		gtbContainer.setOutputMarkupId(true);
		form.add(gtbContainer);
		
		ListView<Mode> gameTypeButton = new ListView<Mode>("mode", Arrays.asList(Mode.values())) {
			@Override
			protected void populateItem(ListItem<Mode> item) {
				IModel<Mode> itemModel = item.getModel();
				AjaxLink<Void> ajaxLink = new AjaxLink<Void>("button") {
					@Override
					public void onClick(AjaxRequestTarget target) {
						Mode oldMode = modeModel.getObject();
						Mode mode = itemModel.getObject();
						modeModel.setObject(mode);
						// Only a real change repaints the button bar, but the event is broadcast
						// on every click, so the config panels repaint even when the same mode is
						// clicked again.
						if (mode != oldMode) {
							logger.debug("Mode changed from "+oldMode+" to "+mode+".");
							target.add(gtbContainer);
						}
						DartsUtil.broadcast(this, GAMEEVENT_CONFIG_MODE_CHANGED, target);
					}
				};
				ajaxLink.add(new Label("text", itemModel.getObject().toString()));
				ajaxLink.setOutputMarkupId(true);
				item.add(ajaxLink);
				// Class modifiers are evaluated at render time, so repainting gtbContainer moves
				// btn-primary and active to the newly selected mode.
				ajaxLink.add(new ClassAttributeModifier() {
					@Override
					protected Set<String> update(Set<String> oldClasses) {
						if (modeModel.getObject() == itemModel.getObject()) {
							oldClasses.add("btn-primary");
						} else {
							oldClasses.add("btn-outline-primary");
						}
						return oldClasses;
					}
				});
				item.add(new ClassAttributeModifier() {
					@Override
					protected Set<String> update(Set<String> oldClasses) {
						if (modeModel.getObject() == itemModel.getObject()) {
							oldClasses.add("active");
						} else {
							oldClasses.add("inactive");
						}
						return oldClasses;
					}
				});
			}
		};
		gtbContainer.add(gameTypeButton);
		
		// Out-of-range input, outside 1 to 5 here and 1 to 100 below, fails form validation, so
		// onError runs instead of onSubmit and the fields keep their old values.
		form.add(new NumberTextField<Integer>("dartsPerMove", dartsPerMoveModel)
				.setMinimum(1)
				.setMaximum(5));
		
		form.add(new NumberTextField<Integer>("limit", roundLimitModel)
				.setMinimum(1)
				.setMaximum(100));
		
		// Visibility is recomputed on each render from modeModel. The placeholder tag lets a
		// hidden panel come back through an Ajax repaint.
		cricketConfigPanel = new CricketConfigPanel("cricket") {
			@Override
			public boolean isVisible() {
				return modeModel.getObject() == Mode.Cricket;
			}
			@Override
			public void onEvent(IEvent<?> event) {
				addOnGameConfigModeChanged(event, this);
			}
		};
		cricketConfigPanel.setOutputMarkupPlaceholderTag(true);
		form.add(cricketConfigPanel);
		
		x01ConfigPanel = new X01ConfigPanel("x01") {
			@Override
			public boolean isVisible() {
				return modeModel.getObject() == Mode.X01;
			}
			@Override
			public void onEvent(IEvent<?> event) {
				addOnGameConfigModeChanged(event, this);
			}
		};
		x01ConfigPanel.setOutputMarkupPlaceholderTag(true);
		form.add(x01ConfigPanel);
	}
	
	/**
	 * Repaints the component only for a GameUpdateEvent whose key is the mode-changed key; all
	 * other payloads and keys are ignored.
	 */
	private static void addOnGameConfigModeChanged(IEvent<?> event, Component component) {
		Object payload = event.getPayload();
		if (!(payload instanceof GameUpdateEvent)) {
			return;
		}
		GameUpdateEvent gue = (GameUpdateEvent)payload;
		if (gue.getKey().equals(GAMEEVENT_CONFIG_MODE_CHANGED)) {
			gue.getTarget().add(component);
		}
	}
	
	private void startNewGame() {
		Mode mode = modeModel.getObject();
		
		final AbstractGame game;
		switch (mode) {
		case Cricket:
			// The panel applies its mode options to the fresh game and returns the game that is
			// then used.
			game = cricketConfigPanel.setup(new Cricket());
			break;
		case X01:
			game = x01ConfigPanel.setup(new X01Game());
			break;
		default:
			// Reachable only if a Mode constant is added without a matching case here.
			throw new UnsupportedOperationException("unimplemented mode: "+mode);
		}
		
		game.setRoundLimit(roundLimit);
		game.setDartsPerMove(dartsPerMove);
		
		DartSession dartSession = getDartSession();
		// Names are mapped in list order, and the session looks up or creates one player for each
		// name.
		List<Player> players = playerNames.stream().map(dartSession::lookupOrCreatePlayer).collect(Collectors.toList());
		// The game is stored in the session, initialised with the players, and then the response
		// switches to the page class mapped from the game's class.
		dartSession.setCurrentGame(game);
		
		game.init(players);
		setResponsePage(DartApplication.getPageClass(game.getClass()));
	}
	
	@Override
	public String getMessage() {
		return "New Game";
	}
}
