/*
 * Base Wicket page shared by the game pages. It builds a navigation bar, one reusable modal window
 * and a header title label, and it adds a common stylesheet plus Bootstrap resources to the head.
 * Any component below the page can open the modal by sending a PopupEvent: onEvent receives it,
 * and showPopup styles and titles the window, passes it to the event's consumer to be filled, then
 * shows it through the event's Ajax target. During initialization a page redirects to the
 * application's home page when the session holds no game, unless the home page class is this
 * page's class or a subclass of it.
 */
package com.myapp.games.dartmaster.web.pages;

import com.myapp.games.dartmaster.web.DartApplication;
import com.myapp.games.dartmaster.web.DartSession;
import com.myapp.games.dartmaster.web.panels.NavBarPanel;
import com.myapp.games.dartmaster.web.util.Assets;
import com.myapp.games.dartmaster.web.util.PopupEvent;

import java.util.function.Consumer;

import org.apache.wicket.Application;
import org.apache.wicket.Page;
import org.apache.wicket.RestartResponseException;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.IEvent;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.CssResourceReference;

public abstract class AbstractGamePage extends WebPage {
	protected IModel<String> pageTitleModel = Model.of("Abstract");
	
	protected final NavBarPanel navbar;
	/**
	 * A placeholder tag is output so the hidden window still has markup that an Ajax update can
	 * replace when it is shown.
	 */
	protected final ModalWindow popup;
	
	public AbstractGamePage(PageParameters parameters) {
		super(parameters);
		navbar = new NavBarPanel("navbar");
		navbar.setOutputMarkupId(true);
		add(navbar);
		popup = new ModalWindow("popup");
		popup.setOutputMarkupPlaceholderTag(true);
		add(popup);
		// The title is read from pageTitleModel on every render, so a subclass may replace or
		// change the model after this constructor.
		add(new Label("headerTitle", ()->DartApplication.PAGE_TITLE_PREFIX+": "+pageTitleModel.getObject()));
	}
	
	public void setPageTitleModel(IModel<String> pageTitleModel) {
		this.pageTitleModel = pageTitleModel;
	}
	
	@Override
	public void onEvent(IEvent<?> event) {
		Object payload = event.getPayload();
		if (payload instanceof PopupEvent) {
			PopupEvent pe = (PopupEvent)payload;
			showPopup(pe.getPopupTitle(), pe.getTarget(), pe.getPopupConsumer());
		}
	}
	
	/**
	 * The class, unload confirmation and title are reset on every call because one window is
	 * shared by all popups. The consumer runs before show, so any content it sets is in place when
	 * the window opens.
	 */
	private void showPopup(String title, AjaxRequestTarget target, Consumer<ModalWindow> popupConsumer) {
		popup.setCssClassName("w_silver");
		popup.showUnloadConfirmation(false);
		popup.setTitle(title);
		popupConsumer.accept(popup);
		popup.show(target);
	}
	
	@Override
	protected void onInitialize() {
		super.onInitialize();
		// without a running game, every page except the home page redirects to the home page
		if (!getDartSession().hasGame()) {
			Class<? extends Page> homePage = Application.get().getHomePage();
			Class<? extends AbstractGamePage> thisClass = getClass();
			// isAssignableFrom is true when the home page class equals this class or extends it,
			// so only such a page may render without a game. The RestartResponseException abandons
			// this request's rendering and answers with the home page instead.
			if (!thisClass.isAssignableFrom(homePage)) {
				throw new RestartResponseException(homePage);
			}
		}
	}
	
	public abstract String getMessage();
	
	public DartSession getDartSession() {
		return DartSession.get();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.wicket.Component#renderHead(org.apache.wicket.markup.head.IHeaderResponse)
	 */
	@Override
	public void renderHead(IHeaderResponse response) {
		// The stylesheet is resolved next to AbstractGamePage as AbstractGamePage.css, whatever
		// the runtime subclass is. A subclass overriding this method must call super to keep it.
		Class<AbstractGamePage> cls = AbstractGamePage.class;
		response.render(CssHeaderItem.forReference(new CssResourceReference(cls, cls.getSimpleName()+".css")));
		Assets.renderBootstrapResourcesToHead(response);
	}
}
