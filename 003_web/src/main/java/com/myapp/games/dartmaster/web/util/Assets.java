/*
 * Registers the stylesheet from the webjar on the classpath as an application-wide shared resource
 * keyed by its file name, and lets pages link to it through a reference with that same key.
 * Registration has to happen before any page renders the header item.
 */
package com.myapp.games.dartmaster.web.util;

import org.apache.wicket.core.util.resource.UrlResourceStream;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.request.resource.ResourceStreamResource;
import org.apache.wicket.request.resource.SharedResourceReference;

/**
 * Serves Bootstrap's stylesheet from the bootstrap webjar.
 */
public class Assets {
	private static final String BOOTSTRAP_CSS = "bootstrap.min.css";
	private static final String BOOTSTRAP_CSS_PATH = "META-INF/resources/webjars/bootstrap/4.6.2/css/" + BOOTSTRAP_CSS;

	public static void registerBootstrapResources(WebApplication application) {
		application.getSharedResources().add(BOOTSTRAP_CSS, new ResourceStreamResource(
				new UrlResourceStream(Assets.class.getClassLoader().getResource(BOOTSTRAP_CSS_PATH))));
	}

	/**
	 * The reference key must equal the name used at registration, or the link does not resolve.
	 */
	public static void renderBootstrapResourcesToHead(IHeaderResponse response) {
		response.render(CssHeaderItem.forReference(new SharedResourceReference(BOOTSTRAP_CSS)));
	}
}
