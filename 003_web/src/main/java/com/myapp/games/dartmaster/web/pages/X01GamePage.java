/*
 * Shows an X01 countdown game: a scoreboard container with one row per score from X01Models, and a
 * current-move panel that offers every Field value as a target. Unlike the Cricket page, it builds
 * all components in the constructor. The title model is a method reference to getMessageSuffix, so
 * the heading follows the initial score and the double-in and double-out options at render time.
 * The board repaints over Ajax on the same three GameUpdateEvent keys that CricketGamePage
 * defines.
 */
package com.myapp.games.dartmaster.web.pages;

import com.myapp.games.dartmaster.Player;
import com.myapp.games.dartmaster.util.Field;
import com.myapp.games.dartmaster.web.models.X01Models;
import com.myapp.games.dartmaster.web.panels.BoardPlayerNamePanel;
import com.myapp.games.dartmaster.web.panels.CurrentMovePanel;
import com.myapp.games.dartmaster.web.util.Assets;
import com.myapp.games.dartmaster.web.util.BoardClassAttributeModifier;
import com.myapp.games.dartmaster.web.util.GameUpdateEvent;
import com.myapp.games.dartmaster.x01.X01Score;

import java.util.Arrays;

import org.apache.wicket.event.IEvent;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.util.ListModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.CssResourceReference;

public class X01GamePage extends AbstractGamePage {
	private final X01Models models = new X01Models();
	
	public X01GamePage(PageParameters parameters) {
		super(parameters);
		// getMessageSuffix runs again every time the header label renders.
		setPageTitleModel(this::getMessageSuffix);
	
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
		scoreBoardContainer.setOutputMarkupId(true);
		add(scoreBoardContainer);
		
		// The score label is built from the value at populate time. Because a ListView recreates
		// its items on each render by default, a board repaint still shows current scores.
		ListView<X01Score> scoreBoard = new ListView<X01Score>("player", models.scores()) {
			@Override
			protected void populateItem(ListItem<X01Score> item) {
				IModel<Player> playerModel = ()->item.getModel().getObject().getPlayer();
				X01Score score = item.getModelObject();
				item.add(new BoardPlayerNamePanel("playerName", playerModel, models));
				item.add(new Label("score", score.getScore()));
				item.add(new BoardClassAttributeModifier(playerModel, models));
			}
		};
		scoreBoardContainer.add(scoreBoard);
		add(new CurrentMovePanel("move", models, new ListModel<>(Arrays.asList(Field.values()))));
	}
	
	/* (non-Javadoc)
	 * @see org.apache.wicket.Component#renderHead(org.apache.wicket.markup.head.IHeaderResponse)
	 */
	@Override
	public void renderHead(IHeaderResponse response) {
		// super adds AbstractGamePage.css and Bootstrap; this page's own stylesheet is rendered
		// after them.
		super.renderHead(response);
		Class<X01GamePage> cls = X01GamePage.class;
		response.render(CssHeaderItem.forReference(new CssResourceReference(cls, cls.getSimpleName()+".css")));
		Assets.renderBootstrapResourcesToHead(response);
	}
	
	@Override
	public String getMessage() {
		return "Countdown "+getMessageSuffix();
	}
	
	public String getMessageSuffix() {
		// A null initial score gives the generic title. For example, 501 with only double out
		// gives "501 Dbl.Out", and getMessage prefixes that with "Countdown ".
		Integer i = models.initialScore().getObject();
		if (i == null) {
			return "X01 Game";
		}
		// Boolean.TRUE.equals treats a null flag as false.
		boolean din = Boolean.TRUE.equals(models.doubleIn().getObject());
		boolean dout = Boolean.TRUE.equals(models.doubleOut().getObject());
		return String.join("",
				i+"",
				din ? " Dbl.In" : "",
				dout ? " Dbl.Out" : "");
	}
}
