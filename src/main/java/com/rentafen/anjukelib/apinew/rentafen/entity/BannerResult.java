/*
 * Models the banner.get reply: the inherited BaseResponse part carries the status, and results
 * holds one Banner and one welcome-page SplashAd side by side.
 */
package com.rentafen.anjukelib.apinew.rentafen.entity;

import com.rentafen.anjukelib.api.haozu.entity.BaseResponse;

/**
 * banner.get 应答：{"status":"ok","results":{"banner":{...},"welcome":{...}}}
 */
public class BannerResult extends BaseResponse {
    private Results results;

    public Results getResults() {
        return results;
    }

    public void setResults(Results results) {
        this.results = results;
    }

    public static class Results {
        private Banner banner;
        /**
         * Holds the reply's welcome object as a SplashAd; the getter and setter keep the name
         * welcome, not the type's name.
         */
        private SplashAd welcome;

        public Banner getBanner() {
            return banner;
        }

        public void setBanner(Banner banner) {
            this.banner = banner;
        }

        public SplashAd getWelcome() {
            return welcome;
        }

        public void setWelcome(SplashAd welcome) {
            this.welcome = welcome;
        }
    }
}
