/*
 * Serves event-viewer views and filters: bundled JSON resources (system views, navigation data,
 * filter definitions) are read once when the singleton is built, while each user's saved views and
 * filter strings live as documents in a Lucene index under a user-preferences directory. All
 * writes go through one shared IndexWriter and are committed straight away, and every read opens a
 * fresh DirectoryReader, so reads see only committed data. The filter definitions, pruned against
 * the field catalog, drive the filter metadata list, the enum choice lookups and the validation of
 * user-entered filter values. The static resource-location setters must run before the first
 * getInstance, because the resources are read only during initialization.
 */
package com.cisco.smx.ui.eventing.view;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.cache.FieldCacheAPIHelper;
import com.cisco.smx.ui.eventing.filters.EventViewerFilterDeserializer;
import com.cisco.smx.ui.report.utils.Utils;
import com.google.common.io.Resources;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class EventViewerViewsProvider {

	/**
	 * Used as the source name in every log call.
	 */
	private static final String clazz = EventViewerViewsProvider.class.getName();
	/**
	 * Empty or null means unset; the constructor swaps in a default resource name, so a setter
	 * called before the first getInstance overrides it.
	 */
	private static String JSON_FILE_LOCATION = "";
	private static String FILTER_JSON_FILE_LOCATION = "";
	private static String REPORT_NAV_FILE_LOCATION = "";
	/**
	 * Built under the synchronized initInstance; the volatile initialized flag is set only after
	 * all parse steps, so getInstance's unsynchronized check skips initialization only once the
	 * instance is complete.
	 */
	private static EventViewerViewsProvider instance = null;
	private static volatile boolean initialized = false;
	private String systemViewsJson = "";
	private String reportNavJson = "";
	/**
	 * Single writer shared by every write method; it stays null if opening the directory fails,
	 * and createUserView retries the open before writing.
	 */
	private IndexWriter indexWriter = null;
	/**
	 * Keyed by filter name; each value holds "type" plus type-specific keys such as "values",
	 * "_minVal" and "_maxVal". After parseFilterJson only names with a catalog definition not
	 * excluded from the UI remain.
	 */
	private Map<String, Map<String, Object>> eventViewerFilters = null;
	/**
	 * Appended to a field label in getFiltersMetadata for every filter type that is not
	 * string-like or a static enum.
	 */
	private static final String[] FILTER_OPERATORS = new String[] { ">", "<" };

	private static String USER_PREFS_DIRECTORY = System.getenv("CISCO_DATA_DIR") + File.separator + "reports"
			+ File.separator + "userPrefs";
	/**
	 * getUserPrefsData starts its counter at 1 and retries while it is <= this value, so the
	 * default 5 allows 5 retries after the first try (counters 1 through 6, six attempts in all).
	 */
	private static int MAX_RETRIES_FOR_FETCHING_PREFS = 5;

	private EventViewerViewsProvider() {
		if (JSON_FILE_LOCATION == null || JSON_FILE_LOCATION.isEmpty()) JSON_FILE_LOCATION = "systemViews.json";
		if (FILTER_JSON_FILE_LOCATION == null || FILTER_JSON_FILE_LOCATION.isEmpty()) FILTER_JSON_FILE_LOCATION = "eventViewerFilters.json";
		if (REPORT_NAV_FILE_LOCATION == null || REPORT_NAV_FILE_LOCATION.isEmpty()) REPORT_NAV_FILE_LOCATION = "navData.json";
		// The system property overrides the default; an unparsable value is ignored and the
		// current value kept.
		if (System.getProperty("MAX_RETRIES_FOR_FETCHING_PREFS") != null) {
			try {
				MAX_RETRIES_FOR_FETCHING_PREFS = Integer.parseInt(System.getProperty("MAX_RETRIES_FOR_FETCHING_PREFS"));
			} catch (NumberFormatException nfe) {

			}
		}
	}

	public static EventViewerViewsProvider getInstance() {
		if (!initialized) {
			initInstance();
		}

		return instance;
	}

	/**
	 * The null check inside the synchronized method makes concurrent first callers build the
	 * instance only once. parseFilterJson needs the field catalog, while the other steps only read
	 * resources or open the index.
	 */
	private static synchronized void initInstance() {
		if (instance == null) {
			instance = new EventViewerViewsProvider();
			instance.parseViewsJson();
			instance.initializeLuceneIndexer();
			instance.parseFilterJson();
			instance.parseNavJson();
			initialized = true;
		}
	}

	/**
	 * Resolves the name on the classpath through the class loader. A missing resource or read
	 * error is logged and yields "", so callers never receive null.
	 */
	private String readJson(String fileName) {
		String jsonString = "";
		URL resourceUrl = getClass().getClassLoader().getResource(fileName);
		if (resourceUrl == null) {
			LogUtil.error(clazz, "could not find json file " + fileName);
			return jsonString;
		}
		try {
			jsonString = Resources.toString(resourceUrl, StandardCharsets.UTF_8);

		} catch (IOException e1) {
			LogUtil.error(clazz, "error while reading json file " + fileName);
		}
		return jsonString;
	}

	/**
	 * Method to parse the json file containing the system defined ViewModels and
	 * store it in a string.
	 */
	private void parseViewsJson() {
		systemViewsJson = readJson(JSON_FILE_LOCATION);
	}

	private void parseNavJson() {
		reportNavJson = readJson(REPORT_NAV_FILE_LOCATION);
	}

	/**
	 * Does nothing if a writer already exists. On IOException it logs and leaves the writer null,
	 * since Lucene allows only one writer to hold a directory's write lock.
	 */
	private void initializeLuceneIndexer() {
		if (indexWriter != null) return;
		
		StandardAnalyzer analyzer = new StandardAnalyzer();
		IndexWriterConfig config = new IndexWriterConfig(analyzer);
		Directory directory;

		try {
			directory = FSDirectory.open(Paths.get(USER_PREFS_DIRECTORY));
			indexWriter = new IndexWriter(directory, config);
			LogUtil.info(clazz, "Successfully initialized lucene index writer for user preferences");
		} catch (IOException e) {
			LogUtil.error(clazz, "could not initialize lucene index writer");
			LogUtil.logException(e);
		}

	}

	/**
	 * Existing documents are not replaced: saving the same name twice for a user adds a second
	 * document, and getAllUserViews then keeps whichever of them it reads last.
	 */
	public void createUserView(String username, String viewName, String viewContent) throws IOException {
		initializeLuceneIndexer();
		Document doc = createDocumentForView(username, viewName, viewContent);
		indexWriter.addDocument(doc);
		commit();
		LogUtil.info(clazz, "Succesfully saved user view: " + viewName + "; for user:  " + username);
	}

	/**
	 * viewContents is stored but not indexed, so it can be retrieved but not searched. The other
	 * three fields are NOT_ANALYZED, so a TermQuery must match the whole string exactly, case
	 * included.
	 */
	public Document createDocumentForView(String username, String viewName, String viewContent) {
		Document document = new Document();
		document.add(new Field("viewContents", viewContent, Field.Store.YES, Field.Index.NO));
		document.add(new Field("viewName", viewName, Field.Store.YES, Field.Index.NOT_ANALYZED));
		document.add(new Field("username", username, Field.Store.YES, Field.Index.NOT_ANALYZED));
		document.add(new Field("preferenceName", "userViews", Field.Store.YES, Field.Index.NOT_ANALYZED));
		return document;
	}

	/**
	 * Synchronized so commits from different threads run one at a time; a null writer is skipped.
	 */
	public synchronized void commit() throws IOException {
		if (indexWriter != null) indexWriter.commit();
	}

	/**
	 * Closing releases the directory's write lock so a new writer can open it. The field is nulled
	 * and reopened even when the close fails.
	 */
	private synchronized void restartIndexWriter() {
		try {
			indexWriter.close();
		} catch (IOException e) {
			LogUtil.error(clazz, "Unable to close indexWriter");
			LogUtil.logException(e);
		}
		indexWriter = null;
		initializeLuceneIndexer();
	}

	public Map<String, Object> getAllUserViews(String username) throws IOException, IndexNotFoundException {
		return getUserPrefsData(username, true, 1);
	}

	/**
	 * Opens a new reader per call and takes at most 100 hits. Views are keyed by viewName, while
	 * filter documents all go under "config", so only the last one read survives. A missing index
	 * (nothing saved yet) gives an empty map. Any other exception restarts the writer and recurses
	 * with the counter raised until it passes MAX_RETRIES_FOR_FETCHING_PREFS, after which an empty
	 * or partial map is returned.
	 */
	private Map<String, Object> getUserPrefsData(String username, boolean isViews, int retryCounter)
			throws CorruptIndexException, IOException {
		Map<String, Object> userPrefsData = new HashMap<>();
		IndexSearcher indexSearcher = null;
		IndexReader reader = null;
		try {
			FSDirectory directory = FSDirectory.open(Paths.get(USER_PREFS_DIRECTORY));
			reader = DirectoryReader.open(directory);
			indexSearcher = new IndexSearcher(reader);

			BooleanQuery booleanQuery = new BooleanQuery();
			Query usernameQuery = new TermQuery(new Term("username", username));
			// isViews picks between the two preference document kinds that share the index.
			Query prefNameQuery = new TermQuery(new Term("preferenceName", isViews ? "userViews" : "filterStrings"));
			booleanQuery.add(usernameQuery, Occur.MUST);
			booleanQuery.add(prefNameQuery, Occur.MUST);
			TopDocs tDocs = indexSearcher.search(booleanQuery, 100);

			if (tDocs == null) {
				LogUtil.info(clazz, "Could not find any views for user: " + username);
				return userPrefsData;
			}
			ScoreDoc[] hits = tDocs.scoreDocs;

			for (ScoreDoc hit : hits) {
				Document document = indexSearcher.doc(hit.doc);
				if (document == null) {
					LogUtil.error(clazz, "one of the documents fetched is null ");
				} else {
					if (isViews) {
						String fileContent = document.get("viewContents");
						if (fileContent != null) userPrefsData.put(document.get("viewName"), fileContent);
					} else {
						String filterContent = document.get("filterContents");
						if (filterContent != null) userPrefsData.put("config", filterContent);
					}
				}
			}
		} catch (IndexNotFoundException e) {
			LogUtil.info(clazz, "Index could not be found ");
			return userPrefsData;
		} catch (Exception e) {
			LogUtil.logException(e);
			if (retryCounter <= MAX_RETRIES_FOR_FETCHING_PREFS) {
				LogUtil.info(clazz, "Error while fetching user prefrences, restarting indexwriter and retrying.");
				restartIndexWriter();
				retryCounter++;
				return getUserPrefsData(username, isViews, retryCounter);
			} else return userPrefsData;
		} finally {
			// Runs after any recursive retry returns, so each attempt closes its own reader.
			if (reader != null) reader.close();
		}
		return userPrefsData;

	}

	/**
	 * Deletes every document matching the name, user and view preference; the delete and commit
	 * happen together. On a corrupt index, rollback drops uncommitted changes and also closes the
	 * writer, so a new one is opened before rethrowing. Other IOExceptions propagate with no
	 * rollback.
	 */
	public void deleteUserView(String viewName, String username) throws IOException {
		try {
			BooleanQuery booleanQuery = constructQuery(viewName, username);
			indexWriter.deleteDocuments(booleanQuery);
			commit();
			LogUtil.info(clazz, "Succesfully deleted user view: " + viewName + "; for user:  " + username);
		} catch (CorruptIndexException cie) {
			indexWriter.rollback();
			restartIndexWriter();
			LogUtil.info(clazz, "unable to delet user view as index is corrupted");
			LogUtil.logException(cie);
			throw cie;
		}

	}

	/**
	 * All three clauses are MUST, so only this user's view documents with that exact name match;
	 * filter documents are excluded by preferenceName.
	 */
	private BooleanQuery constructQuery(String viewName, String username) {
		BooleanQuery booleanQuery = new BooleanQuery();
		Query viewNameQuery = new TermQuery(new Term("viewName", viewName));
		Query usernameQuery = new TermQuery(new Term("username", username));
		Query prefNameQuery = new TermQuery(new Term("preferenceName", "userViews"));
		booleanQuery.add(viewNameQuery, Occur.MUST);
		booleanQuery.add(prefNameQuery, Occur.MUST);
		booleanQuery.add(usernameQuery, Occur.MUST);
		return booleanQuery;
	}

	/**
	 * The delete of the old name and the add of the new document stay uncommitted until the single
	 * commit, so a failure anywhere leaves success false, and the rollback in finally discards
	 * both, keeping the old view. Passing the same name as old and new replaces the view's
	 * content.
	 */
	public void updateUserView(String newViewName, String oldViewName, String username, String viewContent)
			throws IOException {
		boolean success = false;
		try {
			Document document = createDocumentForView(username, newViewName, viewContent);
			indexWriter.deleteDocuments(constructQuery(oldViewName, username));
			indexWriter.addDocument(document);
			commit();
			success = true;
			LogUtil.info(clazz, "Succesfully updated user view: " + newViewName + "; for user:  " + username);
		} catch (CorruptIndexException cie) {
			LogUtil.logException(cie);
			throw cie;
		} finally {
			if (!success) {
				// Lucene's rollback closes the writer, so restartIndexWriter must follow to get a
				// usable one.
				indexWriter.rollback();
				restartIndexWriter();
			}
		}
	}

	/**
	 * Only existence matters, so the search asks for one hit. A missing index counts as no such
	 * view.
	 */
	public boolean isViewNameExists(String viewName, String username) throws IOException {
		IndexSearcher indexSearcher = null;
		IndexReader reader = null;
		try {
			FSDirectory f = FSDirectory.open(Paths.get(USER_PREFS_DIRECTORY));
			reader = DirectoryReader.open(f);

			indexSearcher = new IndexSearcher(reader);
			BooleanQuery query = constructQuery(viewName, username);
			TopDocs tDocs = indexSearcher.search(query, 1);
			return tDocs.scoreDocs.length > 0;
		} catch (IndexNotFoundException e) {
			LogUtil.info(clazz, "Lucene index could not be found at location: " + USER_PREFS_DIRECTORY);
		} finally {
			if (reader != null) reader.close();
		}
		return false;
	}

	private void parseFilterJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();

		// This is to support Map, Collections
		gsonBuilder.registerTypeAdapter(Map.class, new EventViewerFilterDeserializer());
		Gson gson = gsonBuilder.create();
		String jsonString = readJson(FILTER_JSON_FILE_LOCATION);
		// Parsing an empty or missing file yields null here, which leaves no filters.
		eventViewerFilters = gson.fromJson(jsonString, Map.class);
		if (eventViewerFilters == null)
			eventViewerFilters = new HashMap<String, Map<String, Object>>();
		LogUtil.info(clazz, "Successfully parsed filter json and converted it to Map");

		// Remove disallowed filters using catalog's metadata
		EvFieldCatalog evFieldCatalog = EvFieldCatalog.getInstance();
		Set<Entry<String, Map<String, Object>>> filterEntries = eventViewerFilters.entrySet();
		// Entries are removed through the iterator because removing from the map inside a for-each
		// would throw ConcurrentModificationException.
		for (Iterator<Entry<String, Map<String, Object>>> it = filterEntries.iterator(); it.hasNext();) {
			Map.Entry<String, Map<String, Object>> entry = it.next();
			String name = entry.getKey();
			EvFieldDef evFieldDef = null;
			// A lookup that throws is treated the same as a missing definition, so the filter is
			// dropped.
			try {
				evFieldDef = evFieldCatalog.getEvFieldDefByName(name);
			} catch (Exception e) {
				LogUtil.error(clazz, "Could not find catalog definition for field name: " + name);

			}
			if (evFieldDef == null || evFieldDef.isExcludeFromUi()) {
				LogUtil.error(clazz, name + ": filter not allowed");
				it.remove();
			}
		}

	}

	/**
	 * Reparses when the map is empty or null. For each filter it adds "label=" entries, and for
	 * types other than the three string-like or enum ones also "label>" and "label<"; an INT
	 * filter labelled Port yields Port>, Port< and Port=. A filter with no type gets only the "="
	 * entry.
	 */
	public List<Map<String, String>> getFiltersMetadata() {
		if (eventViewerFilters == null || eventViewerFilters.isEmpty()) parseFilterJson();

		List<Map<String, String>> mungedList = new ArrayList<Map<String, String>>();
		Map<String, String> details = null;
		EvFieldCatalog evFieldCatalog = EvFieldCatalog.getInstance();
		for (Entry<String, Map<String, Object>> filter : eventViewerFilters.entrySet()) {
			Map<String, Object> filterValue = filter.getValue();
			String filterType = (String) filterValue.get("type");
			if (filterType == null) {

			} else if (!("FIRST_MATCH_STRING_SOURCE".equalsIgnoreCase(filterType)
					|| "STRING".equalsIgnoreCase(filterType) || "STATICENUM".equalsIgnoreCase(filterType))) {
				for (String operator : FILTER_OPERATORS) {
					details = new HashMap<String, String>();
					// Labels come from the catalog, not the JSON, and parseFilterJson guarantees
					// each remaining name has a definition.
					details.put("label", evFieldCatalog.getEvFieldDefByName(filter.getKey()).getLabel() + operator);
					details.put("type", "attribute");
					mungedList.add(details);
				}

			}
			details = new HashMap<String, String>();
			details.put("label", evFieldCatalog.getEvFieldDefByName(filter.getKey()).getLabel() + "=");
			details.put("type", "attribute");
			mungedList.add(details);
		}

		return mungedList;
	}

	/**
	 * Method to fetch the list of all values/choices for any enum.
	 * @param enumName The enum for which the values has to be fetched.
	 * @return A list containing all the values for the enum
	 */
	public List<Map<String, String>> getStaticEnumChoices(String enumName) {
		// Each element of "values" is a map from choice name to index string, and every pair
		// becomes one entry; [{"Low":"1"}] gives {name: Low, label: Low, index: 1}. Unknown enums,
		// non-static types and a missing "values" list all give an empty immutable list.
		Map<String, Object> filter = eventViewerFilters.get(enumName);

		if (filter != null && !filter.isEmpty()) {
			String filterType = (String) filter.get("type");
			if (!"STATICENUM".equalsIgnoreCase(filterType)) {
				LogUtil.info(clazz,
						"Filter details could not be fetched for enum as filter type is not static enum. Filter type: "
								+ filterType);

				return Collections.emptyList();
			}

			List<Map<String, String>> details = new ArrayList<Map<String, String>>();
			List<Map<String, Object>> values = (ArrayList<Map<String, Object>>) filter.get("values");
			if (values == null) return Collections.emptyList();

			Map<String, String> enumDetails = null;
			for (Map<String, Object> value : values) {
				for (Entry<String, Object> element : value.entrySet()) {
					enumDetails = new HashMap<String, String>();
					enumDetails.put("name", element.getKey());
					enumDetails.put("label", element.getKey());
					enumDetails.put("index", (String) element.getValue());
					details.add(enumDetails);
				}
			}

			return details;
		} else {
			LogUtil.info(clazz, "Filter details could not be fetched for enum: " + enumName);
			return Collections.emptyList();
		}

	}

	/**
	 * Expects "name" and a comma-separated "value" in data. Each value is checked by the filter's
	 * type, and the first bad one throws InvalidChoiceException, caught at the end and turned into
	 * a failed response; message templates come from system properties and are filled by
	 * MessageFormat.
	 */
	public FilterValueValidationResponse isFilterValueValid(Map<String, String> data) {
		String filterName = data.get("name");
		Map<String, Object> filter = new HashMap<String, Object>();
		String filterType = "";
		try {
			if (!eventViewerFilters.containsKey(filterName)) {
				throw new InvalidChoiceException(
						MessageFormat.format(System.getProperty("invalidFilterAttributeName"), filterName), filterName);

			} else {
				filter = eventViewerFilters.get(filterName);
				filterType = (String) filter.get("type");
				// A missing value becomes an empty list, which passes every type's checks.
				List<String> filterValues = data.get("value") != null ? Arrays.asList(data.get("value").split(","))
						: new ArrayList<String>();
				// STRING filters accept any value.
				if ("STRING".equalsIgnoreCase(filterType)) {

				} else if ("STATICENUM".equalsIgnoreCase(filterType)) {
					List<Map<String, Object>> values = null;
					if (filter.get("values") != null) {
						values = (ArrayList<Map<String, Object>>) filter.get("values");
					}
					// handleFilterChoicesUrl stores its result under "items" in this same filter
					// map, which is shared through eventViewerFilters.
					if (values == null || values.isEmpty()) {
						// No static values defined, so load the choices dynamically
						handleFilterChoicesUrl(filter, filterName);
						values = (ArrayList<Map<String, Object>>) filter.get("items");
					}
					for (String filterValue : filterValues) {
						boolean isChoiceValid = false;
						for (Map<String, Object> value : values) {
							for (Entry<String, Object> element : value.entrySet()) {
								// A value matches on either side of a pair, ignoring case: for
								// {"Low":"1"}, both "low" and "1" are accepted.
								if (element.getKey().equalsIgnoreCase(filterValue)
										|| filterValue.equalsIgnoreCase((String) element.getValue())) {
									isChoiceValid = true;
									break;
								}
							}
							if (isChoiceValid) break;
						}
						if (!isChoiceValid)
							throw new InvalidChoiceException(
									MessageFormat.format(System.getProperty("invalidChoice"), filterValue), filterName);
					}

				} else if ("IP_ADDRESS".equalsIgnoreCase(filterType)) {
					for (String filterValue : filterValues) {
						if (filterValue.contains("-")) {
							String[] values = filterValue.split("-");
							if (values.length != 2)
								throw new InvalidChoiceException(
										MessageFormat.format(System.getProperty("invalidChoice"), filterValue), filterName);
							if (!Utils.isIPAddressValid(values[0]))
								throw new InvalidChoiceException(
										MessageFormat.format(System.getProperty("invalidStartIP"), values[0]), filterName);
							if (!Utils.isIPAddressValid(values[1]))
								throw new InvalidChoiceException(
										MessageFormat.format(System.getProperty("invalidEndIP"), values[1]), filterName);
						} else if (filterValue.contains("/") || Utils.isIPAddressValid(filterValue)) {

						} else {
							throw new InvalidChoiceException(
									MessageFormat.format(System.getProperty("invalidIP"), filterValue), filterName);
						}
					}

				} else if ("INT".equalsIgnoreCase(filterType)) {
					// Both bounds start at 0; if a key is missing or unparsable, parseInt throws
					// and the rest is skipped. A parsed min with a failed max keeps the min and
					// leaves max 0, meaning no upper bound.
					int filterMinValue = 0;
					int filterMaxValue = 0;
					try {
						filterMinValue = Integer.parseInt((String) filter.get("_minVal"));
						filterMaxValue = Integer.parseInt((String) filter.get("_maxVal"));
					} catch (NumberFormatException nfe) {

					}
					for (String filterValue : filterValues) {
						// With min 1 and max 65535, "80-443" passes, "443-80" and "5-5" fail
						// because the start must be strictly below the end, and "-5" splits into
						// "" and "5", so the parse fails and the value is reported as an invalid
						// choice.
						if (filterValue.contains("-")) {
							String[] values = filterValue.split("-");
							if (values.length != 2)
								throw new InvalidChoiceException(
										MessageFormat.format(System.getProperty("invalidChoice"), filterValue), filterName);
							boolean isRangeValid = false;
							int startRange = 0;
							int endRange = 0;

							try {
								startRange = Integer.parseInt(values[0]);
								endRange = Integer.parseInt(values[1]);
								if (startRange < endRange && startRange >= filterMinValue && (filterMaxValue == 0 || endRange <= filterMaxValue))
									isRangeValid = true;
							} catch (NumberFormatException nfe) {
								throw new InvalidChoiceException(
										MessageFormat.format(System.getProperty("invalidChoice"), filterValue), filterName);
							}
							if (!isRangeValid)
								throw new InvalidChoiceException(
										MessageFormat.format(System.getProperty("invalidRange"), values[0], values[1]),
										filterName);

						} else {
							int filterValueInt;
							try {
								filterValueInt = Integer.parseInt(filterValue);
								// A max of 0 means no upper bound, so unparsable "_minVal"/"_maxVal"
								// (left at 0) accept any non-negative value.
								if (filterValueInt < filterMinValue
										|| (filterMaxValue != 0 && filterValueInt > filterMaxValue))
									throw new InvalidChoiceException(
											MessageFormat.format(System.getProperty("invalidChoice"), filterValue),
											filterName);
							} catch (NumberFormatException nfe) {
								throw new InvalidChoiceException(
										MessageFormat.format(System.getProperty("invalidFilterValue"), filterValue),
										filterName);
							}
						}
					}

				} else if ("FIRST_MATCH_STRING_SOURCE".equalsIgnoreCase(filterType)) {
					// A value is rejected only when it is not a valid IP address and
					// Utils.isURLValid returns true for it.
					for (String filterValue : filterValues) {
						if (!Utils.isIPAddressValid(filterValue)) if (Utils.isURLValid(filterValue))
							throw new InvalidChoiceException(
									MessageFormat.format(System.getProperty("invalidFilterValue"), filterValue), filterName);
					}

				} else {
					// Any type not handled above fails validation, whatever the values are.
					throw new InvalidChoiceException(System.getProperty("unknownFilterValue"), filterName);
				}
			}
		} catch (InvalidChoiceException ice) {
			LogUtil.error(clazz, ice.message);
			return new FilterValueValidationResponse(false, ice.message, ice.filterName);
		}
		// A successful response carries an empty message.
		return new FilterValueValidationResponse(true, "", filterName);

	}

	/**
	 * Method to fetch the list of details for any enum.
	 * 
	 * @param enumName The enum whose values has to be fetched.
	 * @return A map containing details of the enum, mainly the names and indexes.
	 * @throws InvalidChoiceException
	 */

	public Map<String, Object> handleFilterChoicesUrl(Map<String, Object> data, String enumName)
			throws InvalidChoiceException {

		// A blank name returns every enum name: field-cache virtual field names first, then filter
		// names, in a LinkedHashSet that keeps that order and drops duplicates. Otherwise "items"
		// is filled from the static JSON if it has choices, then from the field cache. The result
		// is written into data, which is also returned.
		if (enumName == null || enumName.trim().isEmpty()) {
			try {
				// get all enum names only
				Set<String> allEnumVirtualFieldNames = getAllEnumVirtualFieldNames();
				Set<String> nameSet = new LinkedHashSet<>();
				nameSet.addAll(allEnumVirtualFieldNames);
				nameSet.addAll(getAllFilterNames());
				data.put("items", nameSet);
				return data;
			} catch (FieldCacheAPIHelper.LoadDataException e) {
				LogUtil.error(clazz, "Got exception: ", e);
				throw new InvalidChoiceException(e.getMessage(), "");
			}

		}
		// Get enum values from static enum json
		LogUtil.debug(clazz, "Fetching details for enum : " + enumName);
		List<Map<String, String>> enumDetailsFromFile = EventViewerViewsProvider.getInstance()
				.getStaticEnumChoices(enumName);
		if (enumDetailsFromFile != null && enumDetailsFromFile.size() > 0) {
			data.put("items", enumDetailsFromFile);
			return data;
		} else {
			Map<String, Object> filter = eventViewerFilters.get(enumName);
			// A known filter that is not a static enum has no choices, so an immutable empty map
			// is returned and data is left unchanged.
			if (filter != null && !"STATICENUM".equalsIgnoreCase((String) filter.get("type"))) {
				return Collections.emptyMap();
			}
		}

		// Get enum values from Field Cache Manager
		LogUtil.debug(clazz, "Fetching details from field cache manager : " + enumName);
		try {
			Map<String, String> enumIdToNameMap = getVirtualFieldEnumChoices(enumName);
			// An empty cache answer is treated as an error rather than as an empty choice list.
			if (enumIdToNameMap.isEmpty()) {
				throw new InvalidChoiceException(System.getProperty("emptyEnumName"), "");
			}
			List<Map<String, String>> enumDetails = new ArrayList<>();

			for (Entry<String, String> entry : enumIdToNameMap.entrySet()) {
				String id = entry.getKey();
				String name = entry.getValue();
				// Cache entries map id to name; the name fills both label and name, matching the
				// shape getStaticEnumChoices builds from the JSON.
				Map<String, String> mapEntry = new HashMap<>(3);
				mapEntry.put("index", id);
				mapEntry.put("label", name);
				mapEntry.put("name", name);
				enumDetails.add(mapEntry);
			}

			data.put("items", enumDetails);

			return data;
		} catch (FieldCacheAPIHelper.LoadDataException e) {
			LogUtil.error(clazz, "Got exception: ", e);
			throw new InvalidChoiceException(e.getMessage(), enumName);
		}

	}

	protected Set<String> getAllEnumVirtualFieldNames() throws FieldCacheAPIHelper.LoadDataException {
		return FieldCacheAPIHelper.getInstance().getAllEnumVirtualFieldNames();
	}

	/**
	 * Returns the live key set of the shared filter map; handleFilterChoicesUrl copies it into its
	 * own set.
	 */
	protected Set<String> getAllFilterNames() {

		return getInstance().getEventViewerFilters().keySet();
	}

	protected Map<String, String> getVirtualFieldEnumChoices(String virtualFieldName)
			throws FieldCacheAPIHelper.LoadDataException {
		return FieldCacheAPIHelper.getInstance().getVirtualFieldEnumChoices(virtualFieldName);
	}

	/**
	 * Keeps one filter document per user: any earlier one is deleted and the new one added in one
	 * commit. On any failure the finally block rolls back, which closes the writer, and then
	 * restarts it; the corruption flag only changes the log output.
	 */
	public void saveUserFilters(String username, String filterContent) throws IOException {
		boolean isSuccess = false;
		boolean isIndexCorrupted = false;
		try {
			Document document = new Document();
			document.add(new Field("filterContents", filterContent, Field.Store.YES, Field.Index.NO));
			document.add(new Field("username", username, Field.Store.YES, Field.Index.NOT_ANALYZED));
			document.add(new Field("preferenceName", "filterStrings", Field.Store.YES, Field.Index.NOT_ANALYZED));
			indexWriter.deleteDocuments(getFilterQuery(username));
			indexWriter.addDocument(document);
			commit();
			isSuccess = true;
			LogUtil.info(clazz, "Succesfully saved filters for user: " + username);
		} catch (CorruptIndexException cie) {
			isIndexCorrupted = true;
			throw cie;
		} finally {
			if (!isSuccess) {
				LogUtil.info(clazz, "Rolling back changes as commit isn't successful");
				indexWriter.rollback();
				if (isIndexCorrupted) {
					LogUtil.info(clazz, "Index is corrupted, restarting indexWriter");
				}
				restartIndexWriter();
			}
		}

	}

	/**
	 * The map holds at most the single key "config".
	 */
	public Map<String, Object> getUserFilters(String username) throws CorruptIndexException, IOException {
		return getUserPrefsData(username, false, 1);
	}

	/**
	 * Matches every filter document for the user, so saveUserFilters replaces them all.
	 */
	private BooleanQuery getFilterQuery(String username) {
		BooleanQuery booleanQuery = new BooleanQuery();
		Query usernameQuery = new TermQuery(new Term("username", username));
		Query prefNameQuery = new TermQuery(new Term("preferenceName", "filterStrings"));
		booleanQuery.add(usernameQuery, Occur.MUST);
		booleanQuery.add(prefNameQuery, Occur.MUST);
		return booleanQuery;
	}

	public String getSystemViewsJson() {
		return systemViewsJson;
	}

	/**
	 * Replaces only the in-memory string; the resource is not read again.
	 */
	public void setSystemViewsJson(String systemViewsJson) {
		this.systemViewsJson = systemViewsJson;
	}

	public static void setJsonFileLocation(String location) {
		JSON_FILE_LOCATION = location;
	}

	/**
	 * The directory is read each time a reader opens and each time the writer is opened, so a
	 * change affects reads at once but writes only after the writer is next reopened.
	 */
	public static void setUserPreferencesLocation(String location) {
		USER_PREFS_DIRECTORY = location;
	}

	public static void setReportNavLocation(String location) {
		REPORT_NAV_FILE_LOCATION = location;
	}

	public static void setFiltersFileLocation(String location) {
		FILTER_JSON_FILE_LOCATION = location;
	}

	/**
	 * Returns the live map, so changes made through it, such as added "items" entries, are seen by
	 * every caller.
	 */
	public Map<String, Map<String, Object>> getEventViewerFilters() {
		return eventViewerFilters;
	}

	public String getReportNavJson() {
		return reportNavJson;
	}
}
