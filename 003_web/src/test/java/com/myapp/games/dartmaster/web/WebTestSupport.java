/*
 * Gives each test its own Spring context and WicketTester. Before each test the database URL
 * property is pointed at a named H2 in-memory database, the XML context is refreshed, and its
 * DartApplication bean is wrapped in a mock servlet context carrying that Spring context; after
 * each test both are torn down.
 */
package com.myapp.games.dartmaster.web;

import org.apache.wicket.protocol.http.mock.MockServletContext;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Starts the program as web.xml does, with the real Spring context on an in-memory database.
 */
public abstract class WebTestSupport {
	protected XmlWebApplicationContext context;
	protected WicketTester tester;

	@BeforeEach
	void startProgram() {
		// Set before refresh so the context can pick it up. DB_CLOSE_DELAY=-1 keeps the named
		// database alive after its last connection closes, so a restart within the same JVM sees
		// the same data.
		System.setProperty("dartmaster.db.url", "jdbc:h2:mem:dartmaster;DB_CLOSE_DELAY=-1");
		context = new XmlWebApplicationContext();
		context.setConfigLocation("classpath:applicationContext.xml");
		context.refresh();
		DartApplication application = context.getBean(DartApplication.class);
		MockServletContext servletContext = new MockServletContext(application, null);
		// Registered under Spring's root attribute so that code looking up the web application
		// context from the servlet context finds this one.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		tester = new WicketTester(application, servletContext);
	}

	@AfterEach
	void stopProgram() {
		tester.destroy();
		context.close();
	}

	protected DartSession session() {
		return (DartSession) tester.getSession();
	}
}
