/*
 * Short-URL reply that extends BaseEntity with short_url. The no-argument constructor leaves every
 * field unset, while the message constructor marks a failed request with an error status.
 */
package com.rentafen.anjukelib.apinew.common.entity;

import com.rentafen.anjukelib.apinew.commutil.entity.BaseEntity;

/**
 * 短网址应答：{"status":"ok","short_url":"..."}
 */
public class ShortUrl extends BaseEntity {
    private String short_url;

    public ShortUrl() {
    }

    public ShortUrl(String errorMessage) {
        super(errorMessage);
    }

    public String getShort_url() {
        return short_url;
    }

    public void setShort_url(String short_url) {
        this.short_url = short_url;
    }
}
