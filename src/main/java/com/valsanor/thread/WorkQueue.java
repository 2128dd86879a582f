/*
 * Builds a per-product summary map by draining one shared task queue with a fixed pool of threads.
 * A ProductTask makes several API calls and stores a ProductInfo under the product name. It then
 * appends one ProjectTask per project to the same queue, and each of those fetches that project's
 * inventory and adds its libraries to the stored ProductInfo. Project tasks depend on their
 * product's entry already being in the map, which holds because the entry is put before the tasks
 * are queued. The queue and the map are each guarded by locking on themselves, and workers quit
 * after six consecutive empty polls.
 */
package com.valsanor.thread;

import com.valsanor.api.ApiRequestFactory;
import com.valsanor.api.exception.ApiException;
import com.valsanor.api.model.LibraryInfo;
import com.valsanor.api.model.OrganizationInfo;
import com.valsanor.api.model.ProductVitalsInfo;
import com.valsanor.api.model.ProjectVitals;
import com.valsanor.api.model.SecurityAlertsByLibrary;
import com.valsanor.api.response.GetProductAlertsByTypeResponse;
import com.valsanor.api.response.GetProductInHouseLibrariesResponse;
import com.valsanor.api.response.GetProductProjectVitalsResponse;
import com.valsanor.api.response.GetProductSecurityAlertsByLibraryResponse;
import com.valsanor.api.response.GetProjectInventoryResponse;
import com.valsanor.model.ProductInfo;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class WorkQueue {

    private final int nThreads;
    private final PoolWorker[] threads;

    private final String userKey;
    private final OrganizationInfo org;
    private final String url;
    private final String directory;
    /**
     * Keyed by product name. Two products with the same name replace each other's entry, and
     * project libraries are then merged into whichever entry remains.
     */
    HashMap<String, ProductInfo> productInfoMap = new HashMap<>();
    /**
     * Workers both remove tasks from this shared list and add project tasks back into it.
     */
    LinkedList<Task> queue;


    public WorkQueue(int nThreads,  LinkedList<Task> queue, String userKey, OrganizationInfo org, String url, String directory){
        this.nThreads = nThreads;
        this.userKey = userKey;
        this.org = org;
        this.url = url;
        this.directory = directory;
        this.queue = queue;
        threads = new PoolWorker[nThreads];
        for (int i=0; i<nThreads; i++) {
            threads[i] = new PoolWorker();
        }
    }

    /**
     * Returns the same live map once every worker has exited. Task errors are only printed, so a
     * product whose calls failed simply has no entry.
     */
    public HashMap<String, ProductInfo> execute() throws InterruptedException {
        for (int i=0; i<nThreads; i++) {
            threads[i].start();
        }
        for (int i=0; i<nThreads; i++) {
            threads[i].join();
        }
        return productInfoMap;
    }

    private class PoolWorker extends Thread {
        public void run() {
            Task task = null;
            int counter = 0;

            while (true) {
                boolean isEmpty;
                synchronized(queue) {
                    isEmpty = queue.isEmpty();
                    if (!isEmpty)
                        task = queue.removeFirst();
                }

                // While one worker is still expanding a product, the others keep polling for about
                // 10 seconds. This lets them pick up the project tasks it queues.
                if (isEmpty) {
                    // give up after several consecutive polls of an empty queue
                    if (++counter > 5)
                        return;
                    try {
                        sleep(2000);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    counter = 0;
                }
                try {
                    // The class must match exactly. Anything that is not exactly ProductTask is
                    // cast to ProjectTask, and any other type ends the worker with an uncaught
                    // ClassCastException.
                    if(task.getClass() == ProductTask.class){
                        handleProductTask((ProductTask)task);
                    }else {
                        handleProjectTask((ProjectTask)task);
                    }
                } catch (IOException | ApiException e) {
                    // The worker prints the error and keeps going. A product task that failed
                    // leaves no map entry and queues no project tasks.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Fetches six reports for the product and condenses them into counts. It then publishes the
     * ProductInfo and queues one task per project, in that order.
     */
    private void handleProductTask(ProductTask task) throws IOException, ApiException {
        ProductVitalsInfo product = task.getProduct();

        String productToken = product.getProductToken();

        GetProductProjectVitalsResponse getProductProjectVitalsResponse = ApiRequestFactory.getProductProjectVitalsReport(userKey, productToken, url, directory);

        GetProductInHouseLibrariesResponse getProductInHouseLibrariesResponse = ApiRequestFactory.getProductInHouseLibraries(userKey, productToken, url, directory);

        // The three alert types are fetched by separate calls and counted separately below.
        GetProductAlertsByTypeResponse getProductAlertsMajorVersionResponse = ApiRequestFactory.getProductAlertsByType(userKey, productToken, url, "NEW_MAJOR_VERSION");

        GetProductAlertsByTypeResponse getProductAlertsMinorVersionResponse = ApiRequestFactory.getProductAlertsByType(userKey, productToken, url, "NEW_MINOR_VERSION");

        GetProductAlertsByTypeResponse getProductAlertsMultipleLibrariesResponse = ApiRequestFactory.getProductAlertsByType(userKey, productToken, url, "MULTIPLE_LIBRARY_VERSIONS");

        GetProductSecurityAlertsByLibraryResponse getProductSecurityAlertsByLibraryResponse = ApiRequestFactory.getProductSecurityAlertsByLibrary(userKey, productToken, url, "active");

        // All six responses must be non-null. Otherwise the product is skipped without a message,
        // with no map entry and no project tasks.
        if(getProductAlertsMajorVersionResponse!=null && getProductAlertsMinorVersionResponse!=null && getProductAlertsMultipleLibrariesResponse!=null && getProductProjectVitalsResponse!=null && getProductInHouseLibrariesResponse!=null && getProductSecurityAlertsByLibraryResponse!=null) {
            getProductAlertsMajorVersionResponse.removeTopFixInformation();
            getProductAlertsMinorVersionResponse.removeTopFixInformation();
            getProductAlertsMultipleLibrariesResponse.removeTopFixInformation();

            // New-version alerts are the major and minor counts added together, for example 3 + 4
            // = 7.
            long newVersionsAlertsAmount = getProductAlertsMajorVersionResponse.getAlerts().size() + getProductAlertsMinorVersionResponse.getAlerts().size();
            long multipleVersionAlertsAmount = getProductAlertsMultipleLibrariesResponse.getAlerts().size();

            long lowSeverityAlertsDistinctByLib = 0;
            long mediumSeverityAlertDistinctByLib = 0;
            long highSeverityAlertsDistinctByLib = 0;
            long criticalSeverityAlertsDistinctByLib = 0;

            // Each library is counted once, at the most severe level present among its severity
            // keys. A library with both high and low keys counts only as high, and one with none
            // of the four keys is not counted.
            for (SecurityAlertsByLibrary libraryAlert : getProductSecurityAlertsByLibraryResponse.getAlerts()) {
                HashMap<String, String> severity = libraryAlert.getSeverity();
                if (severity.keySet().contains("critical")) {
                    criticalSeverityAlertsDistinctByLib += 1;
                } else if (severity.keySet().contains("high")) {
                    highSeverityAlertsDistinctByLib += 1;
                } else if (severity.keySet().contains("medium")) {
                    mediumSeverityAlertDistinctByLib += 1;
                } else if (severity.keySet().contains("low")) {
                    lowSeverityAlertsDistinctByLib += 1;
                }

            }

            Collection<ProjectVitals> projectVitals = getProductProjectVitalsResponse.getProjectVitals();

            // Distinct runs before the null filter, so a null plugin name collapses to one element
            // that is then dropped. The list keeps the order in which names were first seen.
            List<String> pluginsNames = projectVitals.stream().map(ProjectVitals::getPluginName).distinct().filter(pluginName -> pluginName != null).collect(Collectors.toList());
            // Mapping to names does not change the count, so this equals the number of project
            // vitals.
            long amountProjects = projectVitals.stream().map(ProjectVitals::getName).count();
            List<String> datesList = projectVitals.stream().map(ProjectVitals::getLastUpdatedDate).collect(Collectors.toList());
            String lastUpdateDate;
            if (!datesList.isEmpty()) {
                // Dates are compared as strings, so this picks the latest date only when the
                // strings sort in time order.
                lastUpdateDate = Collections.max(datesList);
            } else {
                // This text stands in for the date when the product has no projects.
                lastUpdateDate = "no projects in this product";
            }
            long inHouseAmount = getProductInHouseLibrariesResponse.getLibraries().stream().count();
            ProductInfo productInfo = new ProductInfo(org.getOrgName(), product.getProductName(), pluginsNames, amountProjects, lastUpdateDate, inHouseAmount, newVersionsAlertsAmount, multipleVersionAlertsAmount, lowSeverityAlertsDistinctByLib, mediumSeverityAlertDistinctByLib, highSeverityAlertsDistinctByLib, criticalSeverityAlertsDistinctByLib);

            // The entry must be in the map before the project tasks are queued, because
            // handleProjectTask reads it without a null check.
            synchronized (productInfoMap) {
                productInfoMap.put(product.getProductName(), productInfo);
            }

            // The whole batch is added under one lock, so no worker can take from the queue until
            // every project task is in it.
            synchronized (queue){
                for(ProjectVitals project : projectVitals) {
                    ProjectTask projectTask = new ProjectTask(product, project);
                    queue.add(projectTask);
                }
            }
        }
    }

    /**
     * Appends one project's libraries to its product's ProductInfo. An empty inventory is logged
     * and skipped.
     */
    private void handleProjectTask(ProjectTask task) throws IOException, ApiException {
        ProductVitalsInfo product = task.getProduct();
        ProjectVitals project = task.getProject();

        GetProjectInventoryResponse getProjectInventoryResponse = null;

        try {
            getProjectInventoryResponse = ApiRequestFactory.getProjectInventory(userKey, project.getToken(), url);
        } catch (ApiException e) {
            // An ApiException whose message says no data was returned means an empty inventory and
            // is not an error. Every other ApiException propagates to the worker.
            if (e.getMessage().contains("returned no data")) {
                System.out.println("project - " + project.getName() + " of product-"+product.getProductName() + " has empty inventory, continuing..." );
            } else {
                throw e;
            }
        }
        if (getProjectInventoryResponse != null) {
            // Copying into a new LinkedList gives the ProductInfo a list of its own. Later appends
            // from other projects then never touch the response's collection.
            LinkedList<LibraryInfo> libraries = new LinkedList<>(getProjectInventoryResponse.getLibraries());
            // Several projects of one product can finish at once, so reading and growing the list
            // happen under the map's lock. The first project's list becomes the stored list and
            // later ones append to it: inventories of 3 and 5 libraries give 8, duplicates kept.
            synchronized(productInfoMap){
                ProductInfo productInfo = productInfoMap.get(product.getProductName());
                LinkedList<LibraryInfo> libList = productInfo.getLibraryInfoList();
                if(libList == null){
                    productInfo.setLibraryInfoList(libraries);
                }
                else{
                    libList.addAll(libraries);
                }
            }
        }
    }


    /**
     * Same first-occurrence filter as in EffectiveUsageWorkQueue, with a fresh concurrent map for
     * each call.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
        Map<Object, Boolean> map = new ConcurrentHashMap<>();
        return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }
}
