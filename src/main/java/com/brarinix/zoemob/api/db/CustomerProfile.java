/*
 * Adds display logic to the profile data from BaseProfile: a one-line address, and a star rating
 * and status color taken from the score. It also holds two JSON parsers. parseFields turns the
 * extra-fields JSON into Screens; each Screen holds ScreenLabels, each ScreenLabel groups Labels,
 * and each Label holds FieldValues. The same pass fills a map from config id to value, and
 * findScreenLabels and getExtraFieldValues run it lazily, then reuse its result. parseCategories
 * turns the categories JSON into Category objects with nested SubCategory lists, and getCategory
 * picks the last one. The inner types are non-static, so each instance belongs to a
 * CustomerProfile.
 */
package com.brarinix.zoemob.api.db;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.brarinix.zoemob.api.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CustomerProfile extends BaseProfile implements Comparable {

	/**
	 * Filled together with extraFieldValues by parseFields. It stays null until the first call to
	 * findScreenLabels or getExtraFieldValues and is never reset afterwards, so the flags of that
	 * first call fix the result for the life of the object.
	 */
	private List<Screen> screens;

	/**
	 * Maps each active field's config id to its last non-empty value, and is created at the same
	 * time as screens.
	 */
	private HashMap<String, String> extraFieldValues;

	public final String formatAddress(Context context) {
		// Joins the non-empty parts in a fixed order, treating the literal text null (in any case)
		// as missing. A separator is added only when something already comes before it, e.g.
		// street Main St, number 10, city Rio and state RJ give Main St, 10 - Rio/RJ.
		String address = getAddress();

		String result = TextUtils.isEmpty(address) || address.equalsIgnoreCase("null") ? "" : address;

		if (!TextUtils.isEmpty(getAddressNumber())
				&& !getAddressNumber().equalsIgnoreCase("null")) {
			result += (TextUtils.isEmpty(result) ? "" : ", ") + getAddressNumber();
		}
		if (!TextUtils.isEmpty(getAddressComplement())
				&& !getAddressComplement().equalsIgnoreCase("null")) {
			result += (TextUtils.isEmpty(result) ? "" : ", ") + getAddressComplement();
		}
		if (!TextUtils.isEmpty(getNeighborhood())
				&& !getNeighborhood().equalsIgnoreCase("null")) {
			result += (TextUtils.isEmpty(result) ? "" : ", ") + getNeighborhood();
		}
		if (!TextUtils.isEmpty(getPostalCode()) && !getPostalCode().equalsIgnoreCase("null")) {
			result += (TextUtils.isEmpty(result) ? "" : ", ") + getPostalCode();
		}
		if (!TextUtils.isEmpty(getCity())
				&& !getCity().equalsIgnoreCase("null")) {
			// City is joined with a dash and state with a slash, unlike the comma-joined parts
			// before them.
			result += (TextUtils.isEmpty(result) ? "" : " - ") + getCity();
		}
		if (!TextUtils.isEmpty(getState())
				&& !getState().equalsIgnoreCase("null")) {
			result += (TextUtils.isEmpty(result) ? "" : "/") + getState();
		}

		// the country is only shown when it differs from the device locale's country
		if (!TextUtils.isEmpty(getCountryCode())
				&& !getCountryCode().equalsIgnoreCase("null")
				&& !TextUtils.isEmpty(getCountry())
				&& !getCountry().equalsIgnoreCase("null")
				&& !context.getResources().getConfiguration().locale
				.getCountry().equalsIgnoreCase(getCountryCode())) {
			result += (TextUtils.isEmpty(result) ? "" : " - ") + getCountry() + "/"
					+ getCountryCode();
		}
		return result;
	}

	public final HashMap<String, String> getExtraFieldValues(Context context,
			boolean excludeWebPanel, boolean addPlaceHolder) {
		// Only the first call parses, and it always asks for placeholders. Because screens is
		// filled by the same parse, a later findScreenLabels reuses this result instead of parsing
		// with its own flags.
		if (extraFieldValues == null) {
			parseFields(context, excludeWebPanel, true);
		}
		return extraFieldValues;
	}

	public final List<CustomerProfile.ScreenLabel> getScreenLabels(
			Context context, String screenTitle) {
		// Asks for no placeholders itself, but gets them anyway if an earlier call parsed with
		// them.
		return findScreenLabels(context, screenTitle, false);
	}

	public final List<CustomerProfile.ScreenLabel> findScreenLabels(
			Context context, String screenTitle, boolean addPlaceHolder) {
		if (screens == null) {
			// Parses only if nothing has parsed yet, and this path always leaves out the web
			// panel.
			parseFields(context, true, addPlaceHolder);
		}
		List<CustomerProfile.ScreenLabel> tempCustomerFields = null;
		if (screens != null) {
			// order list by sequence
			Collections.sort(screens, new ScreenComparator());

			// Sorts the shared list in place on every call. It then returns the label list of the
			// first screen whose title matches case-insensitively. That list is the screen's own,
			// not a copy, and null comes back when no title matches.
			Iterator i = screens.iterator();
			while (i.hasNext()) {
				Screen screen = (Screen) i.next();

				if (screen.getTitle().equalsIgnoreCase(screenTitle)) {
					tempCustomerFields = screen.getLabels();
					break;
				}
			}
		}

		return tempCustomerFields;
	}

	private void parseFields(Context context, boolean excludeWebPanel,
			boolean addPlaceHolder) {
		String cf = getExtraFields();

		// Both collections are replaced before the empty check. An empty extra-fields string
		// therefore leaves them empty but non-null, and later calls do not parse again.
		screens = new ArrayList<CustomerProfile.Screen>();

		extraFieldValues = new HashMap<String, String>();

		if (TextUtils.isEmpty(cf)) {
			return;
		}

		// The app's own tag key depends on the package name. The web panel key is searched too,
		// but only when excludeWebPanel is false.
		String appPanelTitle = context.getPackageName().equalsIgnoreCase(
				"com.renriro") ? "workforce-Android" : "lifecare-Android";

		List<String> panelTitles = new ArrayList<String>();
		panelTitles.add(appPanelTitle);
		if (!excludeWebPanel) {
			panelTitles.add("web-panel");
		}

		try {
			JSONObject jsonObject = null;
			JSONArray jsonArray = new JSONArray(cf);
			int arraySize = jsonArray.length();

			for (int i = 0; i < arraySize; i++) {
				// A JSONException inside one entry is caught here and skips only that entry. Other
				// exception types reach the outer catch and end the whole parse.
				try {
					List<FieldValue> fieldValueList = new ArrayList<FieldValue>();

					jsonObject = jsonArray.getJSONObject(i);

					// An entry is skipped if it lacks any of these six keys, if its status is not
					// a (in any case), or if its config id, label or value type is empty.
					if (jsonObject.has("tags") && jsonObject.has("fields")
							&& jsonObject.has("valueType")
							&& jsonObject.has("label")
							&& jsonObject.has("status")
							&& jsonObject.has("zfEntityExtraFieldConfigId")) {

						String status = jsonObject.getString("status");
						if (!TextUtils.isEmpty(status)) {
							if (status.equalsIgnoreCase("a")) {
								String configId = jsonObject
										.getString("zfEntityExtraFieldConfigId");
								if (TextUtils.isEmpty(configId)) {
									continue;
								}

								String label = jsonObject.getString("label");
								if (TextUtils.isEmpty(label)) {
									continue;
								}

								String valueType = jsonObject
										.getString("valueType");
								if (TextUtils.isEmpty(valueType)) {
									continue;
								}
								JSONObject tags = jsonObject
										.getJSONObject("tags");
								if (tags == null) {
									continue;
								}

								// Collects the tag arrays for the chosen panel keys; an entry
								// tagged for none of them is skipped.
								List<JSONArray> tagJsonArrays = new ArrayList<JSONArray>();
								// get json list of tags
								for (String key : panelTitles) {
									if (tags.has(key)) {
										JSONArray tagJsonArray = tags
												.getJSONArray(key);
										tagJsonArrays.add(tagJsonArray);
									}
								}

								if (tagJsonArrays.size() <= 0) {
									continue;
								}

								JSONArray fields = jsonObject
										.getJSONArray("fields");
								if (fields == null) {
									continue;
								}

								// The field sequence defaults to "0" when absent and is turned
								// into an int further down.
								String sequence = jsonObject
										.has("sequence") ? jsonObject
										.getString("sequence") : "0";

								boolean hasValue = false;

								int innerArraySize = fields.length();
								if (innerArraySize > 0) {
									// Keeps every non-empty value, each typed with the entry's
									// valueType. The map keeps only the last value, because put
									// overwrites an earlier value for the same config id.
									for (int j = 0; j < innerArraySize; j++) {
										JSONObject fieldsJsonObject = fields
												.getJSONObject(j);

										if (fieldsJsonObject
												.has("value")) {

											String field = fieldsJsonObject
													.getString("value");

											if (!TextUtils.isEmpty(field)) {
												FieldValue fv = new FieldValue();
												fv.setValueType(valueType);
												fv.setValue(field);
												fieldValueList.add(fv);

												extraFieldValues.put(configId,
														field);
												hasValue = true;
											}
										}
									}
								}

								// With placeholders on, an entry with no value still gets a single
								// dash, so the size check below does not drop it.
								if (addPlaceHolder && !hasValue) {
									FieldValue fv = new FieldValue();
									fv.setValueType("string");
									fv.setValue("-");
									fieldValueList.add(fv);
								}

								if (fieldValueList.size() <= 0) {
									continue;
								}

								// The same fieldValueList is shared by every Label made from this
								// entry, one Label per matching tag.
								for (JSONArray ja : tagJsonArrays) {
									int tagSize = ja.length();
									for (int j = 0; j < tagSize; j++) {
										JSONObject tagJsonObject = ja
												.getJSONObject(j);

										if (tagJsonObject.has("screen")
												&& tagJsonObject
														.has("label")) {
											String screenTitle = tagJsonObject
													.getString("screen");
											if (TextUtils
													.isEmpty(screenTitle)) {
												continue;
											}

											String screenSequence = tagJsonObject
													.has("sequence") ? tagJsonObject
													.getString("sequence")
													: "0";

											// The group title comes from panelTitle when present,
											// otherwise from the tag's label.
											String labelTitle = tagJsonObject
													.getString(tagJsonObject
															.has("panelTitle") ? "panelTitle"
															: "label");
											if (TextUtils
													.isEmpty(labelTitle)) {
												continue;
											}
											// Integer.valueOf throws NumberFormatException on a
											// non-numeric sequence. That is not a JSONException,
											// so it ends parsing here and keeps whatever screens
											// were built so far.
											int sc = Integer
													.valueOf(screenSequence);
											int sq = Integer
													.valueOf(sequence);

											Label fieldLabel = new Label();
											fieldLabel.setTitle(label);
											fieldLabel.setValues(fieldValueList);
											fieldLabel.setSequence(sq);

											// A screen's sequence is set only when the screen is
											// first created. A later tag naming the same screen
											// (case-insensitive) with another sequence leaves it
											// unchanged.
											Screen screen = getOrCreateScreen(
													screenTitle, sc, screens);

											List<ScreenLabel> sls = screen
													.getLabels();

											// Labels from different entries that share a group
											// title (case-insensitive) land in the same
											// ScreenLabel.
											ScreenLabel sl = getOrCreateScreenLabel(
													labelTitle, sls);
											sl.addLabel(fieldLabel);

										}
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					Logger.logException(e);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Searches by case-insensitive title and appends a new ScreenLabel when none matches. The
	 * empty-list branch gives the same result as a search that finds nothing.
	 */
	private ScreenLabel getOrCreateScreenLabel(String labelTitle,
			List<ScreenLabel> sls) {
		ScreenLabel returnScreenLabel = null;
		if (sls.size() <= 0) {
			returnScreenLabel = new ScreenLabel();
			returnScreenLabel.setTitle(labelTitle);
			sls.add(returnScreenLabel);
		} else {
			Iterator i = sls.iterator();

			while (i.hasNext()) {
				ScreenLabel screenLabel = (ScreenLabel) i.next();

				if (screenLabel.getTitle().equalsIgnoreCase(labelTitle)) {
					returnScreenLabel = screenLabel;
					break;
				}
			}

			if (returnScreenLabel == null) {
				returnScreenLabel = new ScreenLabel();
				returnScreenLabel.setTitle(labelTitle);
				sls.add(returnScreenLabel);
			}
		}

		return returnScreenLabel;
	}

	/**
	 * Uses the same find-or-append pattern, matching titles case-insensitively; the sequence
	 * argument is used only for a new screen.
	 */
	private Screen getOrCreateScreen(String screenTitle, int sequence,
			List<Screen> scrs) {
		Screen returnScreen = null;
		if (scrs.size() <= 0) {
			returnScreen = new Screen();
			returnScreen.setTitle(screenTitle);
			returnScreen.setSequence(sequence);
			scrs.add(returnScreen);
		} else {
			Iterator i = scrs.iterator();

			while (i.hasNext()) {
				Screen screen = (Screen) i.next();

				if (screen.getTitle().equalsIgnoreCase(screenTitle)) {
					returnScreen = screen;
					break;
				}
			}

			if (returnScreen == null) {
				returnScreen = new Screen();
				returnScreen.setTitle(screenTitle);
				returnScreen.setSequence(sequence);
				scrs.add(returnScreen);
			}
		}

		return returnScreen;
	}

	public final CustomerProfile.Category getCategory() {
		// Parses the categories JSON again on every call. It returns the last active category in
		// the order the keys are iterated, or null when no category is active or the JSON is
		// empty.
		LinkedList<CustomerProfile.Category> linkedList = parseCategories();

		return linkedList.size() > 0 ? linkedList.get(linkedList.size() - 1)
				: null;
	}

	public final LinkedList<CustomerProfile.Category> parseCategories() {
		LinkedList<CustomerProfile.Category> cateogriesList = new LinkedList<CustomerProfile.Category>();

		String categoriesJson = getCategories();

		CustomerProfile.Category category = null;
		try {
			JSONObject jsonObject = null;
			JSONObject categoryJsonObject = null;
			JSONObject subCategoryJsonObject = null;
			JSONArray subCategoriesJsonArray = null;
			SubCategory subCategory = null;
			String status = null;
			String subCategoryStatus = null;
			boolean hasSubCategories = false;

			// Empty or null input returns the empty list without parsing.
			if (TextUtils.isEmpty(categoriesJson)) {
				return cateogriesList;
			}

			JSONObject categoriesObject = new JSONObject(categoriesJson);
			// Each top-level key holds an object with a category and an optional subs array; the
			// key itself is not stored.
			Iterator<String> iterator = categoriesObject.keys();
			while (iterator.hasNext()) {
				String currentEntryKey = iterator.next();

				jsonObject = categoriesObject.getJSONObject(currentEntryKey);
				if (jsonObject == null) {
					continue;
				}

				if (jsonObject.has("category")) {
					categoryJsonObject = jsonObject.getJSONObject("category");

					if (categoryJsonObject.has("status")) {
						status = categoryJsonObject.getString("status");

						if (!TextUtils.isEmpty(status)) {
							// A category is left out, together with its subcategories, if its
							// status is i (in any case), its status is empty, or it has no status
							// key.
							if (!status.equalsIgnoreCase("i")) {
								category = new CustomerProfile.Category();
								category.setStatus(status);

								if (categoryJsonObject.has("title"))
									category.setTitle(categoryJsonObject
											.getString("title"));
								if (categoryJsonObject.has("description"))
									category.setDescription(categoryJsonObject
											.getString("description"));
								if (categoryJsonObject.has("zfCustomerCategoryId"))
									category.setCategoryId(categoryJsonObject
											.getString("zfCustomerCategoryId"));

								if (jsonObject.has("subs")) {
									subCategoriesJsonArray = jsonObject
											.getJSONArray("subs");
									if (subCategoriesJsonArray != null) {
										// Although declared outside the loop, this flag is
										// assigned before each read, so it carries nothing over
										// between categories.
										hasSubCategories = subCategoriesJsonArray
												.length() > 0;

										if (hasSubCategories) {
											int l = subCategoriesJsonArray
													.length();

											for (int i = 0; i < l; i++) {
												subCategoryJsonObject = subCategoriesJsonArray
														.getJSONObject(i);

												if (subCategoryJsonObject.has("status")) {
													subCategoryStatus = subCategoryJsonObject
															.getString("status");

													if (!TextUtils
															.isEmpty(subCategoryStatus)) {
														// Subcategories follow the same rule: an i, empty or
														// missing status drops them.
														if (!subCategoryStatus
																.equalsIgnoreCase("i")) {
															subCategory = new CustomerProfile.SubCategory();
															// subcategories take the status of their category
															subCategory
																	.setStatus(status);

															if (subCategoryJsonObject
																	.has("title"))
																subCategory
																		.setTitle(subCategoryJsonObject
																				.getString("title"));
															if (subCategoryJsonObject
																	.has("description"))
																subCategory
																		.setDescription(subCategoryJsonObject
																				.getString("description"));
															if (subCategoryJsonObject
																	.has("zfCustomerCategoryId"))
																subCategory
																		.setCategoryId(subCategoryJsonObject
																				.getString("zfCustomerCategoryId"));

															category.addSubCategory(subCategory);
														}
													}
												}
											}
										}
									}
								}

								cateogriesList.add(category);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends parsing and returns the categories added before it. A category
			// still being built when the error hits is not added.
			Logger.log(this.getClass().getSimpleName(),
					"Error to load categories list from customer");
			Logger.logException(e);
		}

		return cateogriesList;
	}

	public final float getStarRating() {
		// Halves the score, e.g. a score of 7 gives 3.5 stars.
		return getScore() * 0.5F;
	}

	public final int getStatusColor() {
		// A score of 8 or more gets the first color, a score of at least 4 but below 8 gets the
		// second, and anything lower keeps the OK color.
		int color = CustomerProfile.getOkColor();
		if (this.getScore() >= 8) {
			color = Color.parseColor("#e27e25");
		} else if (this.getScore() >= 4) {
			color = Color.parseColor("#b9b9b9");
		}

		return color;
	}

	public static int getOkColor() {
		return Color.parseColor("#34b610");
	}

	/**
	 * Groups the Labels shown under one title on a screen.
	 */
	public final class ScreenLabel {
		private String title;
		private List<Label> labels = new ArrayList<Label>();

		public final String getTitle() {
			return title;
		}

		public final void setTitle(String title) {
			this.title = title;
		}

		public final void addLabel(Label label) {
			this.labels.add(label);
		}

		/**
		 * Sorts the backing list in place on each call and returns it, not a copy.
		 * Collections.sort is stable, so labels with equal sequence keep their insertion order.
		 */
		public final List<Label> getLabels() {
			// order list by sequence
			Collections.sort(labels, new ScreenLabelComparator());

			return labels;
		}

		@Override
		public final String toString() {
			return "ScreenLabel{" + "title='" + title + '\'' + '}';
		}
	}

	/**
	 * Orders Labels by ascending sequence and writes two log entries on every comparison.
	 */
	final class ScreenLabelComparator implements Comparator {
		public final int compare(Object o1, Object o2) {
			CustomerProfile.Label f1 = (CustomerProfile.Label) o1;
			CustomerProfile.Label f2 = (CustomerProfile.Label) o2;

			Logger.log("ScreenLabelComparator",
					"ScreenLabelComparator - Entrou aqui");
			Logger.log("ScreenLabelComparator", f2.toString());
			int retval = 0;

			if (f1.getSequence() < f2.getSequence()) {
				retval = -1;
			} else if (f1.getSequence() > f2.getSequence()) {
				retval = 1;
			} else if (f1.getSequence() == f2.getSequence()) {
				retval = 0;
			}

			return retval;
		}
	}

	public final class Label {
		private String title;
		/**
		 * Set to the list shared by all Labels made from one extra-field entry, so a change made
		 * through one Label shows in all of them.
		 */
		private List<FieldValue> values;
		private int sequence = 0;

		public final String getTitle() {
			return title;
		}

		public final void setTitle(String title) {
			this.title = title;
		}

		public final List<FieldValue> getValues() {
			return values;
		}

		public final void setValues(List<FieldValue> values) {
			this.values = values;
		}

		public final int getSequence() {
			return sequence;
		}

		public final void setSequence(int sequence) {
			this.sequence = sequence;
		}

		@Override
		public final String toString() {
			return "Label{" + "title='" + title + '\'' + ", sequence="
					+ sequence + '}';
		}
	}

	public final class FieldValue {
		private String valueType;
		private String value;

		public final String getValueType() {
			return valueType;
		}

		public final void setValueType(String valueType) {
			this.valueType = valueType;
		}

		public final String getValue() {
			return value;
		}

		public final void setValue(String value) {
			this.value = value;
		}
	}

	public final class Screen {
		private String title;
		/**
		 * Returned directly by getLabels and grown by parseFields through getOrCreateScreenLabel.
		 */
		private List<CustomerProfile.ScreenLabel> labels = new ArrayList<CustomerProfile.ScreenLabel>();
		private int sequence = 0;

		public final String getTitle() {
			return title;
		}

		public final void setTitle(String title) {
			this.title = title;
		}

		public final List<CustomerProfile.ScreenLabel> getLabels() {
			return labels;
		}

		public final int getSequence() {
			return sequence;
		}

		public final void setSequence(int sequence) {
			this.sequence = sequence;
		}

		@Override
		public final String toString() {
			return "Screen{" + "title='" + title + '\'' + ", sequence="
					+ sequence + '}';
		}
	}

	public final class Category {
		private String title;
		private String categoryId;
		private String status;
		private String description;
		private LinkedList<CustomerProfile.SubCategory> subCategories;

		public Category() {
			// Starts empty, so addSubCategory works without a null check.
			subCategories = new LinkedList();
		}

		public final String getTitle() {
			return title;
		}

		public final void setTitle(String title) {
			this.title = title;
		}

		public final void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		public final void setStatus(String status) {
			this.status = status;
		}

		public final void setDescription(String description) {
			this.description = description;
		}

		public final LinkedList<CustomerProfile.SubCategory> getSubCategories() {
			return subCategories;
		}

		public final void addSubCategory(CustomerProfile.SubCategory subCategory) {
			subCategories.add(subCategory);
		}

		public final String toString() {
			StringBuilder stringBuilder = new StringBuilder(
					"Category {title='");
			stringBuilder.append(title).append('\'');
			stringBuilder.append(", zfCustomerCategoryId='").append(categoryId)
					.append('\'');
			stringBuilder.append(", status='").append(status).append('\'');
			stringBuilder.append(", description='").append(description)
					.append('\'');
			stringBuilder.append(", subCategoryListSize=").append(
					subCategories != null ? subCategories.size() : 0);

			String ss = stringBuilder.toString();

			// Appends each subcategory's own toString inside braces, but only when there is at
			// least one.
			if (subCategories != null && subCategories.size() > 0) {
				ss += ", subCategory(ies) {";
				Iterator i = subCategories.iterator();
				while (i.hasNext()) {
					CustomerProfile.SubCategory sub = (CustomerProfile.SubCategory) (i
							.next());

					ss += sub.toString();
				}
				ss += "}";
			}

			ss += "}";

			return ss;
		}
	}

	public final class SubCategory {
		private String title;
		private String categoryId;
		private String status;
		private String description;

		public SubCategory() {
		}

		public final String getTitle() {
			return title;
		}

		public final void setTitle(String title) {
			this.title = title;
		}

		public final void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		public final void setStatus(String status) {
			this.status = status;
		}

		public final void setDescription(String description) {
			this.description = description;
		}

		public final String toString() {
			return "SubCategory {" + "title='" + title + '\'' + ", zfCustomerCategoryId='"
					+ categoryId + '\'' + ", status='" + status + '\'' + ", description='"
					+ description + '\'' + '}';
		}
	}

	/**
	 * Orders Screens by ascending sequence, logging each comparison; findScreenLabels sorts with
	 * it.
	 */
	final class ScreenComparator implements Comparator {
		public final int compare(Object o1, Object o2) {
			CustomerProfile.Screen f1 = (CustomerProfile.Screen) o1;
			CustomerProfile.Screen f2 = (CustomerProfile.Screen) o2;

			Logger.log("ScreenComparator", "ScreenComparator - Entrou aqui");
			Logger.log("ScreenComparator", f2.toString());
			int retval = 0;

			if (f1.getSequence() < f2.getSequence()) {
				retval = -1;
			} else if (f1.getSequence() > f2.getSequence()) {
				retval = 1;
			} else if (f1.getSequence() == f2.getSequence()) {
				retval = 0;
			}

			return retval;
		}
	}

	@Override
	public final int compareTo(Object another) {
		// Returns 0 for any argument, so every profile compares equal to every other and a stable
		// sort leaves profiles in their current order.
		return 0;
	}
}
