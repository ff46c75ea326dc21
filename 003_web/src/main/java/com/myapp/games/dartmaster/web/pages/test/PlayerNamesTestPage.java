package com.myapp.games.dartmaster.web.pages.test;

import com.myapp.games.dartmaster.web.models.AbstractGameModels;
import com.myapp.games.dartmaster.web.panels.configpage.PlayerNamesListPanel;

import java.util.ArrayList;

import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.model.util.ListModel;

/**
 * Shows the player list panel on its own page; mounted in development mode only.
 */
public class PlayerNamesTestPage extends WebPage {

	public PlayerNamesTestPage() {
		add(new PlayerNamesListPanel("playerNames", new ListModel<>(new ArrayList<>()),
				new AbstractGameModels().sessionPlayerName()));
	}
}
