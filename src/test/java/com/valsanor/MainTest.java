/*
 * Starts a Python server script once for the whole class, serving fixed report data on a free
 * local port. Each test then runs Main as a separate java process in its own temporary directory
 * and checks the exit code, the console output and the Excel workbook it writes. The full-run test
 * reads each sheet's data rows and compares them to values worked out from that data. The other
 * tests cover a missing user key, an unreachable or rejecting server, and settings read from
 * config.properties. All tests share the one server process, which is stopped after the last test.
 */
package com.valsanor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs Main in a child JVM, since it ends with System.exit, against the API stand-in in stubs/.
 */
class MainTest {
    private static final String USER_KEY = "test-user-key";
    private static final String GLOBAL_ORG_TOKEN = "test-global-org-token";
    /**
     * 251 is how an exit of -5 shows once only its low eight bits are kept (256 - 5), matching the
     * "Exit (-5)" line in the output.
     */
    private static final int EXIT_5 = 251;

    /**
     * Shared by all tests and set once in startServer; stopServer ends it.
     */
    private static Process server;
    private static String serverUrl;

    /**
     * JUnit gives each test a new empty directory, which becomes Main's working directory, so one
     * test's config.properties or report never reaches another test.
     */
    @TempDir
    Path workDir;

    @BeforeAll
    static void startServer() throws Exception {
        int port = freePort();
        // The server takes the data file and the port as arguments; its output is discarded, so a
        // full pipe cannot block it.
        server = new ProcessBuilder("python3", "stubs/api_server.py", "src/test/resources/report-data.json", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        serverUrl = "http://127.0.0.1:" + port;
        // Polls by opening a TCP connection, sleeping 100 ms between tries; the first success
        // means the server is listening, and after 101 failed tries, about ten seconds, the last
        // IOException fails the setup.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stopServer() {
        server.destroy();
    }

    @Test
    void reportHoldsEveryTabComputedFromTheServerData() throws Exception {
        Result result = runMain("-userKey", USER_KEY, "-globalOrgToken", GLOBAL_ORG_TOKEN, "-url", serverUrl);

        // The child's console output is the failure message, so a failed run shows what Main
        // printed.
        assertEquals(0, result.exitCode, result.output);
        // A zero exit is not enough on its own: any printed Exception text also fails the test.
        assertFalse(result.output.contains("Exception"), result.output);
        // Exactly one workbook whose name has the report prefix and the .xlsx suffix must appear
        // in the working directory.
        File[] reports = workDir.toFile().listFiles((dir, name) -> name.startsWith("Helicopter view - ") && name.endsWith(".xlsx"));
        assertEquals(1, reports.length);
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(reports[0]))) {
            assertEquals(List.of("Libraries info", "Alerts", "Prioritize", "Prioritize Details"),
                    List.of(workbook.getSheetName(0), workbook.getSheetName(1), workbook.getSheetName(2), workbook.getSheetName(3)));
            // P1: libraries a, b, c, d once each (p1c has no inventory); license entries counted;
            // "Requires Review (old)" is no exact match; the project without a plugin is left out.
            assertEquals(List.of(
                    "Alpha|P1|2026-05-01 10:00:00|4|4|1|3|2|npm; Maven; ",
                    "Alpha|P2|2026-06-01 00:00:00|1|1|0|0|1|pip; ",
                    "NoAccess|P4|2026-07-01 00:00:00|1|1|0|0|1|npm; ",
                    "Off|P3|2026-02-01 00:00:00|1|1|1|1|0|npm; ",
                    "TOTAL|||7|7|2|4|4"), dataRows(workbook.getSheet("Libraries info")));
            // Each library under its highest severity; new version alerts are major plus minor.
            assertEquals(List.of(
                    "Alpha|P1|2026-05-01 10:00:00|1|1|1|1|3|1",
                    "Alpha|P2|2026-06-01 00:00:00|0|0|0|0|0|0",
                    "NoAccess|P4|2026-07-01 00:00:00|0|0|0|0|0|0",
                    "Off|P3|2026-02-01 00:00:00|0|1|0|0|0|0",
                    "TOTAL|||1|2|1|1|3|1"), dataRows(workbook.getSheet("Alerts")));
            // P2's project has no analysis, so P2 is not counted as scanned.
            assertEquals(List.of(
                    "Alpha|Scanned|2|1",
                    "Bare|No products scanned by Prioritize|0|0",
                    "Gone|Organization inactive|0|0",
                    "NoAccess|User not allowed to query Prioritize|1|0",
                    "Off|Disabled|1|0"), dataRows(workbook.getSheet("Prioritize")));
            // a is GREEN in p1a and YELLOW in p1b, so it counts once, as YELLOW; p1d's 3000 adds
            // nothing.
            assertEquals(List.of("Alpha|P1|5|1|1|2|1"), dataRows(workbook.getSheet("Prioritize Details")));
        }
    }

    @Test
    void startWithoutUserKeyEndsBeforeAnyRequest() throws Exception {
        // With no flags and no config.properties in the new directory, no user key is available.
        Result result = runMain();

        assertEquals(EXIT_5, result.exitCode);
        assertTrue(result.output.contains("Missing User Key. Please provide User Key and try again\nExit (-5)"), result.output);
    }

    @Test
    void serverErrorsAtTheStartEndTheRun() throws Exception {
        // Uses a port that was just free and has no listener, so the connection is refused.
        String unreachableUrl = unreachableUrl();
        Result unreachable = runMain("-userKey", USER_KEY, "-globalOrgToken", GLOBAL_ORG_TOKEN, "-url", unreachableUrl);
        assertEquals(EXIT_5, unreachable.exitCode);
        assertTrue(unreachable.output.contains("Couldn't send API request to " + unreachableUrl + "\nExit (-5)"), unreachable.output);

        // The server answers the wrong key with an error code, and the ApiException text is
        // printed unchanged before the exit line.
        Result wrongKey = runMain("-userKey", "wrong-key", "-globalOrgToken", GLOBAL_ORG_TOKEN, "-url", serverUrl);
        assertEquals(EXIT_5, wrongKey.exitCode);
        assertTrue(wrongKey.output.contains("Failed to execute getAllOrganizations. Got error code: 1001, error message: Invalid user key\nExit (-5)"),
                wrongKey.output);
    }

    @Test
    void settingsComeFromConfigPropertiesAndFlagsWin() throws Exception {
        String fileUrl = unreachableUrl();
        // Supplies all three settings from the file, with the unreachable url, so runs without
        // flags can only get that url from the file.
        Files.writeString(workDir.resolve("config.properties"),
                "userKey=" + USER_KEY + "\nglobalOrgToken=" + GLOBAL_ORG_TOKEN + "\nurl=" + fileUrl + "\n");

        Result fromFile = runMain();
        assertEquals(EXIT_5, fromFile.exitCode);
        assertTrue(fromFile.output.contains("Couldn't send API request to " + fileUrl), fromFile.output);

        // Nothing normally listens on port 1, so the run fails on this url.
        String flagUrl = "http://127.0.0.1:1";
        Result fromFlag = runMain("-url", flagUrl);
        // The message names the flag's url, not the file's, so -url overrides the file while key
        // and token still come from it.
        assertTrue(fromFlag.output.contains("Couldn't send API request to " + flagUrl), fromFlag.output);
    }

    private Result runMain(String... args) throws Exception {
        // Uses the same java binary and classpath as the test JVM, so the child sees Main and its
        // libraries.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(List.of(args));
        // stderr is merged into stdout, so the output string holds both streams in order.
        Process process = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
        // Reading to the end before waitFor keeps the child from blocking on a full output pipe;
        // it returns when the child closes its output.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Fails the test if the child has not ended within five minutes.
        assertTrue(process.waitFor(5, TimeUnit.MINUTES));
        return new Result(process.exitValue(), output);
    }

    /**
     * The rows from the first data row down to the first gap, each as its cells joined by "|".
     */
    private static List<String> dataRows(XSSFSheet sheet) {
        // DataFormatter returns each cell as displayed, so a numeric 4 comes out as "4" and not
        // "4.0".
        DataFormatter formatter = new DataFormatter();
        List<String> rows = new ArrayList<>();
        // Starts at index 5, skipping rows 0 to 4, and stops at the first row index with no row.
        for (int rowIndex = 5; sheet.getRow(rowIndex) != null; rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            List<String> cells = new ArrayList<>();
            // getLastCellNum is one past the last cell, so columns 0 to n-1 are read; a missing
            // cell formats as an empty string and keeps its place, as in the empty columns of the
            // TOTAL rows.
            for (int columnIndex = 0; columnIndex < row.getLastCellNum(); columnIndex++) {
                cells.add(formatter.formatCellValue(row.getCell(columnIndex)));
            }
            rows.add(String.join("|", cells));
        }
        return rows;
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; closing the socket on return leaves that port
        // for the caller to use.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String unreachableUrl() throws IOException {
        return "http://127.0.0.1:" + freePort();
    }

    /**
     * Holds the child's exit code and its merged console output.
     */
    private static class Result {
        final int exitCode;
        final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }
}
