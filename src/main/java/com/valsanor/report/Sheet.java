/*
 * Contract for tab builders fed the product list: each creates its tab and returns a SheetObject.
 */
package com.valsanor.report;

import com.valsanor.model.ProductInfo;

import java.io.IOException;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

abstract class Sheet extends BaseReportExporter {

    public abstract SheetObject createSheet(XSSFWorkbook workbook, List<ProductInfo> fullProductList) throws IOException;
}
