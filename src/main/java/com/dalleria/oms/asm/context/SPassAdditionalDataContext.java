/*
 * Holds a single subject DN string, filled from JSON by fromJSON through the shared Gson instance.
 * Malformed input throws JsonSyntaxException.
 */
package com.dalleria.oms.asm.context;

import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.utility.JsonUtil;

public class SPassAdditionalDataContext {
    private String SubjectDN;
    
    public void setSubjectDN(String SubjectDN) {
        this.SubjectDN = SubjectDN;
    }
    
    public String getSubjectDN() {
    	return this.SubjectDN;
    }
    
    public static SPassAdditionalDataContext fromJSON(String jsonString) throws JsonSyntaxException {
    	return JsonUtil.gson.fromJson(jsonString, SPassAdditionalDataContext.class);
    }
}
