/*
 * Collects prioritized library records for a set of projects, using a fixed pool of threads that
 * drain one shared task queue. Each worker takes a task while holding the queue's lock and asks
 * the API for that project's effective usage analysis. It then appends the returned libraries to
 * one shared collection while holding that collection's lock. Workers stop on their own after
 * repeated empty polls, and execute waits for all of them before returning the collection or
 * rethrowing a recorded error.
 */
package com.valsanor.thread;

import com.valsanor.api.ApiRequestFactory;
import com.valsanor.api.exception.ApiException;
import com.valsanor.api.model.LibraryInfoPrioritize;
import com.valsanor.api.model.OrganizationInfo;
import com.valsanor.api.model.ProjectVitals;
import com.valsanor.api.model.ProjectVitalsInfo;
import com.valsanor.api.response.GetProjectEffectiveUsageAnalysisResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

public class EffectiveUsageWorkQueue {

    /**
     * Fixes the size of the worker array, which is filled once in the constructor.
     */
    private final int nThreads;
    private final PoolWorker[] threads;

    private final String userKey;
    private final OrganizationInfo org;
    private final String url;
    private final String directory;
    /**
     * Shared result that every worker appends to, guarded by locking on itself; execute returns
     * this same live object.
     */
    Collection<LibraryInfoPrioritize> allLibsByPrioritize = new ArrayList<>();
    /**
     * Shared with the caller. Workers lock on this list for each check-and-remove, so code that
     * adds to it while workers run must lock on it too.
     */
    LinkedList<Task> queue;
    /**
     * Volatile so a value written by a worker thread is visible to the thread running execute. A
     * later failure overwrites an earlier one, so only the last error is thrown.
     */
    private volatile Exception workerException;


    public EffectiveUsageWorkQueue(int nThreads,  LinkedList<Task> queue, String userKey, OrganizationInfo org,
                                   String url, String directory) {
        this.nThreads = nThreads;
        this.userKey = userKey;
        this.org = org;
        this.url = url;
        this.directory = directory;
        this.queue = queue;
        // The threads are only created here and are started in execute. A Java Thread can be
        // started only once, so execute can run only once per instance.
        threads = new PoolWorker[nThreads];
        for (int i = 0; i < nThreads; i++) {
            threads[i] = new PoolWorker();
        }
    }

    /**
     * Starts every worker, then waits for all of them to finish. The collection is complete only
     * after each worker has seen the queue empty on six polls in a row, about 10 seconds of
     * sleeping. An error that a worker met is then thrown here, so the caller can tell it apart.
     */
    public Collection<LibraryInfoPrioritize> execute() throws Exception {
        for (int i = 0; i < nThreads; i++) {
            threads[i].start();
        }
        for (int i = 0; i < nThreads; i++) {
            threads[i].join();
        }
        if (workerException != null)
            throw workerException;
        return allLibsByPrioritize;
    }

    /**
     * Loops until it sees the queue empty on six polls in a row, handling each task it takes along
     * the way.
     */
    private class PoolWorker extends Thread {
        public void run() {
            Task task = null;
            int counter = 0;

            while (true) {
                boolean isEmpty;
                // The emptiness check and the removal share one lock, so two workers never take
                // the same task.
                synchronized (queue) {
                    isEmpty = queue.isEmpty();
                    if (!isEmpty)
                        task = queue.removeFirst();
                }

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
                    // Taking a task resets the count, so only consecutive empty polls end the
                    // worker. For example, empty, empty, task leaves the counter at 0 again.
                    counter = 0;
                }
                try {
                    // Every task is cast to this type. Any other Task subtype raises a
                    // ClassCastException, which is not caught here and ends this worker thread.
                    handleProjectEffectiveUsageTask((ProjectEffectiveUsageTask) task);
                } catch (IOException | ApiException e) {
                    // The worker records the error and keeps polling, so the remaining tasks still
                    // run before execute throws it.
                    workerException = e;
                }
            }

        }
    }


    /**
     * Adds the project's libraries to the shared collection. A project whose analysis is disabled
     * or unavailable only produces a console message.
     */
    private void handleProjectEffectiveUsageTask(ProjectEffectiveUsageTask task) throws IOException, ApiException {
        ProjectVitalsInfo project = task.getProject();
        try{
            GetProjectEffectiveUsageAnalysisResponse projectEffectiveUsageAnalysisResponse = ApiRequestFactory.getProjectEffectiveUsageAnalysis(userKey, project.getProjectToken(), url);
            ProjectVitals projectByPrioritize = projectEffectiveUsageAnalysisResponse.getProject();

            // A null project in the response marks the analysis as disabled, and nothing is added
            // for it.
            if(projectByPrioritize == null){
                System.out.println("Effective Usage Analysis disabled for project: " + project.getProjectName());
            }

        // The collection is a plain ArrayList, so the append is done under its lock to keep
        // concurrent workers from corrupting it.
        synchronized (allLibsByPrioritize) {
            if(projectByPrioritize != null){
                Collection<LibraryInfoPrioritize> curLibraries = projectByPrioritize.getLibraries();
                allLibsByPrioritize.addAll(curLibraries);
            }
        }

    }catch (Exception e){
        // Only this exact message is treated as missing data and swallowed. Any other exception is
        // rethrown, and precise rethrow lets it pass through the narrow throws clause.
        if ("Failed to execute getProjectEffectiveUsageAnalysis. Got error code: 3000, error message: Invalid request parameters".equals(e.getMessage())) {
            System.out.println(" - Effective Usage Analysis data is unavailable for project: " + project.getProjectName());
        }else{
            throw e;
        }
    }
    }


    /**
     * Builds a stateful filter that accepts an element only the first time its key appears: keys
     * A, B, A give true, true, false. Each call gets its own ConcurrentHashMap, so the filter can
     * be used from parallel streams.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
        Map<Object, Boolean> map = new ConcurrentHashMap<>();
        return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }
}
