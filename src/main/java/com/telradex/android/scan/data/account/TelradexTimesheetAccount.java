/*
 * Timesheet variant of the hosted account that keeps a mandant value as JSON in the tags column.
 * setMandant and getMandant go through readTags and writeTags, which convert between the column
 * text and TagObject with the Jackson mapper and log a warning instead of throwing on failure.
 */
package com.telradex.android.scan.data.account;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.telradex.android.fax.activity.settings.FaxProviderCredentialsEditorActivity;
import com.telradex.android.fax.client.FaxFacade;
import com.telradex.android.json.JsonMapperHolder;
import com.telradex.android.scan.activity.TimesheetProviderCredentialsEditorActivity;
import com.telradex.android.scan.providers.HostedScanProvider;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class TelradexTimesheetAccount extends TelradexReceiptAccount {
    private static FxLog log = LogFactory.getLogger(TelradexTimesheetAccount.class);

    // Stored as JSON in the tags column
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TagObject {
        public String mandant;
    }

    public void writeTags(TagObject tagObject) {
        try {
            // If serialisation fails, tags keeps its previous value.
            tags = new JsonMapperHolder().getMapper().writeValueAsString(tagObject);
        } catch(JsonProcessingException e) {
            log.warn("", e);
        }
    }

    public TagObject readTags() {
        if(tags==null)
            return null;
        try {
            return new JsonMapperHolder().getMapper().readValue(tags, TagObject.class);
        } catch(Exception e) {
            log.warn("", e);
        }
        return null;
    }

    public TelradexTimesheetAccount(Context context) {
        super(context);
        this.provider = FaxFacade.Provider.TELRADEX_TIMESHEET;
        this.path = HostedScanProvider.servers[1];
    }

    @Override
    public Class<? extends FaxProviderCredentialsEditorActivity> getCredentialsEditorActivity() {
        return TimesheetProviderCredentialsEditorActivity.class;
    }

    @Override
    public String getLabel() {
        // Example: username "bob", tags holding mandant "42" and a path containing the upload host
        // string give "bob#42"; any other non-null path adds "@" and the path.
        return username + (tags!=null ? "#"+getMandant() : "") + (path!=null && !path.contains("upload.vendor.example") ? "@"+path : "");
    }

    public void setMandant(String v) {
        TagObject tagObject = readTags();
        if(tagObject==null)
            tagObject = new TagObject();
        tagObject.mandant = v;
        // Only mandant survives the rewrite: unknown keys in the old JSON are dropped on read, and
        // unreadable tags are replaced by a fresh object.
        writeTags(tagObject);
    }

    public String getMandant() {
        TagObject tagObject = readTags();
        return tagObject==null ? null : tagObject.mandant;
    }
}
