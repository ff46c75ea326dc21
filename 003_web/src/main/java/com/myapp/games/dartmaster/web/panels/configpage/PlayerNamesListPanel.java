/*
 * Lets the user edit an ordered list of player names that lives in `nameListModel`. Before
 * anything is shown, an empty list is filled, and a required name that is missing is appended,
 * matched without regard to case. Each name becomes a text field with remove, up and down buttons
 * inside one form, and an add button appends a generated "Unnamed Player n" name. Every button
 * submits the form, so its action runs only after the names pass validation. A form-level
 * validator then checks the whole list for emptiness, duplicates ignoring case, and the presence
 * of the required name.
 */
package com.myapp.games.dartmaster.web.panels.configpage;

import com.myapp.games.dartmaster.web.pages.GameConfigPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.wicket.ClassAttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.feedback.ErrorLevelFeedbackMessageFilter;
import org.apache.wicket.feedback.FeedbackMessage;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.form.validation.AbstractFormValidator;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.validation.ValidationError;
import org.apache.wicket.validation.validator.StringValidator;

public class PlayerNamesListPanel extends Panel {

	/*
	 * Variable Declarations
	 */
	private static final Logger logger = Logger.getLogger(PlayerNamesListPanel.class);
	private final IModel<List<String>> nameListModel;
	private final IModel<List<String>> initialNameListModel;
	

	private final IModel<String> requiredName;

	/*
	 * Constructor
	 */
	public PlayerNamesListPanel(final String id, final IModel<List<String>> nameListModel,
			final IModel<List<String>> initialNameListModel, final IModel<String> requiredName) {
		super(id);
		this.nameListModel = nameListModel;
		this.initialNameListModel = initialNameListModel;
		this.requiredName = requiredName;

		// This runs in the constructor and changes the list inside the model, so that list must be
		// mutable.
		populatePlayerNamesList();
	}

	public PlayerNamesListPanel(String id, IModel<List<String>> nameListModel, IModel<String> requiredName) {
		// An empty initial list means the defaults are used.
		this(id, nameListModel, Collections::emptyList, requiredName);
	}

	public void populatePlayerNamesList() {

		List<String> nameList = nameListModel.getObject();
		if (nameList.isEmpty()) { // An empty list is filled with the initial names, or the defaults if there are none
			List<String> initialNames = initialNameListModel.getObject();
			if (initialNames.isEmpty()) {
				nameList.addAll(GameConfigPage.DEFAULT_INITIAL_PLAYER_NAMES);
			} else {
				nameList.addAll(initialNames);
			}
		}
		String mustParticipateName = requiredName.getObject();
		
		// if the required name is not yet in the list, add it
		if (StringUtils.isNotBlank(mustParticipateName)
			&& nameList.stream().noneMatch(mustParticipateName::equalsIgnoreCase)) {
			nameList.add(mustParticipateName);
		}
	}

	/*
	 * Overridden Wicket Methods
	 */
	@Override
	protected void onInitialize() {
		super.onInitialize();
		setOutputMarkupId(true);

		Form<Void> form = new Form<Void>("form") {
			@Override
			protected void onSubmit() {
				if (logger.isDebugEnabled()) {
					logger.debug("Form submitted with values: " + nameListModel.getObject());
				}
			}

			@Override
			protected void onError() {
				if (logger.isDebugEnabled()) {
					logger.debug("Form has errors: " + getFeedbackMessages().messages(new ErrorLevelFeedbackMessageFilter(FeedbackMessage.ERROR)).stream().map(FeedbackMessage::getMessage).collect(Collectors.toList()));
				}
			}
		};
		add(form);
		ListView<String> playerNames = new ListView<String>("player", nameListModel) {
			@Override
			protected void populateItem(final ListItem<String> item) {
					item.add(new Label("index",
							() -> String.valueOf(1 + item.getIndex())));
					TextField<String> nameField = new TextField<String>("name", item.getModel()) {
						@Override
						public boolean isEnabled() {
							final String req = requiredName.getObject();
							// The field holding the required name is disabled. A disabled field
							// sends no input, so that name cannot be changed here.
							return (StringUtils.isBlank(req) || !StringUtils.equalsIgnoreCase(req, item.getModelObject()));
						}

						@Override
						protected boolean shouldTrimInput() {
							// Untrimmed, so that the validator below sees the blanks it rejects.
							return false;
						}
					};
					nameField.add(validatable -> {
						final String value = validatable.getValue();
						// Example: " Ann" trims to "Ann", the two differ, and the value is
						// rejected.
						if (!StringUtils.equals(value, StringUtils.trim(value))) {
							validatable.error(
									new ValidationError("Player names must not start or end with a blank."));
						}
					});
					// The value is required and must be 1 to 30 characters long.
					nameField.setRequired(true).add(new StringValidator(1, 30));

					Button removeLink = new Button("remove") {
						@Override
						public void onSubmit() {
							// Removes by the item's current position, which is the name in this
							// row.
							nameListModel.getObject().remove(item.getIndex());
						}

						@Override
						public boolean isVisible() {
							int numPlayers = nameListModel.getObject().size();
							// Hidden once only one player is left, so this button can never empty
							// the list.
							return numPlayers > 1;
						}

						@Override
						protected void onConfigure() {
							super.onConfigure();
							// the required player cannot be removed
							final String req = requiredName.getObject();
							// The required player's remove button stays visible but disabled.
							setEnabled(StringUtils.isBlank(req) || !StringUtils.equalsIgnoreCase(req, item.getModelObject()));
						}
					};
					decorateWithDisabledStyle(removeLink);
					item.add(removeLink);

					Button upLink = new Button("up") {
						@Override
						public void onSubmit() {
							int index = item.getIndex();
							// Up is disabled at index 0, so `index - 1` is never negative.
							// Example: at index 2, entries 1 and 2 swap.
							Collections.swap(nameListModel.getObject(), index - 1, index);
						}

						@Override
						protected void onConfigure() {
							super.onConfigure();
							setEnabled(item.getIndex() > 0);
						}
					};
					decorateWithDisabledStyle(upLink);
					item.add(upLink);

					Button downLink = new Button("down") {
						@Override
						public void onSubmit() {
							int index = item.getIndex();
							Collections.swap(nameListModel.getObject(), index, index + 1);
						}

						@Override
						protected void onConfigure() {
							super.onConfigure();

							// Disabled on the last row, so `index + 1` always stays inside the
							// list.
							setEnabled(item.getIndex() < nameListModel.getObject().size() - 1);
						}
					};
					decorateWithDisabledStyle(downLink);
					item.add(downLink);

					item.add(nameField);
				}
		};
		// Reusing items keeps the same text fields across requests, so typed input and error
		// messages survive a failed validation.
		playerNames.setReuseItems(true);
		form.add(playerNames);

		form.add(new Button("add") {
			@Override
			public void onSubmit() {
				nameListModel.getObject().add(getNewPlayerName());
			}

			@Override
			public boolean isVisible() {
				int numPlayers = nameListModel.getObject().size();
				// Hidden once the list reaches `GameConfigPage.MAX_PLAYER_COUNT`.
				return numPlayers < GameConfigPage.MAX_PLAYER_COUNT;
			}
		});

		form.add(new AbstractFormValidator() {
			@Override
			public FormComponent<?>[] getDependentFormComponents() {
				// The name fields, so that the names are checked once each of them is valid.
				List<FormComponent<?>> nameFields = new ArrayList<>();
				// Collects every `TextField` under the list view, which means one name field per
				// row.
				playerNames.visitChildren(TextField.class, (field, visit) -> nameFields.add((FormComponent<?>) field));
				return nameFields.toArray(new FormComponent[0]);
			}

			@Override
			public void validate(Form<?> form) {
				// The models are updated only after validation, so the names come from the input.
				List<String> playerNamesList = Arrays.stream(getDependentFormComponents()).map(field -> (String) (field
						.isEnabledInHierarchy() ? field.getConvertedInput() : field.getDefaultModelObject())).collect(Collectors.toList());
				if (playerNamesList.isEmpty()) {
					noteError(form, "Player list must not be empty!");
					return;
				}
				// `toMap` with `Integer::sum` counts the names by lower-cased key. Example:
				// ["Ann", "ann", "Bob"] gives {ann=2, bob=1}.
				Map<String, Integer> lowercasePlayerNameCounts =
					playerNamesList.stream().collect(Collectors.toMap(String::toLowerCase, name -> 1,
																	  Integer::sum));
				// There is no return here, so a missing required name can be reported in the same
				// pass.
				if (lowercasePlayerNameCounts.values().stream().anyMatch(i -> i > 1)) { // name list contains duplicates
					noteError(form, "Player names must be unique but aren't!");
				}
				final String sessionPlayerName = requiredName.getObject();
				if (StringUtils.isNotBlank(sessionPlayerName)
					&& !lowercasePlayerNameCounts.containsKey(StringUtils.lowerCase(sessionPlayerName))) {
					noteError(form, "Logged in Player " + sessionPlayerName + " must be part of the game!");
				}
			}
		});
	}

	/*
	 * Public Methods
	 */
	public void decorateWithDisabledStyle(final Component link) {
		// The modifier reads `isEnabled()` while rendering, after `onConfigure` has set it, and it
		// replaces the opposite class.
		link.add(new ClassAttributeModifier() {
			@Override
			protected Set<String> update(Set<String> oldClasses) {
				if (link.isEnabled()) {
					oldClasses.remove("disabled");
					oldClasses.add("enabled");
				} else {
					oldClasses.remove("enabled");
					oldClasses.add("disabled");
				}
				return oldClasses;
			}
		});
	}

	/**
	 * The message is attached to the form itself rather than to any one field.
	 */
	private static void noteError(Form<?> form, String message) {
		form.error(message);
		logger.debug(message);
	}
	public String getNewPlayerName() {
		List<String> modelObject = nameListModel.getObject();
		// Only numbers without a leading zero count, so "Unnamed Player 0" and "Unnamed Player 01"
		// are ignored.
		Pattern pattern = Pattern.compile("Unnamed Player ([1-9][0-9]*)");
		// Collect the indices already in use, in whatever order the players are listed
		Set<Integer> usedIndices = new HashSet<>();
		for (String name : modelObject) {
			Matcher m = pattern.matcher(name);
			if (!m.matches()) {
				continue;
			}
			int usedIndex = Integer.parseInt(m.group(1));
			usedIndices.add(usedIndex);
		}
		// Starting from 1, find the first missing in sequence
		int lowestUnusedIndex = 1;
		// Example: with "Unnamed Player 1" and "Unnamed Player 3" in use, the loop stops at 2.
		while (usedIndices.contains(lowestUnusedIndex)) {
			lowestUnusedIndex += 1;
		}
		return "Unnamed Player " + lowestUnusedIndex;
	}

	@Override
	public String toString() {
		// Shows the current contents of the two models, not the model objects.
		return new StringJoiner(", ", PlayerNamesListPanel.class.getSimpleName() + "[", "]")
			   .add("nameListModel=" + nameListModel.getObject())
			   .add("requiredName=" + requiredName.getObject())
			   .toString();
	}
}
