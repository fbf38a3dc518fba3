package com.google.android.gms.awareness.fence;

import java.util.ArrayList;

public class FenceUpdateRequest$Builder
{
    /**
     * The fence updates of the request. The list is created once per builder and the reference
     * never reassigned.
     */
    private final ArrayList updates = new ArrayList();
    
    public FenceUpdateRequest$Builder() {
    }
}
