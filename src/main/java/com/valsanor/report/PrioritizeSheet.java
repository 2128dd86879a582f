/*
 * Builds the "Prioritize Details" tab from a collection of per-product prioritize records, laid
 * out like the libraries tab: bold centred header in row 4, one row per record from row 5, fixed
 * column widths and frozen top rows. It has no total row and no version line; after one blank row
 * it writes a footer text line and the generation time, then anchors the logo under them. It
 * extends BaseReportExporter rather than Sheet because its data is a collection of PrioritizeInfo,
 * not a list of ProductInfo.
 */
package com.valsanor.report;

import com.valsanor.model.PrioritizeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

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

public class PrioritizeSheet extends BaseReportExporter {
    public static final String ORG_NAME = "Organization name";
    public static final String PRODUCT_NAME = "Product name";
    public static final String VULNERABILITY_BY_EUA = "Libraries by Prioritize";
    public static final String GREEN_SHIELDS = "Green shields";
    public static final String YELLOW_SHIELDS = "Yellow  shields";
    public static final String RED_SHIELDS = "Red shields";
    public static final String GREY_SHIELDS = "Grey shields";
    /**
     * Zero-based column positions shared by header and data rows; each index pairs with the label
     * constant of the same name above it.
     */
    public static final int ORG_NAME_INDEX = 0;
    public static final int PRODUCT_NAME_INDEX = 1;
    public static final int VULNERABILITY_BY_EUA_INDEX = 2;
    public static final int GREEN_SHIELDS_INDEX = 3;
    public static final int YELLOW_SHIELDS_INDEX = 4;
    public static final int RED_SHIELDS_INDEX = 5;
    public static final int GREY_SHIELDS_INDEX = 6;
    private static final String PRIORITIZE_DETAILS_SHEET = "Prioritize Details";

    public SheetObject createSheet(XSSFWorkbook workbook, Collection<PrioritizeInfo> productInfoForEUAList) throws IOException {
        XSSFSheet euaInfoSheet = workbook.createSheet(PRIORITIZE_DETAILS_SHEET);
        XSSFRow header = euaInfoSheet.createRow(4);
        header.createCell(ORG_NAME_INDEX).setCellValue(ORG_NAME);
        header.createCell(PRODUCT_NAME_INDEX).setCellValue(PRODUCT_NAME);
        header.createCell(VULNERABILITY_BY_EUA_INDEX).setCellValue(VULNERABILITY_BY_EUA);
        header.createCell(GREEN_SHIELDS_INDEX).setCellValue(GREEN_SHIELDS);
        header.createCell(YELLOW_SHIELDS_INDEX).setCellValue(YELLOW_SHIELDS);
        header.createCell(RED_SHIELDS_INDEX).setCellValue(RED_SHIELDS);
        header.createCell(GREY_SHIELDS_INDEX).setCellValue(GREY_SHIELDS);

        CellStyle headerStyle = workbook.createCellStyle();
        Font font = workbook.createFont();
        font.setBold(true);
        headerStyle.setFont(font);
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        // Seven header cells exist, so getLastCellNum is 7 and every getCell in this loop returns
        // a cell.
        for (int columnIndex = 0; columnIndex < header.getLastCellNum(); columnIndex++) {
            header.getCell(columnIndex).setCellStyle(headerStyle);
        }

        int rowIndex = 5;
        for (PrioritizeInfo product : productInfoForEUAList) {
            try {
                // rowIndex moves on before the getters run, so a record that throws leaves a
                // partly filled row and the next record goes below it; the catch only prints the
                // product name and the exception.
                XSSFRow row = euaInfoSheet.createRow(rowIndex++);
                row.createCell(ORG_NAME_INDEX).setCellValue(product.getOrgName());
                row.createCell(PRODUCT_NAME_INDEX).setCellValue(product.getProductName());
                row.createCell(VULNERABILITY_BY_EUA_INDEX).setCellValue(product.getVulnerabilitiesByPrioritize());
                row.createCell(GREEN_SHIELDS_INDEX).setCellValue(product.getGreenShieldsAmount());
                row.createCell(YELLOW_SHIELDS_INDEX).setCellValue(product.getYellowShieldsAmount());
                row.createCell(RED_SHIELDS_INDEX).setCellValue(product.getRedShieldsAmount());
                row.createCell(GREY_SHIELDS_INDEX).setCellValue(product.getGreyShieldsAmount());
            } catch (Exception e) {
                // The product name is printed with the exception.
                System.out.println("Exception during product: " + product.getProductName() + " report analysis. " + e);
            }
        }

        // Every column gets the short width, about 21 characters.
        euaInfoSheet.setColumnWidth(ORG_NAME_INDEX, SHORT_COLUMN_WIDTH);
        euaInfoSheet.setColumnWidth(PRODUCT_NAME_INDEX, SHORT_COLUMN_WIDTH);
        euaInfoSheet.setColumnWidth(VULNERABILITY_BY_EUA_INDEX, SHORT_COLUMN_WIDTH);
        euaInfoSheet.setColumnWidth(GREEN_SHIELDS_INDEX, SHORT_COLUMN_WIDTH);
        euaInfoSheet.setColumnWidth(YELLOW_SHIELDS_INDEX, SHORT_COLUMN_WIDTH);
        euaInfoSheet.setColumnWidth(RED_SHIELDS_INDEX, SHORT_COLUMN_WIDTH);
        euaInfoSheet.setColumnWidth(GREY_SHIELDS_INDEX, SHORT_COLUMN_WIDTH);
        // Freezes rows 0 to 4 so the header stays visible while scrolling.
        euaInfoSheet.createFreezePane(0, 5);

        // Description
        rowIndex++;
        XSSFRow descriptionRow = euaInfoSheet.createRow(rowIndex++);
        descriptionRow.createCell(0).setCellValue("Report was generated by Mend ©");

        // Insert report date
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        XSSFRow dateRow = euaInfoSheet.createRow(rowIndex++);
        dateRow.createCell(0).setCellValue(dateFormat.format(new Date()));

        // Create a Logo in excel file
        CreationHelper helper = workbook.getCreationHelper();
        Drawing drawingLibInfo = euaInfoSheet.createDrawingPatriarch();
        ClientAnchor anchor = helper.createClientAnchor();
        anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
        anchor.setCol1(0);
        anchor.setRow1(0);
        anchor.setRow2(1);
        anchor.setCol2(0);

        // Reuses the logo resource name from LibrariesInfoSheet and loads it through
        // ReportExporter's class loader; the whole image is copied into the workbook before the
        // stream is closed.
        InputStream inputStreamWS = ReportExporter.class.getClassLoader().getResourceAsStream(LibrariesInfoSheet.MEND_LOGO);
        ClientAnchor anchorWS = helper.createClientAnchor();
        anchorWS.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
        int pictureIndexWS = workbook.addPicture(IOUtils.toByteArray(inputStreamWS), Workbook.PICTURE_TYPE_PNG);
        inputStreamWS.close();
        anchorWS.setCol1(0);
        // Both corners share column 0 and the row after the date (row 11 in the three-record
        // example), so resize sets the size: original width, height times 2.8.
        anchorWS.setRow1(rowIndex);
        anchorWS.setRow2(rowIndex);
        anchorWS.setCol2(0);
        Picture pictWSLibInfo = drawingLibInfo.createPicture(anchorWS, pictureIndexWS);
        pictWSLibInfo.resize(1.0, 2.8);
        // Returns the sheet with the logo's anchor row; ReportExporter does not use it.
        SheetObject sheetObject = new SheetObject(euaInfoSheet, rowIndex);
        return sheetObject;
    }
}
