/*
 * Builds the navigation bar from session state. The games list is a lambda model that asks
 * DartSession again on every render. Each row's link makes the chosen game current and opens the
 * page class registered for its type, and a class modifier marks the current game's row "active".
 * The log link sends the game event log to the page popup. The login form and the logout link
 * toggle on whether the session has a player, and both end on the home page.
 */
package com.myapp.games.dartmaster.web.panels;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.web.DartApplication;
import com.myapp.games.dartmaster.web.DartSession;
import com.myapp.games.dartmaster.web.models.AbstractGameModels;
import com.myapp.games.dartmaster.web.util.DartsUtil;

import java.util.List;
import java.util.Set;

import org.apache.wicket.ClassAttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.link.BookmarkablePageLink;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * The bar on top of every page: new game, the session's games to switch among, the game log, and
 * log in and out.
 */
public class NavBarPanel extends Panel {

	public NavBarPanel(String id) {
		super(id);
		// A fresh models instance whose models read from the session when rendered.
		AbstractGameModels models = new AbstractGameModels();
		add(new BookmarkablePageLink<Void>("newGame", DartApplication.HOME_PAGE_CLASS));
		add(new Label("pageTitle", models.pageTitle(this)));

		add(new ListView<AbstractGame>("game", () -> DartSession.get().listAvailableGames()) {
			@Override
			protected void populateItem(ListItem<AbstractGame> item) {
				AbstractGame game = item.getModelObject();
				Link<Void> link = new Link<Void>("select") {
					@Override
					public void onClick() {
						// Reads the row's model again on click instead of reusing the game
						// captured for the label.
						AbstractGame selected = item.getModelObject();
						DartSession.get().setCurrentGame(selected);
						setResponsePage(DartApplication.getPageClass(selected.getClass()));
					}
				};
				link.add(new Label("name", game.getClass().getSimpleName() + ": " + AbstractGame.playerNames(game.getPlayers())));
				link.add(new ClassAttributeModifier() {
					@Override
					protected Set<String> update(Set<String> oldClasses) {
						// Compared by identity, so only the very game object held as current is
						// marked.
						if (item.getModelObject() == DartSession.get().getCurrentGameOrNull()) {
							oldClasses.add("active");
						}
						return oldClasses;
					}
				});
				item.add(link);
			}
		});

		add(new AjaxLink<Void>("log") {
			@Override
			public void onClick(AjaxRequestTarget target) {
				// Log entries are joined with newlines so the popup shows one entry per line.
				DartsUtil.showTextPopup(this, "Game log", String.join("\n", models.gameEventLog().getObject()), target);
			}
		});

		// Holds the typed name until onSubmit. The field is required, so an empty submit fails
		// validation and onSubmit is never reached.
		IModel<String> loginNameModel = Model.of("");
		Form<Void> loginForm = new Form<Void>("login") {
			@Override
			protected void onSubmit() {
				DartSession session = DartSession.get();
				// Looks up the player by name or creates one, then logs the session in. The nav
				// bar test logs in as "Dora" and later as "dora" and gets back the same saved
				// games.
				session.login(session.lookupOrCreatePlayer(loginNameModel.getObject()));
				setResponsePage(DartApplication.HOME_PAGE_CLASS);
			}

			@Override
			public boolean isVisible() {
				return models.sessionPlayer().getObject() == null;
			}
		};
		loginForm.add(new TextField<>("name", loginNameModel).setRequired(true));
		add(loginForm);

		add(new Label("player", models.sessionPlayerName()));
		add(new Link<Void>("logout") {
			@Override
			public void onClick() {
				DartSession.get().logout();
				setResponsePage(DartApplication.HOME_PAGE_CLASS);
			}

			@Override
			public boolean isVisible() {
				return models.sessionPlayer().getObject() != null;
			}
		});
	}
}
