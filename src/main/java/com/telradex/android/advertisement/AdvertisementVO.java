/*
 * Jackson target for one element of an ad JSON array; the unannotated url binds from "url", and
 * modified holds seconds.
 */
package com.telradex.android.advertisement;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AdvertisementVO {
    @JsonProperty("id")
    public Long serverId;

    @JsonProperty("title")
    public String title;

    @JsonProperty("fullarticle")
    public String fullArticle;

    @JsonProperty("image")
    public String image;

    public String url;

    @JsonProperty("modified")
    public Long lastModified;


}
