/*
 * Builds the "Alerts" worksheet from a list of products and returns it inside a SheetObject. Rows
 * 0 to 3 are left empty, the bold, centered header sits on row 4, and each product fills one row
 * from row 5 down while six running totals add up its counts. A TOTAL row follows the last
 * product, then one blank row, a generated-by line, a timestamp, and the logo anchored on the next
 * row. The returned SheetObject carries the sheet and the index of that logo row.
 */
package com.valsanor.report;

import com.valsanor.model.ProductInfo;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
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

public class AlertsInfoSheet extends Sheet{

    //sheet names and column headers//
    private static final String ALERTS_SHEET = "Alerts";
    public static final String ORG_NAME = "Organization name";
    public static final String PRODUCT_NAME = "Product name";
    public static final String LAST_UPDATED = "Last updated";
    public static final String SECURITY_ALERTS_CRITICAL = "Security alerts CRITICAL";
    public static final String SECURITY_ALERTS_HIGH = "Security alerts HIGH";
    public static final String SECURITY_ALERTS_MEDIUM = "Security alerts MEDIUM";
    public static final String SECURITY_ALERTS_LOW = "Security alerts LOW";
    public static final String NEW_VERSION_ALERTS = "New version alerts";
    public static final String MULTIPLE_VERSION_ALERTS = "Multiple versions alerts";


//column index//
    public static final int ORG_NAME_INDEX = 0;
    /**
     * Each index is the one before it plus one, so the columns run 0 to 8 in this order; inserting
     * an index in the chain shifts every later column by one.
     */
    public static final int PRODUCT_NAME_INDEX = ORG_NAME_INDEX + 1;
    public static final int LAST_UPDATED_INDEX = PRODUCT_NAME_INDEX + 1;
    public static final int SECURITY_ALERTS_CRITICAL_INDEX = LAST_UPDATED_INDEX + 1;
    public static final int SECURITY_ALERTS_HIGH_INDEX = SECURITY_ALERTS_CRITICAL_INDEX + 1;
    public static final int SECURITY_ALERTS_MEDIUM_INDEX = SECURITY_ALERTS_HIGH_INDEX + 1;
    public static final int SECURITY_ALERTS_LOW_INDEX = SECURITY_ALERTS_MEDIUM_INDEX + 1;
    public static final int NEW_VERSION_ALERTS_INDEX = SECURITY_ALERTS_LOW_INDEX + 1;
    public static final int MULTIPLE_VERSION_ALERTS_INDEX = NEW_VERSION_ALERTS_INDEX + 1;

    @Override
    public  SheetObject createSheet(XSSFWorkbook workbook, List<ProductInfo> fullProductList) throws IOException {

        XSSFSheet alertsInfoSheet = workbook.createSheet(ALERTS_SHEET);

        //create header row
        int i = 4;
        // The header is row 4, the fifth row; the freeze pane below is set to match it.
        XSSFRow header = alertsInfoSheet.createRow(i);
        header.createCell(ORG_NAME_INDEX).setCellValue(ORG_NAME);
        header.createCell(PRODUCT_NAME_INDEX).setCellValue(PRODUCT_NAME);
        header.createCell(LAST_UPDATED_INDEX).setCellValue(LAST_UPDATED);
        header.createCell(SECURITY_ALERTS_CRITICAL_INDEX).setCellValue(SECURITY_ALERTS_CRITICAL);
        header.createCell(SECURITY_ALERTS_HIGH_INDEX).setCellValue(SECURITY_ALERTS_HIGH);
        header.createCell(SECURITY_ALERTS_MEDIUM_INDEX).setCellValue(SECURITY_ALERTS_MEDIUM);
        header.createCell(SECURITY_ALERTS_LOW_INDEX).setCellValue(SECURITY_ALERTS_LOW);
        header.createCell(NEW_VERSION_ALERTS_INDEX).setCellValue(NEW_VERSION_ALERTS);
        header.createCell(MULTIPLE_VERSION_ALERTS_INDEX).setCellValue(MULTIPLE_VERSION_ALERTS);

        // A single style object is shared by the header cells and the TOTAL row, so changing it
        // changes both.
        CellStyle headerStyle = workbook.createCellStyle();

        Font font = workbook.createFont();
        font.setBold(true);
        headerStyle.setFont(font);
        headerStyle.setAlignment(HorizontalAlignment.CENTER);

        // getLastCellNum returns one more than the last cell index, here 9, so j runs over columns
        // 0 to 8. Every one of those cells was created just above, so getCell never returns null
        // here.
        for(int j = 0; j < header.getLastCellNum(); j++){
            header.getCell(j).setCellStyle(headerStyle);
        }

        //fill sheet with products//

        i = 5;
        // Running totals for the TOTAL row, each summed over the products whose rows complete
        // without an exception.
        long securityAlertsCriticalAmount = 0;
        long securityAlertsHighAmount = 0;
        long securityAlertsMediumAmount = 0;
        long securityAlertsLowAmount = 0;
        long newVersionAlertsAmount = 0;
        long multipleVersionAlertsAmount = 0;
        for (ProductInfo product: fullProductList) {
            // When a product throws, the error is printed and the loop moves on. Its row stays
            // only partly filled, the counts added before the failure stay in the totals, and the
            // next product still gets a new row because i was already incremented.
            try {
                XSSFRow row = alertsInfoSheet.createRow(i++);
                row.createCell(ORG_NAME_INDEX).setCellValue(product.getOrgName());
                row.createCell(PRODUCT_NAME_INDEX).setCellValue(product.getProductName());
                row.createCell(LAST_UPDATED_INDEX).setCellValue(product.getLastProductUpdate());
                long curCriticalSecurityVulnerabilityAmount = product.getCriticalSecurityVulnerabilityAmount();
                // setCellValue takes a double, so each long count is stored as a double; values
                // are exact up to 2^53.
                row.createCell(SECURITY_ALERTS_CRITICAL_INDEX).setCellValue(curCriticalSecurityVulnerabilityAmount);
                securityAlertsCriticalAmount += curCriticalSecurityVulnerabilityAmount;
                long curHighSecurityVulnerabilityAmount = product.getHighSecurityVulnerabilityAmount();
                row.createCell(SECURITY_ALERTS_HIGH_INDEX).setCellValue(curHighSecurityVulnerabilityAmount);
                securityAlertsHighAmount += curHighSecurityVulnerabilityAmount;
                long curMediumSecurityVulnerabilityAmount = product.getMediumSecurityVulnerabilityAmount();
                row.createCell(SECURITY_ALERTS_MEDIUM_INDEX).setCellValue(curMediumSecurityVulnerabilityAmount);
                securityAlertsMediumAmount += curMediumSecurityVulnerabilityAmount;
                long curLowSecurityVulnerabilityAmount = product.getLowSecurityVulnerabilityAmount();
                row.createCell(SECURITY_ALERTS_LOW_INDEX).setCellValue(curLowSecurityVulnerabilityAmount);
                securityAlertsLowAmount += curLowSecurityVulnerabilityAmount;
                long curNewVersionAlertsAmount = product.getNewVersionAlertsAmount();
                row.createCell(NEW_VERSION_ALERTS_INDEX).setCellValue(curNewVersionAlertsAmount);
                newVersionAlertsAmount += curNewVersionAlertsAmount;
                long curMultipleVersionAmount = product.getMultipleVersionAmount();
                row.createCell(MULTIPLE_VERSION_ALERTS_INDEX).setCellValue(curMultipleVersionAmount);
                multipleVersionAlertsAmount += curMultipleVersionAmount;
            } catch (Exception e){
                System.out.println("Exception during product: " + product.getProductName() + " report analysis. " + e);
            }
        }
        // Comes right after the last product row; with an empty list i is still 5, so TOTAL lands
        // on row 5 with every sum 0. No cells are created for the product name and last-updated
        // columns.
        XSSFRow row = alertsInfoSheet.createRow(i++);
        row.createCell(ORG_NAME_INDEX).setCellValue("TOTAL");
        row.createCell(SECURITY_ALERTS_CRITICAL_INDEX).setCellValue(securityAlertsCriticalAmount);
        row.createCell(SECURITY_ALERTS_HIGH_INDEX).setCellValue(securityAlertsHighAmount);
        row.createCell(SECURITY_ALERTS_MEDIUM_INDEX).setCellValue(securityAlertsMediumAmount);
        row.createCell(SECURITY_ALERTS_LOW_INDEX).setCellValue(securityAlertsLowAmount);
        row.createCell(NEW_VERSION_ALERTS_INDEX).setCellValue(newVersionAlertsAmount);
        row.createCell(MULTIPLE_VERSION_ALERTS_INDEX).setCellValue(multipleVersionAlertsAmount);

        // The null check is needed because columns 1 and 2 of the TOTAL row have no cells, while
        // getLastCellNum still reports 9.
        for(int j = 0; j < row.getLastCellNum(); j++){
            if(row.getCell(j) != null){
                row.getCell(j).setCellStyle(headerStyle);
            }
        }
        //set column width//
        alertsInfoSheet.setColumnWidth(ORG_NAME_INDEX, SHORT_COLUMN_WIDTH);
        // Widths are in 1/256 of a character width; only the medium column gets the wider
        // COLUMN_WIDTH.
        alertsInfoSheet.setColumnWidth(PRODUCT_NAME_INDEX, SHORT_COLUMN_WIDTH);
        alertsInfoSheet.setColumnWidth(LAST_UPDATED_INDEX, SHORT_COLUMN_WIDTH);
        alertsInfoSheet.setColumnWidth(SECURITY_ALERTS_CRITICAL_INDEX, SHORT_COLUMN_WIDTH);
        alertsInfoSheet.setColumnWidth(SECURITY_ALERTS_HIGH_INDEX, SHORT_COLUMN_WIDTH);
        alertsInfoSheet.setColumnWidth(SECURITY_ALERTS_MEDIUM_INDEX, COLUMN_WIDTH);
        alertsInfoSheet.setColumnWidth(SECURITY_ALERTS_LOW_INDEX, SHORT_COLUMN_WIDTH);
        alertsInfoSheet.setColumnWidth(NEW_VERSION_ALERTS_INDEX, SHORT_COLUMN_WIDTH);
        alertsInfoSheet.setColumnWidth(MULTIPLE_VERSION_ALERTS_INDEX, SHORT_COLUMN_WIDTH);
        // Freezes no columns and the top five rows, rows 0 to 4, so the header stays in view while
        // scrolling.
        alertsInfoSheet.createFreezePane( 0, 5);

        // Leaves one blank row after TOTAL. For example, with 3 products on rows 5 to 7, TOTAL is
        // on row 8, i becomes 10, the description goes on row 10, the date on row 11, and i ends
        // at 12.
        i++;

        //set description//
        XSSFRow descriptionRow= alertsInfoSheet.createRow(i++);
        Cell cellDescription = descriptionRow.createCell(0);
        cellDescription.setCellValue("Report was generated by Mend \u00a9");

        //create current date//
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        XSSFRow dateRow = alertsInfoSheet.createRow(i++);
        dateRow.createCell(0).setCellValue(dateFormat.format(date));

        //add Mend logo//
        CreationHelper helper = workbook.getCreationHelper();
        Drawing drawingLibInfo = alertsInfoSheet.createDrawingPatriarch( );

        ClientAnchor anchor = helper.createClientAnchor();
        anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);

        anchor.setCol1(0);
        anchor.setRow1( 0);
        anchor.setRow2( 1 );
        anchor.setCol2( 0);

        // Loads the logo through the class loader under the path in LibrariesInfoSheet.MEND_LOGO;
        // getResourceAsStream returns null if no such resource exists.
        InputStream inputStreamWS = ReportExporter.class.getClassLoader().getResourceAsStream(LibrariesInfoSheet.MEND_LOGO);
        ClientAnchor anchorWS = helper.createClientAnchor();
        anchorWS.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
        // The whole stream is read into a byte array and stored as a PNG; the returned index is
        // what createPicture uses to refer to the image.
        int pictureIndexWS = workbook.addPicture(IOUtils.toByteArray( inputStreamWS ), Workbook.PICTURE_TYPE_PNG);
        inputStreamWS.close();

        anchorWS.setCol1(0);
        // Both corners sit on row i, column 0, the row after the date, because resize below sets
        // the picture's real size.
        anchorWS.setRow1( i );
        anchorWS.setRow2( i );
        anchorWS.setCol2( 0);
        Picture pictWSLibInfo = drawingLibInfo.createPicture( anchorWS, pictureIndexWS);
        // Scales the picture relative to its own image size: width unchanged and height 2.8 times
        // as tall, measured from the anchor's top-left cell.
        pictWSLibInfo.resize( 1, 2.8 );

        // i is the row holding the logo, one past the date row.
        SheetObject sheetObject = new SheetObject(alertsInfoSheet, i);
        return sheetObject;
    }

}
