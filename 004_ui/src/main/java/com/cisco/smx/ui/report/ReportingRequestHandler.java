/*
 * Routes reporting and event-viewer calls to the providers that serve them and returns each answer
 * as a map. handleRequest dispatches on the HTTP method, and each method handler then matches the
 * target path in a fixed order of checks, where the first match wins. Per-user view and filter
 * operations all run under one fixed user name. Failures are reported in two ways: expected ones
 * as a map with "valid" false and an "error" message read from a system property. Unknown targets
 * and any thrown exception yield null.
 */
package com.cisco.smx.ui.report;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.fields.cache.FieldCacheAPIHelper;
import com.cisco.smx.eventing.event.hpmevent.HPMDiskUsage;
import com.cisco.smx.ui.eventing.view.EventViewerViewsProvider;
import com.cisco.smx.ui.eventing.view.FilterValueValidationResponse;
import com.cisco.smx.ui.eventing.view.InvalidChoiceException;
import com.cisco.smx.ui.report.query.CompositeReportQueryData;
import com.cisco.smx.ui.report.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.springframework.context.ApplicationContext;

/**
 * handle reporting and event viewer ui calls
 */
public class ReportingRequestHandler {

    /**
     * Injected through the constructor and used for detail data and composite page data.
     */
    private ReportDataProvider reportDataProvider = null;
    /**
     * Created here rather than injected; it looks up descriptors for layout and metadata requests.
     */
    private ReportsMetadataProvider reportsMetadataProvider = null;
    /**
     * Used only to look up the disk usage bean.
     */
    private ApplicationContext applicationContext;

    private static final String clazz = ReportingRequestHandler.class.getName();

    /**
     * Every per-user view and filter call passes this single fixed user name.
     */
    private static final String USERNAME = "admin";

    /**
     * Constructor
     * 
     * @param reportDataProvider provider of report data
     * @param applicationContext context used to look up beans
     */
    public ReportingRequestHandler(ReportDataProvider reportDataProvider,
            ApplicationContext applicationContext) {
        this.reportDataProvider = reportDataProvider;
        this.reportsMetadataProvider = new ReportsMetadataProvider();
        this.applicationContext = applicationContext;
    }

    /**
     * handle request
     * 
     * @param target
     * @param baseRequest
     * @param request
     * @param response
     * @throws IOException
     * @throws ServletException
     */
    public Map<String, Object> handleRequest(String target, Request baseRequest,
            HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException {

        // Any exception from a handler, including a runtime one, is logged and turned into a null
        // result. A caller therefore cannot tell a failure from an unknown target or an
        // unsupported method.
        try {
            if ("GET".equalsIgnoreCase(request.getMethod())) {
                return handleGET(target, baseRequest, request, response);
            } else if ("POST".equalsIgnoreCase(request.getMethod())) {
                return handlePOST(target, baseRequest, request, response);
            } else if ("DELETE".equalsIgnoreCase(request.getMethod())) {
                return handleDELETE(target, baseRequest, request, response);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        // Reached for methods other than GET, POST and DELETE, and after a caught exception.
        return null;
    }

    private Map<String, Object> handleGET(String target, Request baseRequest,
            HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException {

        Map<String, Object> data = new HashMap<String, Object>();
        if (target == null) {
            return null;
        }

        // These checks use substring matching and are tried in order, so a target matching two
        // branches goes to the earlier one. Reordering them changes routing.
        if (target.contains("compositepagelayoutinfo")) {
        	return reportsMetadataProvider.getCompositePageLayoutInfo(target, request);
        } else if (target.contains("compositepagemetadata")) {
        	return reportsMetadataProvider.getCompositePageMetadata(target, request);
        }else if (target.contains("detaildata")) {
        	CompositeReportQueryData compositeReportQueryData = reportDataProvider.detailData(target, request);
        	data.put("compositeReportQueryData", compositeReportQueryData);
        	return data;
        } else if ("events/getViews/".equals(target)) {
            EventViewerViewsProvider viewsProvider = EventViewerViewsProvider.getInstance();
            data.put("views", viewsProvider.getSystemViewsJson());
            // System views and this user's own views are returned side by side, under different
            // keys.
            data.put("userViews", viewsProvider.getAllUserViews(USERNAME));

            Map<String, Object> mungedCatalog = new HashMap<String, Object>();
            mungedCatalog.put("items", viewsProvider.getFiltersMetadata());
            data.put("mungedCatalog", mungedCatalog);

            data.put("userDefaults", viewsProvider.getUserFilters(USERNAME));
            return data;
        } else if ("analyze/events/Filtering/choices/EventViewer.json".equalsIgnoreCase(target)) {
            String enumName = request.getParameter("attrName");
            try {
                // attrName names the attribute whose filter choices are wanted; it is passed on
                // even when absent.
                return EventViewerViewsProvider.getInstance().handleFilterChoicesUrl(data, enumName);
            } catch (InvalidChoiceException e) {
                LogUtil.logException(e);
                return prepareErrorResponse(false, e.message);
            }
        } else if ("report/navData/".equals(target)) {
        	data.put("items", EventViewerViewsProvider
                    .getInstance().getReportNavJson());
        	return data;
        } else if ("analyze/events/Eventviews/updateFieldCache".equals(target)) {
            try {
                // Rebuilding the caches completes before "valid" true is returned; a load failure
                // becomes an error map carrying the exception's message.
                updateFieldCaches();
            } catch (FieldCacheAPIHelper.LoadDataException e) {
                LogUtil.error(clazz, "Got exception: ", e);
                return prepareErrorResponse(false, e.getMessage());
            }
            data.put("valid", true);
            return data;
        } else if (target.contains("dashboard/compositepagedata")) {
            data.put("compositePageData", reportDataProvider.getCompositePageData(target, request));
            return data;
        } else if(target.contains("time/current_time")) {
        	// Current server time in milliseconds since the epoch.
        	data.put("epoch", new Date().getTime());
        	return data;
        } else if(target.contains("diskUsageSnapShot")) {
        	// The bean is fetched on every call. Any of the keys "total", "available" or "used"
        	// missing from its result shows up as a null value in the response.
        	HPMDiskUsage hpmDiskUsage =  applicationContext.getBean(HPMDiskUsage.class);
        	Map<String,Long> diskdata = hpmDiskUsage.readDiskUsage();
        	data.put("totaldiskspace", diskdata.get("total"));
        	data.put("availablediskspace", diskdata.get("available"));
        	data.put("useddiskspace", diskdata.get("used"));
            return data;
        } else {
            return null;
        }
    }

    /**
     * Protected, so a subclass can replace the cache refresh.
     */
    protected void updateFieldCaches() throws FieldCacheAPIHelper.LoadDataException {
        FieldCacheAPIHelper.getInstance().updateAllCaches(null);
    }

    private Map<String, Object> handlePOST(String target, Request baseRequest,
            HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException {
        Map<String, Object> data = new HashMap<String, Object>();
        if (target == null) {
            return null;
        }

        // The body must be a JSON array of string maps, and only its first element is validated.
        // An empty body, null or empty parse result and malformed JSON each end in the same
        // invalidRequestData error map.
        if ("analyze/events/Filtering/isvalid/EventViewer.json".equalsIgnoreCase(target)) {
            List<Map<String, String>> requestDataMap = Collections.emptyList();

            try {
                String requestData = Utils.getContentsFromPostRequest(request);

                if (requestData == null || requestData.isEmpty()) {
                    LogUtil.error(clazz,
                            "Could not validate enum choice as request data is empty");
                    throw new InvalidRequestDataException(
                            System.getProperty("invalidRequestData"));
                }

                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    // The anonymous TypeToken subclass keeps the generic list type, which Gson
                    // needs to build maps of strings.
                    Type listType = new TypeToken<List<Map<String, String>>>() { }.getType();
                    requestDataMap = gson.fromJson(requestData, listType);

                    if (requestDataMap == null || requestDataMap.isEmpty()) {
                        LogUtil.error(clazz,
                                "Could not validate enum choice as request data map is empty: "
                                        + requestData);
                        throw new InvalidRequestDataException(
                                System.getProperty("invalidRequestData"));
                    }
                } catch (JsonParseException jpe) {
                    LogUtil.error(
                            clazz,
                            "Could not validate enum choice as request data could not be converted to map: "
                                    + requestData);
                    throw new InvalidRequestDataException(
                            System.getProperty("invalidRequestData"));
                }
            } catch (InvalidRequestDataException ide) {
                LogUtil.logException(ide);
                return prepareErrorResponse(false, System.getProperty("invalidRequestData"));
            }

            FilterValueValidationResponse validationResponse =
                    EventViewerViewsProvider.getInstance().isFilterValueValid(
                            requestDataMap.get(0));
            data.put("validationResponse", validationResponse);
            return data;
        }

        // This runs before the remaining branches, so every later target needs a view name in its
        // URL. That includes the filter save, which otherwise gets the invalidViewName error.
        String viewName = Utils.getViewNameFromURL(target);
        if (viewName == null || viewName.isEmpty()) {
            LogUtil.error(clazz,
                    "unable to create view as view name could not be extracted from target: "
                            + target);
            return prepareErrorResponse(false, System.getProperty("invalidViewName"));
        }
        if (target.contains("analyze/events/Eventviews/create_view/")) {
            // A duplicate name for this user is rejected before the body is read, so nothing is
            // written.
            if (EventViewerViewsProvider.getInstance().isViewNameExists(viewName, USERNAME)) {
                LogUtil.info(clazz, "unable to create view as view name already exists: "
                        + viewName);
                return prepareErrorResponse(false,
                        System.getProperty("viewNameExistsErrorMessage"));
            }
            String viewContent = Utils.getContentsFromPostRequest(request);
            try {
                EventViewerViewsProvider.getInstance().createUserView(USERNAME, viewName,
                        viewContent);
                data.put("valid", true);
                LogUtil.info(clazz, "Successfully created view: " + viewName);
            } catch (IOException ioe) {
                data.put("valid", false);
                data.put("error", System.getProperty("unableTocreateView"));
                LogUtil.error(clazz,
                        "unable to create view because of IOException: " + target);
                LogUtil.logException(ioe);
            }
        } else if (target.contains("analyze/events/Eventviews/update_view/")) {
            String viewContent = Utils.getContentsFromPostRequest(request);
            try {
                // The view named in the path is renamed to the new name also taken from the URL,
                // and its content is replaced with the body.
                EventViewerViewsProvider.getInstance().updateUserView(
                        Utils.getNewViewNameFromURL(target), viewName, USERNAME, viewContent);
                data.put("valid", true);
            } catch (IOException ioe) {
                data.put("valid", false);
                data.put("error", System.getProperty("unableToUpdateView"));
                LogUtil.error(clazz,
                        "unable to update view because of IOException: " + target);
                LogUtil.logException(ioe);
            }
        } else if (target.contains("analyze/events/Eventviews/delete_view/")) {
            try {
                EventViewerViewsProvider.getInstance().deleteUserView(viewName, USERNAME);
                data.put("valid", true);
            } catch (IOException ioe) {
                data.put("valid", false);
                data.put("error", System.getProperty("unableToDeleteView"));
                LogUtil.error(clazz,
                        "unable to delete view because of IOException: " + target);
                LogUtil.logException(ioe);
            }
        } else if ("analyze/events/saveFilters.json".equalsIgnoreCase(target)) {
            // save filter scenario
            String filterContent = Utils.getContentsFromPostRequest(request);
            // An empty filter body is answered with an error map, and the saved filters are left
            // unchanged.
            if (filterContent == null || filterContent.isEmpty()) {
                LogUtil.debug(clazz, "unable to save filters as filterContent is empty");
                return prepareErrorResponse(false,
                        System.getProperty("invalidDataForFilterSave"));
            } else {
                try {
                    EventViewerViewsProvider.getInstance().saveUserFilters(USERNAME,
                            filterContent);
                    data.put("valid", true);
                } catch (IOException ioe) {
                    // Unlike the view branches, a save failure is not logged; it returns only the
                    // error map.
                    return prepareErrorResponse(false,
                            System.getProperty("unableToSaveFilterErrorMsg"));
                }
            }
        } else {
            // unknown url
            LogUtil.info(clazz, "unknown target: " + target);
            return null;
        }
        return data;
    }

    private Map<String, Object> handleDELETE(String target, Request baseRequest,
            HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException {

        // Every DELETE currently gets null, the same result as an unknown target; view deletion
        // goes through POST.
        return null;
    }

    /**
     * Every caller in this class passes false, so these maps always mark the request as invalid.
     */
    private Map<String, Object> prepareErrorResponse(boolean isValid, String errorMessage) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("valid", isValid);
        data.put("error", errorMessage);
        return data;
    }
}
