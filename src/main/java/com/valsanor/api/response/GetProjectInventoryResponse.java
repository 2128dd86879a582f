package com.valsanor.api.response;

import com.valsanor.api.model.LibraryInfo;

import java.util.Collection;

/**
 * Answer of getProjectInventory. The libraries are null when the server returned none.
 */
public class GetProjectInventoryResponse {
    private Collection<LibraryInfo> libraries;

    public Collection<LibraryInfo> getLibraries() {
        return libraries;
    }
}
