package com.valsanor.report;

import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Pairs a built sheet with the row its logo is anchored on, the first row after the footer.
 */
public class SheetObject {
    private XSSFSheet sheet;
    private int rowNumber;

    public SheetObject(XSSFSheet sheet, int rowNumber) {
        this.sheet = sheet;
        this.rowNumber = rowNumber;
    }

    /**
     * return XSSFSheet object
     *
     * @return the sheet
     */
    public XSSFSheet getSheet() {
        return sheet;
    }
    /**
     * return rowNumber
     *
     * @return the row number
     */
    public int getRowNumber() {
        return rowNumber;
    }
}
