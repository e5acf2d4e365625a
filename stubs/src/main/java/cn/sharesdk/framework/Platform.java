/*
 * Stand-in for the share service, which can't be had here. A Platform is a share target known
 * by its name (QQ.NAME, Wechat.NAME, WechatMoments.NAME, or any other name asked of
 * ShareSDK.getPlatform); it carries its PlatformDb. ShareParams is what goes out to the
 * platform: OnekeyShare.show fills it from what it was given, the app's
 * ShareContentCustomizeCallback may change it, and it is then recorded in ShareSDK.shared().
 * The getters of ShareParams are there for the test reading that record; the app calls only the
 * setters.
 */
package cn.sharesdk.framework;

public class Platform {
    private final String name;
    private final PlatformDb db;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String url;
        private String imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
