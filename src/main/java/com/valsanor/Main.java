/*
 * Builds a cross-organization report. It takes the credentials, thread count and server URL from
 * command-line arguments, falling back to a properties file, then lists the organizations the user
 * key can see. Each organization gets two passes: the first runs an EffectiveUsageWorkQueue per
 * product to reduce LibraryInfoPrioritize entries to per-product shield counts and one status row;
 * the second runs a WorkQueue of ProductTask objects to collect ProductInfo with library and
 * license counts. Three lists fill up across organizations and go to ReportExporter at the end.
 * Unhandled errors print a message and exit with status -5.
 */
package com.valsanor;

import com.beust.jcommander.JCommander;
import com.valsanor.api.ApiRequestFactory;
import com.valsanor.api.exception.ApiException;
import com.valsanor.api.model.LibraryInfo;
import com.valsanor.api.model.LibraryInfoPrioritize;
import com.valsanor.api.model.OrganizationInfo;
import com.valsanor.api.model.ProductVitalsInfo;
import com.valsanor.api.model.ProjectVitalsInfo;
import com.valsanor.api.response.GetAllOrganizationsResponse;
import com.valsanor.api.response.GetAllProductsResponse;
import com.valsanor.api.response.GetAllProjectsResponse;
import com.valsanor.api.response.GetOrgDetailsResponse;
import com.valsanor.model.PrioritizeInfo;
import com.valsanor.model.PrioritizeInfoGeneral;
import com.valsanor.model.ProductInfo;
import com.valsanor.report.ReportExporter;
import com.valsanor.thread.EffectiveUsageWorkQueue;
import com.valsanor.thread.ProductTask;
import com.valsanor.thread.ProjectEffectiveUsageTask;
import com.valsanor.thread.Task;
import com.valsanor.thread.WorkQueue;
import com.valsanor.utils.CommandLineArgs;
import com.valsanor.utils.ConfigProperties;
import com.valsanor.utils.ValidationUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class Main {

    public static final String CURRENT_DIR = "user.dir";
    /**
     * These colour names serve as keys of the count map built in getMostCriticalShieldCounts and
     * as its switch labels, so they must match the strings returned by getResultingShield exactly.
     */
    public static final String GREEN = "GREEN";
    public static final String YELLOW = "YELLOW";
    public static final String RED = "RED";
    public static final String GREY = "GREY";
    public static final String SCANNED = "Scanned";
    public static final String DISABLED = "Disabled";
    public static final String NO_PRODUCTS_SCANNED_BY_PRIORITIZE = "No products scanned by Prioritize";
    public static final String EXIT_5 = "Exit (-5)";

    public static void main(String[] args) throws IOException, ApiException, InterruptedException {
        System.out.println("===== Mend Helicopter View Report Generator =====");

        CommandLineArgs commandLineArgs = new CommandLineArgs();
        JCommander jCommander = new JCommander(commandLineArgs);
        jCommander.parse(args);

        Properties properties = ConfigProperties.getPropValues();

        // The user key and org token fall back to the properties file when the argument is null,
        // empty or whitespace. Thread count and URL fall back only when the argument is null, so
        // an empty string given on the command line overrides the file.
        String userKey = StringUtils.isNotBlank(commandLineArgs.getUserKey()) ? commandLineArgs.getUserKey() : properties.getProperty("userKey");
        String globalOrgToken = StringUtils.isNotBlank(commandLineArgs.getGlobalOrgToken()) ? commandLineArgs.getGlobalOrgToken() : properties.getProperty("globalOrgToken");
        String threadCountString = commandLineArgs.getThreadCount() != null ? commandLineArgs.getThreadCount() : properties.getProperty("threadCount");
        String url = commandLineArgs.getUrl() != null ? commandLineArgs.getUrl() : properties.getProperty("url");
        String directory = System.getProperty(CURRENT_DIR);

        try {
            // Validation runs before any default is applied, so it sees the raw thread-count
            // string, which may be null. Any exception it throws ends the run with status -5.
            ValidationUtils.validateArguments(userKey, globalOrgToken, threadCountString);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            System.out.println(EXIT_5);
            System.exit(-5);
        }

        // Neither source supplied a URL, so the fixed default server is used.
        if (url == null) {
            url = "https://saas.whitesourcesoftware.com";
        }

        int threadCount;
        if (threadCountString != null) {
            threadCount = Integer.parseInt(threadCountString);
        } else {
            // With no thread count given, one core is left free: on an 8-processor machine this
            // yields 7 worker threads.
            threadCount = Runtime.getRuntime().availableProcessors() - 1;
        }

        GetAllOrganizationsResponse getAllOrganizationsResponse = null;
        // These three lists collect results across all organizations and are passed together to
        // the exporter only after the loop ends.
        LinkedList<PrioritizeInfo> fullProductInfoByPrioritizeList = new LinkedList<>();
        LinkedList<PrioritizeInfoGeneral> fullProductInfoGeneralByPrioritizeList = new LinkedList<>();
        List<ProductInfo> fullProductList = new LinkedList<>();
        long startTime = System.currentTimeMillis();

        try {
            // Extract all of USER's organization tokens
            getAllOrganizationsResponse = ApiRequestFactory.getAllOrganizations(userKey, globalOrgToken, url, directory);
        } catch (Exception e) {
            // An ApiException shows its own message; any other failure is reported as a failure to
            // reach the URL.
            System.out.println(e instanceof ApiException ? e.getMessage() : "Couldn't send API request to " + url);
            System.out.println(EXIT_5);
            System.exit(-5);
        }

        if (getAllOrganizationsResponse != null) {
            Collection<OrganizationInfo> allOrganizations = getAllOrganizationsResponse.getOrganizations();

            for (OrganizationInfo org : allOrganizations) {
                String orgToken = org.getOrgToken();

                // Collects this organization's per-product rows. Its size later becomes the
                // scanned-product count in the status row, and it is appended to the full list
                // only once the organization finishes without error.
                LinkedList<PrioritizeInfo> productInfoByPrioritizeList = new LinkedList<>();

                // Stays true unless one of the "Organization inactive" errors is caught, in which
                // case the second pass over this organization's products is skipped.
                boolean is_org_active = true;
                GetAllProductsResponse getAllProductsResponse = null;
                Collection<ProductVitalsInfo> products = null;
                try {
                    getAllProductsResponse = ApiRequestFactory.getAllProducts(userKey, orgToken, url, directory);
                    products = getAllProductsResponse.getProducts();

                    //Extract all number of products within org
                    GetOrgDetailsResponse getOrgDetailsResponse = ApiRequestFactory.getOrgDetails(userKey, orgToken, url, directory);
                    if (getOrgDetailsResponse != null) {
                        // The product total comes from the organization details, not from the size
                        // of the product list fetched just above.
                        int allProductsAmount = getOrgDetailsResponse.getNumberOfProducts();

                        if (!products.isEmpty()) {
                            for (ProductVitalsInfo productByPrioritize : products) {
                                long librariesAmountPrioritize = 0;
                                // Each product is expanded into its projects, and every project
                                // becomes one ProjectEffectiveUsageTask for the thread pool.
                                GetAllProjectsResponse allProject = ApiRequestFactory.getAllProjectsReport(userKey, productByPrioritize.getProductToken(), url, directory);
                                Collection<ProjectVitalsInfo> projects = allProject.getProjects();

                                if (!projects.isEmpty()) {
                                    LinkedList<Task> taskList = new LinkedList<>();

                                    // Build a list of opened tasks
                                    for (ProjectVitalsInfo project : projects) {
                                        ProjectEffectiveUsageTask projectTask = new ProjectEffectiveUsageTask(project);
                                        taskList.add(projectTask);
                                    }

                                    // Iterate over all tasks and send API request
                                    EffectiveUsageWorkQueue workQueueProduct = new EffectiveUsageWorkQueue(threadCount, taskList, userKey, org, url, directory);
                                    Collection<LibraryInfoPrioritize> allLibsByPrioritize = workQueueProduct.execute();
                                    // Entries from all projects of the product are filtered by
                                    // WorkQueue.distinctByKey on the key UUID. The filtered list
                                    // sets the library count and drives the shield tally, while
                                    // the unfiltered list supplies every shield a library has
                                    // across projects.
                                    Collection<LibraryInfoPrioritize> libsDistinctByKeyUuId = allLibsByPrioritize.stream().filter(WorkQueue.distinctByKey(LibraryInfoPrioritize::getKeyUuid)).
                                            collect(Collectors.toList());
                                    librariesAmountPrioritize = libsDistinctByKeyUuId.size();
                                    HashMap<String, Long> numMostCriticalShields = getMostCriticalShieldCounts(allLibsByPrioritize, libsDistinctByKeyUuId);
                                    // Products whose filtered library list is empty get no row, so
                                    // they are not counted as scanned.
                                    if (librariesAmountPrioritize != 0) {
                                        productInfoByPrioritizeList.add(new PrioritizeInfo(org.getOrgName(), productByPrioritize.getProductName(), librariesAmountPrioritize, numMostCriticalShields.get(GREEN), numMostCriticalShields.get(YELLOW), numMostCriticalShields.get(RED), numMostCriticalShields.get(GREY)));
                                    }
                                }
                            }
                            // The status row records the organization's product total alongside
                            // how many products produced a row, for example 12 products with 4
                            // scanned.
                            fullProductInfoGeneralByPrioritizeList.add(new PrioritizeInfoGeneral(org.getOrgName(), SCANNED, allProductsAmount, productInfoByPrioritizeList.size()));
                        } else {
                            fullProductInfoGeneralByPrioritizeList.add(new PrioritizeInfoGeneral(org.getOrgName(), NO_PRODUCTS_SCANNED_BY_PRIORITIZE, allProductsAmount, 0));
                        }
                        fullProductInfoByPrioritizeList.addAll(productInfoByPrioritizeList);
                    }
                } catch (Exception e) {

                    // Errors are told apart only by their full message text, so any change in
                    // wording on the server side sends the error to the final branch, which exits
                    // the program.
                    if ("Failed to execute getProjectEffectiveUsageAnalysis. Got error code: 9000, error message: Effective Usage Analysis disabled".equals(e.getMessage())) {

                        System.out.println("Thread: # " + Thread.currentThread().getId() + " - " + getTimeStr() + " - Effective Usage Analysis disabled for org: " + org.getOrgName());
                        // For a disabled analysis the product total is fetched again inside the
                        // handler, and is_org_active stays true, so the second pass still runs
                        // using the products fetched before the error.
                        GetOrgDetailsResponse getOrgDetailsResponse = ApiRequestFactory.getOrgDetails(userKey, orgToken, url, directory);
                        int allProductsAmount = getOrgDetailsResponse.getNumberOfProducts();
                        fullProductInfoGeneralByPrioritizeList.add(new PrioritizeInfoGeneral(org.getOrgName(), DISABLED, allProductsAmount, 0));
                    } else if ("Failed to execute getProjectEffectiveUsageAnalysis. Got error code: 5001, error message: User is not allowed to perform this action".equals(e.getMessage())) {
                        System.out.println("Thread: # " + Thread.currentThread().getId() + " - " + getTimeStr() + " - Effective Usage Analysis disabled for org: " + org.getOrgName());
                        GetOrgDetailsResponse getOrgDetailsResponse = ApiRequestFactory.getOrgDetails(userKey, orgToken, url, directory);
                        int allProductsAmount = getOrgDetailsResponse.getNumberOfProducts();
                        fullProductInfoGeneralByPrioritizeList.add(new PrioritizeInfoGeneral(org.getOrgName(), "User not allowed to query Prioritize", allProductsAmount, 0));

                    } else if ("Failed to execute getProjectEffectiveUsageAnalysis. Got error code: 2015, error message: Organization inactive".equals(e.getMessage())) {
                        System.out.println("Thread: # " + Thread.currentThread().getId() + " - " + getTimeStr() + " -The Organization: " + org.getOrgName() + " is inactive and won't be included in the report");
                        // Inactive organizations are recorded with zero products and skip the
                        // second pass.
                        int allProductsAmount = 0;
                        fullProductInfoGeneralByPrioritizeList.add(new PrioritizeInfoGeneral(org.getOrgName(), "Organization inactive", allProductsAmount, 0));
                        is_org_active = false;

                    } else if ("Failed to execute getAllProducts. Got error code: 2015, error message: Organization inactive".equals(e.getMessage())) {
                        System.out.println("Thread: # " + Thread.currentThread().getId() + " - " + getTimeStr() + " -The Organization: " + org.getOrgName() + " is inactive and won't be included in the report");
                        int allProductsAmount = 0;
                        fullProductInfoGeneralByPrioritizeList.add(new PrioritizeInfoGeneral(org.getOrgName(), "Organization inactive", allProductsAmount, 0));
                        is_org_active = false;

                    } else {
                        // Any other error ends the whole run, including organizations not yet
                        // processed.
                        System.out.println(e.getMessage());
                        System.out.println(EXIT_5);
                        System.exit(-5);
                    }
                }
                // Requests a garbage collection between the two passes. The JVM is free to ignore
                // the request.
                System.gc();

                if (is_org_active) {
                    // Every product of the organization becomes one ProductTask. The WorkQueue
                    // returns a map whose values are the ProductInfo results.
                    LinkedList<ProductVitalsInfo> productsList = new LinkedList<>(products);
                    LinkedList<Task> taskList = new LinkedList<>();

                    // Build a list of opened tasks
                    for (ProductVitalsInfo product : productsList) {
                        ProductTask productTask = new ProductTask(product);
                        taskList.add(productTask);
                    }

                    // Iterate over all tasks and send API request
                    WorkQueue workQueueProduct = new WorkQueue(threadCount, taskList, userKey, org, url, directory);
                    HashMap<String, ProductInfo> productInfosMap = workQueueProduct.execute();
                    Collection<ProductInfo> productInfos = productInfosMap.values();

                    for (ProductInfo productInfo : productInfos) {
                        LinkedList<LibraryInfo> libraries = productInfo.getLibraryInfoList();

                        if (libraries != null) {
                            // The library count is the number of entries passing distinctByKey on
                            // the key UUID, and it is written back into the ProductInfo.
                            List<LibraryInfo> librariesByKeyUuId = libraries.stream().filter(WorkQueue.distinctByKey(LibraryInfo::getKeyUuid)).collect(Collectors.toList());
                            long librariesAmount = librariesByKeyUuId.size();
                            productInfo.setLibrariesAmount(librariesAmount);

                            // License entries are counted, not libraries: a library carrying two
                            // licenses named exactly "Requires Review" adds 2. Suspected licenses
                            // below use a substring match instead of equality.
                            long requiresReviewAmount = librariesByKeyUuId.stream().flatMap(v -> v.getLicenses().stream()).filter(h -> h.getLicenseName().equals("Requires Review")).count();
                            productInfo.setRequiresReviewAmount(requiresReviewAmount);

                            long suspectedAmount = librariesByKeyUuId.stream().flatMap(v -> v.getLicenses().stream()).filter(h -> h.getLicenseName().contains("Suspected")).count();
                            productInfo.setSuspectedAmount(suspectedAmount);
                        }
                    }
                    fullProductList.addAll(productInfos);
                }
            }
        }
        // The timestamp also appears in the report name.
        String reportName = "Helicopter view - " + getTimeStr();
        long endTime = System.currentTimeMillis();
        // Whole seconds from integer division: 125400 ms prints 125.
        System.out.println("Execution Time: " + ((endTime - startTime) / 1000));
        ReportExporter.createExcelReport(fullProductList, fullProductInfoByPrioritizeList, fullProductInfoGeneralByPrioritizeList, directory, reportName);
    }

    private static String getTimeStr() {
        // The pattern uses hyphens in place of slashes and colons, giving strings such as
        // 02-07-2024 14-05.
        String pattern = "MM-dd-yyyy HH-mm";
        DateFormat df = new SimpleDateFormat(pattern);
        Date today = Calendar.getInstance().getTime();
        return df.format(today);
    }

    /**
     * For each library in distinctUUIDs, finds its most severe shield among all matching entries
     * in prioritizeInfo and tallies one count per colour. The returned map always holds all four
     * colour keys, even when a count is zero.
     */
    private static HashMap<String, Long> getMostCriticalShieldCounts(Collection<LibraryInfoPrioritize> prioritizeInfo, Collection<LibraryInfoPrioritize> distinctUUIDs) {
        // The rank orders severity from RED (0, most critical) to GREEN (3). Taking the minimum
        // rank picks the worst shield: a library seen as GREEN, YELLOW and RED across three
        // projects counts once, as RED.
        HashMap<String, Integer> shieldMapping = new HashMap<>();
        shieldMapping.put(RED, 0);
        shieldMapping.put(YELLOW, 1);
        shieldMapping.put(GREY, 2);
        shieldMapping.put(GREEN, 3);
        long greenShields = 0;
        long yellowShields = 0;
        long redShields = 0;
        long greyShields = 0;

        for (LibraryInfoPrioritize library : distinctUUIDs) {
            try {
                // Scans the full collection once per distinct library, so the work grows with the
                // product of the two sizes.
                Optional<LibraryInfoPrioritize> librarySeverity = prioritizeInfo.stream()
                        .filter(libInfo -> libInfo.getKeyUuid().equals(library.getKeyUuid()))
                        .min(Comparator.comparingInt(mostCriticalSeverity -> shieldMapping.get(mostCriticalSeverity.getResultingShield())));
                if (librarySeverity.isPresent()) {
                    switch (librarySeverity.get().getResultingShield()) {
                        case GREEN: {
                            greenShields++;
                            break;
                        }
                        case YELLOW: {
                            yellowShields++;
                            break;
                        }
                        case RED: {
                            redShields++;
                            break;
                        }
                        case GREY: {
                            greyShields++;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                System.out.print(ex.getMessage());
                System.out.print(library);
            }
        }
        HashMap<String, Long> numCriticalShields = new HashMap<>();
        numCriticalShields.put(RED, redShields);
        numCriticalShields.put(YELLOW, yellowShields);
        numCriticalShields.put(GREEN, greenShields);
        numCriticalShields.put(GREY, greyShields);

        return numCriticalShields;
    }
}
