/*
 * Configures the Wicket web application. At startup it links itself, and each component created
 * later, to the Spring context, sets markup and debug options, and mounts the config, Cricket and
 * X01 pages at fixed paths. Which page shows a game is decided by getPageClass from the game's
 * class, and init uses the same mapping to mount the two game pages. New sessions are DartSession
 * objects, and GameConfigPage is the home page.
 */
package com.myapp.games.dartmaster.web;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.cricket.Cricket;
import com.myapp.games.dartmaster.web.pages.AbstractGamePage;
import com.myapp.games.dartmaster.web.pages.CricketGamePage;
import com.myapp.games.dartmaster.web.pages.GameConfigPage;
import com.myapp.games.dartmaster.web.pages.X01GamePage;
import com.myapp.games.dartmaster.web.pages.test.PlayerNamesTestPage;
import com.myapp.games.dartmaster.web.util.Assets;
import com.myapp.games.dartmaster.x01.X01Game;

import org.apache.log4j.Logger;
import org.apache.wicket.Page;
import org.apache.wicket.Session;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.Response;
import org.apache.wicket.settings.DebugSettings;
import org.apache.wicket.spring.injection.annot.SpringComponentInjector;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

@Component
public class DartApplication extends WebApplication {

	private static final Logger logger = Logger.getLogger(DartApplication.class);

	public static final String CONFIG_PAGE_MOUNT = "/config";
	public static final String CRICKET_PAGE_MOUNT = "/cricket";
	public static final String X01_PAGE_MOUNT = "/x01";
	public static final String TEST_PLAYERNAMES_PAGE_MOUNT = "/test-PlayerNamesListPanel";
	public static final Class<GameConfigPage> HOME_PAGE_CLASS = GameConfigPage.class;
	public static final String WICKETPATH_ATTR_NAME = "wp";
	public static final String PAGE_TITLE_PREFIX = "DartMaster";

	@Override
	protected void init() {
		super.init();

		// Throws IllegalStateException when the servlet context holds no Spring root context, so
		// startup stops here instead of failing later during injection.
		WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());

		final AutowireCapableBeanFactory autowireCapableBeanFactory = wac.getAutowireCapableBeanFactory();
		// Fills the Spring-injectable fields of this already constructed instance from the
		// context.
		autowireCapableBeanFactory.autowireBean(this);

		// Spring Injection
		SpringComponentInjector injector = new SpringComponentInjector(this, wac);
		// As an instantiation listener, it injects Spring beans into each component created from
		// now on.
		getComponentInstantiationListeners().add(injector);

		getMarkupSettings().setStripWicketTags(true); // remove wicket tags from output
		// Debug markup and the test page mount exist only under the development configuration.
		if (usesDevelopmentConfig()) {
			DebugSettings debugSettings = getDebugSettings();
			debugSettings.setOutputMarkupContainerClassName(true); // markup container class names
			debugSettings.setDevelopmentUtilitiesEnabled(false);
			// Each rendered component's path is written into the markup under the attribute named
			// by WICKETPATH_ATTR_NAME.
			debugSettings.setComponentPathAttributeName(WICKETPATH_ATTR_NAME);
			getDebugSettings().setAjaxDebugModeEnabled(false);

			mountPage(TEST_PLAYERNAMES_PAGE_MOUNT, PlayerNamesTestPage.class);
		}
		mountPage(CONFIG_PAGE_MOUNT, GameConfigPage.class);
		// Both game pages are resolved through getPageClass, so the mounted class is the one that
		// method returns for that game type.
		mountPage(CRICKET_PAGE_MOUNT, getPageClass(Cricket.class));
		mountPage(X01_PAGE_MOUNT, getPageClass(X01Game.class));
		Assets.registerBootstrapResources(this);
		logger.info("Init is done.");
	}

	@Override
	public Class<? extends Page> getHomePage() {
		return HOME_PAGE_CLASS;
	}

	@Override
	public Session newSession(Request request, Response response) {
		return new DartSession(request);
	}

	/**
	 * Matches with isAssignableFrom, so subclasses map too, and Cricket is tested before X01Game.
	 * Any other game class throws UnsupportedOperationException, so a new game type needs its own
	 * branch here.
	 */
	public static Class<? extends AbstractGamePage> getPageClass(Class<? extends AbstractGame> gameClass) {
		if (Cricket.class.isAssignableFrom(gameClass)) {
			return CricketGamePage.class;
		}
		if (X01Game.class.isAssignableFrom(gameClass)) {
			return X01GamePage.class;
		}
		throw new UnsupportedOperationException("unimplemented game: " + gameClass);
	}
}
