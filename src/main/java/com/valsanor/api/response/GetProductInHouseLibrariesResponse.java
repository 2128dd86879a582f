package com.valsanor.api.response;

import com.valsanor.api.model.LibraryInfo;

import java.util.Collection;

/**
 * Answer of getProductInHouseLibraries.
 */
public class GetProductInHouseLibrariesResponse {
    /**
     * Gson fills this from the answer's libraries field; it stays null when that field is absent.
     */
    private Collection<LibraryInfo> libraries;

    public Collection<LibraryInfo> getLibraries() {
        return libraries;
    }
}
