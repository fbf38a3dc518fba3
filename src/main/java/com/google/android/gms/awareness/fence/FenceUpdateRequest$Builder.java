package com.google.android.gms.awareness.fence;

import java.util.ArrayList;

public class FenceUpdateRequest$Builder
{
    /**
     * List is created once per builder and the reference never reassigned.
     */
    private final ArrayList a = new ArrayList();
    
    public FenceUpdateRequest$Builder() {
    }
}
