/*
 * Holds one banner entry: an image wrapped in the nested Image type, a caption text, an outTarget
 * mode flag and a target address; it has no logic beyond getters and setters.
 */
package com.rentafen.anjukelib.apinew.rentafen.entity;

public class BannerItem {
    private Image image;
    private String text;
    /** 1 外部下载，0 不显示 */
    private int outTarget;
    private String target_url;

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getOutTarget() {
        return outTarget;
    }

    public void setOutTarget(int outTarget) {
        this.outTarget = outTarget;
    }

    public String getTarget_url() {
        return target_url;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    /**
     * Nested object, so the image address sits under image.url in the banner data rather than as a
     * plain string on the entry.
     */
    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
