/*
 * Builds the "Libraries info" tab of the workbook from a list of products, one row per product
 * with its counts and plugin names. createSheet writes a bold, centred header in row 4 and product
 * rows from row 5, then a bold total row, fixed column widths and a freeze pane. Below the table
 * it leaves one blank row and writes a footer text line, the generation time and a tool version
 * read from the running jar's file name. It then anchors the logo image under them and returns the
 * sheet with that anchor row.
 */
package com.valsanor.report;

import com.valsanor.model.ProductInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class LibrariesInfoSheet extends Sheet {
    public static final String LIBRARIES_INFO_SHEET = "Libraries info";
    public static final String ORG_NAME = "Organization name";
    public static final String PRODUCT_NAME = "Product name";
    public static final String LAST_UPDATED = "Last updated";
    public static final String PROJECT_AMOUNT = "Project amount";
    public static final String TOTAL_NUM_OF_LIBS = "Total number of libs";
    public static final String REQUIRES_REVIEW_LIBS = "Requires review libs";
    public static final String SUSPECTED = "Suspected libs";
    public static final String IN_HOUSE = "In house libs";
    public static final String PLUGINS = "Plugins";
    /**
     * Zero-based column positions used by the header, data and total rows alike; each index pairs
     * with the label constant of the same name above, so change them in pairs.
     */
    public static final int ORG_NAME_INDEX = 0;
    public static final int PRODUCT_NAME_INDEX = 1;
    public static final int LAST_UPDATED_INDEX = 2;
    public static final int PROJECT_AMOUNT_INDEX = 3;
    public static final int TOTAL_NUM_OF_LIBS_INDEX = 4;
    public static final int REQUIRES_REVIEW_LIBS_INDEX = 5;
    public static final int SUSPECTED_INDEX = 6;
    public static final int IN_HOUSE_INDEX = 7;
    public static final int PLUGINS_INDEX = 8;
    /**
     * Classpath resource name of the logo image; PrioritizeSheet reads this same constant.
     */
    public static final String MEND_LOGO = "mend.png";

    @Override
    public SheetObject createSheet(XSSFWorkbook workbook, List<ProductInfo> fullProductList) throws IOException {
        // Create new tab
        XSSFSheet librariesInfoSheet = workbook.createSheet(LIBRARIES_INFO_SHEET);

        // Create header row
        XSSFRow header = librariesInfoSheet.createRow(4);
        header.createCell(ORG_NAME_INDEX).setCellValue(ORG_NAME);
        header.createCell(PRODUCT_NAME_INDEX).setCellValue(PRODUCT_NAME);
        header.createCell(LAST_UPDATED_INDEX).setCellValue(LAST_UPDATED);
        header.createCell(PROJECT_AMOUNT_INDEX).setCellValue(PROJECT_AMOUNT);
        header.createCell(TOTAL_NUM_OF_LIBS_INDEX).setCellValue(TOTAL_NUM_OF_LIBS);
        header.createCell(REQUIRES_REVIEW_LIBS_INDEX).setCellValue(REQUIRES_REVIEW_LIBS);
        header.createCell(SUSPECTED_INDEX).setCellValue(SUSPECTED);
        header.createCell(IN_HOUSE_INDEX).setCellValue(IN_HOUSE);
        header.createCell(PLUGINS_INDEX).setCellValue(PLUGINS);

        CellStyle headerStyle = workbook.createCellStyle();
        Font font = workbook.createFont();
        font.setBold(true);
        headerStyle.setFont(font);
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        // getLastCellNum is one past the highest created column, so with all nine header cells
        // present this runs for columns 0 to 8 and getCell never returns null; the same style is
        // reused for the total row.
        for (int columnIndex = 0; columnIndex < header.getLastCellNum(); columnIndex++) {
            header.getCell(columnIndex).setCellStyle(headerStyle);
        }

        // Create rows for data
        int rowIndex = 5;
        // Running sums for the total row, kept as long and added to as each product row is
        // written.
        long totalProjectAmount = 0;
        long totalLibAmount = 0;
        long totalRequiresReviewAmount = 0;
        long totalSuspectedAmount = 0;
        long totalInHouseAmount = 0;

        for (ProductInfo product : fullProductList) {
            try {
                // rowIndex moves on before any getter runs, so a product whose getters throw still
                // uses up its row: the row stays partly filled and the next product goes below it.
                XSSFRow row = librariesInfoSheet.createRow(rowIndex++);
                row.createCell(ORG_NAME_INDEX).setCellValue(product.getOrgName());
                row.createCell(PRODUCT_NAME_INDEX).setCellValue(product.getProductName());
                row.createCell(LAST_UPDATED_INDEX).setCellValue(product.getLastProductUpdate());

                long curProjectsAmount = product.getAmountProjects();
                row.createCell(PROJECT_AMOUNT_INDEX).setCellValue(curProjectsAmount);
                // Each amount joins its total right after its cell is written, so if a later
                // getter for the same product throws, the amounts already read stay in the totals
                // although the row is incomplete.
                totalProjectAmount += curProjectsAmount;

                long curLibAmount = product.getLibrariesAmount();
                row.createCell(TOTAL_NUM_OF_LIBS_INDEX).setCellValue(curLibAmount);
                totalLibAmount += curLibAmount;

                long curRequiresReviewAmount = product.getRequiresReviewAmount();
                row.createCell(REQUIRES_REVIEW_LIBS_INDEX).setCellValue(curRequiresReviewAmount);
                totalRequiresReviewAmount += curRequiresReviewAmount;

                long curSuspectedAmount = product.getSuspectedAmount();
                row.createCell(SUSPECTED_INDEX).setCellValue(curSuspectedAmount);
                totalSuspectedAmount += curSuspectedAmount;

                long curInHouse = product.getInHouseAmount();
                row.createCell(IN_HOUSE_INDEX).setCellValue(curInHouse);
                totalInHouseAmount += curInHouse;

                StringBuilder stringBuilderPlugins = new StringBuilder();
                Collection<String> plugins = product.getPluginsList();

                // A null plugin collection makes isEmpty throw; the catch below prints it, and the
                // row keeps its first eight cells.
                if (plugins.isEmpty()) {
                    row.createCell(PLUGINS_INDEX).setCellValue("there are no plugins available");
                } else {
                    // The cell text grows with each plugin, each name followed by "; ", so plugins
                    // a and b end as "a; b; " with a trailing separator.
                    for (String plugin : plugins) {
                        stringBuilderPlugins.append(plugin + "; ");
                        row.createCell(PLUGINS_INDEX).setCellValue(String.valueOf(stringBuilderPlugins));
                    }
                }

            } catch (Exception e) {
                // The product name is printed with the exception, and the loop goes on.
                System.out.println("Exception during product: " + product.getProductName() + " report analysis. " + e);
            }
        }

        // total row(last row)
        XSSFRow row = librariesInfoSheet.createRow(rowIndex++);
        // The total row sits right after the last product row; with two products in rows 5 and 6
        // it is row 7, and its name, date and plugins columns stay empty.
        row.createCell(ORG_NAME_INDEX).setCellValue("TOTAL");
        row.createCell(PROJECT_AMOUNT_INDEX).setCellValue(totalProjectAmount);
        row.createCell(TOTAL_NUM_OF_LIBS_INDEX).setCellValue(totalLibAmount);
        row.createCell(REQUIRES_REVIEW_LIBS_INDEX).setCellValue(totalRequiresReviewAmount);
        row.createCell(SUSPECTED_INDEX).setCellValue(totalSuspectedAmount);
        row.createCell(IN_HOUSE_INDEX).setCellValue(totalInHouseAmount);

        // Only columns 0 and 3 to 7 exist here, so the null check skips 1 and 2; getLastCellNum is
        // 8, so column 8 is never visited.
        for (int columnIndex = 0; columnIndex < row.getLastCellNum(); columnIndex++) {
            if (row.getCell(columnIndex) != null) {
                row.getCell(columnIndex).setCellStyle(headerStyle);
            }
        }

        // Every column gets the short width, about 21 characters.
        librariesInfoSheet.setColumnWidth(ORG_NAME_INDEX, SHORT_COLUMN_WIDTH);
        librariesInfoSheet.setColumnWidth(PRODUCT_NAME_INDEX, SHORT_COLUMN_WIDTH);
        librariesInfoSheet.setColumnWidth(LAST_UPDATED_INDEX, SHORT_COLUMN_WIDTH);
        librariesInfoSheet.setColumnWidth(PROJECT_AMOUNT_INDEX, SHORT_COLUMN_WIDTH);
        librariesInfoSheet.setColumnWidth(TOTAL_NUM_OF_LIBS_INDEX, SHORT_COLUMN_WIDTH);
        librariesInfoSheet.setColumnWidth(REQUIRES_REVIEW_LIBS_INDEX, SHORT_COLUMN_WIDTH);
        librariesInfoSheet.setColumnWidth(SUSPECTED_INDEX, SHORT_COLUMN_WIDTH);
        librariesInfoSheet.setColumnWidth(IN_HOUSE_INDEX, SHORT_COLUMN_WIDTH);
        librariesInfoSheet.setColumnWidth(PLUGINS_INDEX, SHORT_COLUMN_WIDTH);
        // Freezes rows 0 to 4, ending with the header, so the header stays in view while the data
        // scrolls.
        librariesInfoSheet.createFreezePane(0, 5);

        // Description
        rowIndex++;
        XSSFRow descriptionRow = librariesInfoSheet.createRow(rowIndex++);
        descriptionRow.createCell(0).setCellValue("Report was generated by Mend ©");

        // Insert report date
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        XSSFRow dateRow = librariesInfoSheet.createRow(rowIndex++);
        dateRow.createCell(0).setCellValue(dateFormat.format(new Date()));

        // Insert tool's version
        String jarName = new File(LibrariesInfoSheet.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getName();
        String version = StringUtils.substringBetween(jarName, "wss-helicopter-view", ".jar");

        XSSFRow versionRow = librariesInfoSheet.createRow(rowIndex++);
        versionRow.createCell(0).setCellValue("Tool version: " + version);

        // Create a Logo in excel file
        CreationHelper helper = workbook.getCreationHelper();
        Drawing drawingLibInfo = librariesInfoSheet.createDrawingPatriarch();
        ClientAnchor anchor = helper.createClientAnchor();
        // MOVE_DONT_RESIZE makes the picture move with its cells but keep its size.
        anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
        anchor.setCol1(0);
        anchor.setRow1(0);
        anchor.setRow2(1);
        anchor.setCol2(0);

        // Loaded through ReportExporter's class loader; the whole image is copied into the
        // workbook as PNG bytes before the stream is closed.
        InputStream inputStreamWS = ReportExporter.class.getClassLoader().getResourceAsStream(MEND_LOGO);
        ClientAnchor anchorWS = helper.createClientAnchor();
        anchorWS.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
        int pictureIndexWS = workbook.addPicture(IOUtils.toByteArray(inputStreamWS), Workbook.PICTURE_TYPE_PNG);
        inputStreamWS.close();
        anchorWS.setCol1(0);
        // Both corners share column 0 and the row after the version line (row 12 in the example),
        // so resize alone sets the size: original width, height times 2.8.
        anchorWS.setRow1(rowIndex);
        anchorWS.setRow2(rowIndex);
        anchorWS.setCol2(0);
        Picture pictWSLibInfo = drawingLibInfo.createPicture(anchorWS, pictureIndexWS);
        pictWSLibInfo.resize(1.0, 2.8);
        // The returned row number is the logo's anchor row; ReportExporter ignores the returned
        // object.
        SheetObject sheetObject = new SheetObject(librariesInfoSheet, rowIndex);
        return sheetObject;
    }

}
